/*
 * Turns remote key presses into JSON POST requests sent to port 21367 at the device's own local
 * address. create builds one shared instance, and its constructor looks up that address once.
 * executeIr maps each code through transformKeycode and queues two posts on a one-thread executor.
 * The posts therefore go out one at a time, in the order they were queued. executeInput and
 * executeMouse do nothing.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BaofengClient implements IRemoteClient {
	
	/**
	 * volatile lets the double-checked locking in create hand other threads a fully built object.
	 */
	private static volatile BaofengClient sBaofengClient;
	private String mServerIp = "127.0.0.1";
	/**
	 * A single worker runs the queued posts in submission order, which keeps a key's "0" post
	 * ahead of its "1" post. A failed post is only logged, and the next one still runs.
	 */
	private ExecutorService mSender = Executors.newSingleThreadExecutor();
	
	private BaofengClient(Context context) {
		setIpAddress(context);
	}
	
	/**
	 * Only the call that builds the instance uses the context. Later calls return the existing
	 * object and ignore their argument.
	 */
	public static BaofengClient create(Context context) {
		Log.d("wkd_remote", "BaofengClient create!");
        if (sBaofengClient == null) {
            try {
            	synchronized (BaofengClient.class) {
                    if (sBaofengClient == null) {
                        sBaofengClient = new BaofengClient(context);
                    }
                }
            } catch (Exception exception) {
				exception.printStackTrace();
			}
       }
       return sBaofengClient;
	}
	
	/**
	 * Maps the decimal text of an incoming code to the code sent in the JSON; for example, "108"
	 * becomes "103". "102" and "8294" both give "106". Any unlisted code yields an empty string,
	 * which is still posted.
	 */
	private String transformKeycode(String keycode) {
		String baofeng_keycode = "";
		//std keycodes
		if (keycode.equals("103")) {
			baofeng_keycode = "101";
		} else if (keycode.equals("108")) {
			baofeng_keycode = "103";
		}else if (keycode.equals("105")) {
			baofeng_keycode = "102";
		}else if (keycode.equals("106")) {
			baofeng_keycode = "104";
		} else if (keycode.equals("28")) {
			baofeng_keycode = "100";
		} else if (keycode.equals("158")) {
			baofeng_keycode = "107";
		} else if (keycode.equals("115")) {
			baofeng_keycode = "111";
		} else if (keycode.equals("114")) {
			baofeng_keycode = "112";
		} else if (keycode.equals("139")) {
			baofeng_keycode = "108";
		} else if (keycode.equals("102") || keycode.equals("8294")) {
			baofeng_keycode = "106";
		} else if (keycode.equals("116")) {
			baofeng_keycode = "99";
		} 
		
		return baofeng_keycode;
	}
	
	@Override
	public IRemoteClient getInstance() {
		return sBaofengClient;
	}
	
	/**
	 * This only drops the shared reference, so the next create builds a new client and looks the
	 * address up again.
	 */
	public void closeInstance() {
		try {
			if (sBaofengClient != null) {
				sBaofengClient = null;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	@Override
	public void executeIr(Short control) {
		Log.d("wkd_remote", "BaofengClient executeControl:" + control);
		String keycodeString = String.valueOf(control);
		// Every key is posted twice with the same code: once with keyevent "0" and then with "1",
		// in that order on the one sender thread.
		String baofengKeycode = transformKeycode(keycodeString);
		sendPostEvent(baofengKeycode, "0");
		sendPostEvent(baofengKeycode, "1");
	}
	
	@Override
	public void executeInput(int... params) {}

	@Override
	public void executeMouse(int... params) {}
	
	/**
	 * The address is resolved once, at construction. Any failure, including a null address from
	 * RemoteNetwork, falls back to loopback.
	 */
	private void setIpAddress(Context context) {
		try {
			mServerIp = RemoteNetwork.getInstance().getLocalIpAddr(context).getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
			mServerIp = "127.0.0.1";
		}
		Log.d("wkd_remote", "setIpAddress mServerIp:"+mServerIp);
	}
	
	private void sendPostEvent(final String keycode, final String keyevent) {
		mSender.execute(new Runnable() {
			@Override
			public void run() {
				PrintWriter pw = null;
				BufferedReader br = null;
				
				try {
					URL url = new URL(("http://" + mServerIp + ":21367/"));
					URLConnection connection = url.openConnection();
					connection.setRequestProperty("Content-Type", "application/json");
					connection.setRequestProperty("Connection", "Keep-Alive");
					connection.setRequestProperty("Accept-Encoding", "gzip");
					
					//设置连接超时时间和读取超时时间
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(1000);
					
					// Enabling output makes the HTTP request a POST. The body is
					// {"code":601,"info":{"keycode":...,"keyevent":...}}.
					connection.setDoOutput(true);
					connection.setDoInput(true);
					pw = new PrintWriter(connection.getOutputStream());
					JSONObject object = new JSONObject();
					object.put("code", 601);
					JSONObject objectSon = new JSONObject();
					objectSon.put("keycode", keycode);
					objectSon.put("keyevent", keyevent);
					object.put("info", objectSon);

					pw.append(object.toString());
					pw.flush();
					// Opening the input stream waits up to the 1-second read timeout for the
					// reply, but the reply body is never read.
					br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				} catch (Exception exception) {
					System.out.println("send POST request exception" + exception);
					exception.printStackTrace();
				} finally {
					try {
						if (pw != null) {
							pw.close();
						}
						if (br != null) {
							br.close();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		});
	}
}
