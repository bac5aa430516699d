/*
 * Sends remote key presses as empty-body POST requests to port 7778 at the device's own local
 * address, with the key name in the URL path. create builds one shared instance, and its
 * constructor resolves the address once. executeIr passes the code's decimal text to
 * sendPostEvent, which maps it through transformKeycode and starts a new thread for each request.
 * Because every press gets its own thread, quick presses are not ordered against each other.
 * executeInput and executeMouse do nothing.
 */
package com.obdano.crackhttp;

import android.content.Context;
import android.util.Log;

import com.obdano.remoteframework.IRemoteClient;
import com.obdano.tools.RemoteNetwork;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public class HisenseHttpClient implements IRemoteClient {

	private Context mContext;
	/**
	 * volatile lets the double-checked locking in create publish a fully built object.
	 */
	private static volatile HisenseHttpClient mHisenseRemote;
	/**
	 * This stays empty until the constructor sets it. Every request URL is built from it.
	 */
	private String mServerIp = "";

	private HisenseHttpClient(Context context) {
		mContext = context;
		setIpAddress(mContext);
	}

	/**
	 * The log line runs only when the first check finds no instance. Only the call that builds the
	 * instance uses its context.
	 */
	public static HisenseHttpClient create(Context context) {
		if (mHisenseRemote == null) {
			try {
				synchronized (HisenseHttpClient.class) {
					Log.d("wkd_remote", "HisenseHttpClient create!");
					if (mHisenseRemote == null) {
						mHisenseRemote = new HisenseHttpClient(context);
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		return mHisenseRemote;
	}

	/**
	 * The address is resolved once, at construction. Any failure, including a null address, falls
	 * back to loopback.
	 */
	private void setIpAddress(Context context) {
		try {
			mServerIp = RemoteNetwork.getInstance().getLocalIpAddr(context).getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
			mServerIp = "127.0.0.1";
		}
		Log.d("wkd_remote", "setIpAddress mServerIp:" + mServerIp);
	}

	@Override
	public IRemoteClient getInstance() {
		return mHisenseRemote;
	}
	
	@Override
	public void executeIr(Short control) {
		String keycodeString = String.valueOf(control);
		sendPostEvent(keycodeString);
	}
	
	@Override
	public void executeInput(int... params) {}
	
	@Override
	public void executeMouse(int... params) {}

	/**
	 * Sends a GET to a fixed path on port 7778 from its own thread. It allows 5 s to connect and 3
	 * s per read, then logs the reply, with its lines joined and the line breaks dropped.
	 */
	private void sendGetRequest() {
		new Thread(new Runnable() {			
			@Override
			public void run() {
				String result = "";
		        BufferedReader in = null;
				try {
					String urlNameString = "http://"+mServerIp +":7778/"+"xxxxxx.."+"controller";
		            URL realUrl = new URL(urlNameString);
		            URLConnection connection = realUrl.openConnection();
		            connection.setRequestProperty("Accept-Encoding", "gzip");
		            connection.setRequestProperty("connection", "Keep-Alive");
		            connection.setRequestProperty("User-Agent", "Dalvik/1.6.0 (Linux; U; Android 4.4.2; dianshikong MIUI/5.12.17)");
		            connection.setRequestProperty("connection", "Keep-Alive");
		            
		            //设置连接超时时间和读取超时时间
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(3000);
					connection.connect();
					
					in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String line = "";
					while ((line = in.readLine()) != null) {
						result += line;
					}
					
					Log.d("wkd_remote", "result:"+result);
				} catch (Exception e) {
					Log.d("wkd_remote", "send GET request exception!" + e);
					e.printStackTrace();
				} finally {
					try {
						if(null != in) {
							in.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


			}
		}).start();

	}
	
	/**
	 * The mapping happens on the calling thread. The path is the mapped name plus "..controller":
	 * code 103 gives "KEY_UP..controller", while an unmapped code leaves only "..controller".
	 */
	public void sendPostEvent(String keycode) {
		final String kc = transformKeycode(keycode);
		System.out.println("sendPostEvent:"+kc);
		new Thread(new Runnable() {			
			@Override
			public void run() {
				PrintWriter pw = null;
				BufferedReader br = null;
				String result = "";
				
				try {
					String urlNameString = "http://" + mServerIp + ":7778/" + kc + ".." + "controller";
					URL url = new URL(urlNameString);
					URLConnection connection = url.openConnection();
					connection.setRequestProperty("Accept-Encoding", "gzip");
					connection.setRequestProperty("connection", "Keep-Alive");
					connection.setRequestProperty("User-Agent", "Dalvik/1.6.0 (Linux; U; Android 4.4.2; dianshikong MIUI/5.12.17)");
					connection.setRequestProperty("connection", "Keep-Alive");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					// Output is enabled only so that the request goes out as a POST. The writer is
					// flushed without anything written to it, which matches the zero length
					// declared here.
					connection.setRequestProperty("Content-Length", String.valueOf(0));

					//设置连接超时时间和读取超时时间
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(3000);

					connection.setDoOutput(true);
					connection.setDoInput(true);
					pw = new PrintWriter(connection.getOutputStream());
					pw.flush();
					// Reading the input stream waits for the reply. Its lines are joined without
					// breaks and logged, and any failure is only logged.
					br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					String line = "";
					while ((line = br.readLine()) != null) {
						result += line;
					}
					Log.d("wkd_remote", "sendPostEvent result:" + result);
				} catch (Exception exception) {
					Log.d("wkd_remote", "send POST request exception" + exception);
					exception.printStackTrace();
				} finally {
					try {
						if (pw != null) {
							pw.close();
						}
						if (br != null)
							br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		}}).start();
	}
	
	/**
	 * Maps the decimal text of a code to a key name; for example, "103" becomes "KEY_UP". "102"
	 * and "8294" both give "KEY_HOME". Any other text, including "null" from a null control,
	 * yields an empty string.
	 */
	private String transformKeycode(String keycode) {
		String hisense_keycode = "";
		//std keycodes
		if (keycode.equals("103")) {
			hisense_keycode = "KEY_UP";
		} else if (keycode.equals("108")) {
			hisense_keycode = "KEY_DOWN";
		}else if (keycode.equals("105")) {
			hisense_keycode = "KEY_LEFT";
		}else if (keycode.equals("106")) {
			hisense_keycode = "KEY_RIGHT";
		} else if (keycode.equals("28")) {
			hisense_keycode = "KEY_ENTER";
		} else if (keycode.equals("158")) {
			hisense_keycode = "KEY_RETURNS";
		} else if (keycode.equals("115")) {
			hisense_keycode = "KEY_VOLUMEUP";
		} else if (keycode.equals("114")) {
			hisense_keycode = "KEY_VOLUMEDOWN";
		} else if (keycode.equals("139")) {
			hisense_keycode = "KEY_MENU";
		} else if (keycode.equals("102")) {
			hisense_keycode = "KEY_HOME";
		} else if (keycode.equals("8294")) {
			hisense_keycode = "KEY_HOME";
		} else if (keycode.equals("116")) {
			hisense_keycode = "KEY_POWER";
		}
		
		return hisense_keycode;
	}
}
