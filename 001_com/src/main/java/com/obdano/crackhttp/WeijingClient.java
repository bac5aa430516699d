/*
 * Sends remote-control keys as HTTP GETs to a service on port 12321 at the address RemoteNetwork
 * reports, through a lazily created shared IRemoteClient. Volume keys are a read-modify-write: the
 * current level is fetched, stepped by 2 and sent back with SetVolume. Other keys are translated
 * to another code table and sent with SentKey. Each request runs on its own new thread, so
 * requests are not ordered against each other. Text input and mouse calls do nothing.
 */
package com.obdano.crackhttp;

import android.content.Context;
import android.util.Log;

import com.obdano.remoteframework.IRemoteClient;
import com.obdano.tools.RemoteNetwork;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class WeijingClient implements IRemoteClient {
	private static volatile WeijingClient mWeijingClient = null;
	private String mServerIp = "127.0.0.1";
	
	private WeijingClient(Context context){
		setIpAddress(context);
	}
	
	/**
	 * Only the first call's context is used; later calls return the same instance. If the
	 * constructor throws, the error is printed and null is returned.
	 */
	public static WeijingClient create(Context context) {
		Log.d("wkd_remote", "WeijingClient create!");
		if(mWeijingClient == null){
			try {
				synchronized (WeijingClient.class) {
					if (mWeijingClient == null) {
						mWeijingClient = new WeijingClient(context);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mWeijingClient;
	}
	
	@Override
	public IRemoteClient getInstance() {
		return mWeijingClient;
	}
	
	@Override
	public void executeIr(Short event) {
		Log.d("wkd_remote", "WeijingClient executeControl:"+event);
		
		// Volume keys 114 and 115 go around transformKeycode, so its entries for them are not
		// reached from this method. A null event throws NullPointerException when it is unboxed
		// for the comparison.
		if(event == 114 || event == 115){
			contolVolume("http://" + mServerIp
					+ ":12321/?Action=GetVolume", String.valueOf(event));
		}else{
			// Unlisted codes become an empty string, so the request ends in "Event=" with no
			// value.
			String transKeycode = transformKeycode(String.valueOf(event));
			sendGet("http://" + mServerIp
					+ ":12321/?Action=SentKey&Event=", transKeycode);
		}
	}
	
	@Override
	public void executeInput(int... input) {
		
	}
	
	@Override
	public void executeMouse(int... mouse) {
		
	}
	
	private void setIpAddress(Context context) {
		try {
			mServerIp = RemoteNetwork.getInstance()
					.getLocalIpAddr(context).getHostAddress();
		} catch (Exception e) {
			e.printStackTrace();
			mServerIp = "127.0.0.1";
		}
		Log.d("wkd_remote", "setIpAddress mServerIp:"+mServerIp);
	}
	
	/**
	 * The key is appended to the URL as it is; contolVolume passes an empty key because the volume
	 * is already in the URL.
	 */
	private void sendGet(final String url,final String key) {

		new Thread(new Runnable(){

			@Override
			public void run() {
			
			BufferedReader in = null;
			String result = "";
			try {
					String urlName =url + key;
					URL realUrl = new URL(urlName);
					URLConnection connection = realUrl.openConnection();
					connection.setRequestProperty("Accept-Encoding", "gzip");
					connection.setRequestProperty("connection", "Keep-Alive");
					connection.setRequestProperty("User-Agent", "okhttp/3.2.0");
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(1000);
					connection.connect();
					in = new BufferedReader(new InputStreamReader(
							connection.getInputStream()));
					String line;
					while ((line = in.readLine()) != null) {
						result += line;
					}
					
					System.out.println("result:"+result);
			} catch (Exception e) {
				System.out.println("send GET request exception!"+ e);
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			}}).start();
	
	}

	/**
	 * Compares decimal strings, so for example "103" maps to 19; any unlisted code returns an
	 * empty string.
	 */
	private String transformKeycode(String keycode){
		String transKeycode = "";

		if(keycode.equals("103")){//up
			transKeycode = "19";
		}else if(keycode.equals("108")){//down
			transKeycode = "20";
		}else if(keycode.equals("105")){//left
			transKeycode = "21";
		}else if(keycode.equals("106")){//right
			transKeycode = "22";
		}else if(keycode.equals("28")){//ok
			transKeycode = "23";
		}else if(keycode.equals("158")){//back
			transKeycode = "4";
		}else if(keycode.equals("115")){//vol+
			transKeycode = "9";
		}else if(keycode.equals("114")){//vol-
			transKeycode = "10";
		}else if(keycode.equals("139")){//menu
			transKeycode = "82";
		}else if(keycode.equals("102")){//home
			transKeycode = "3";
		}else if(keycode.equals("8294")){//home
			transKeycode = "3";
		}else if(keycode.equals("116")){//power
			transKeycode = "26";
		}
		
		return transKeycode;
	}
	
	/**
	 * Runs on a new thread: it reads the current level with GetVolume, then steps it for the given
	 * key code.
	 */
	private void contolVolume(final String url,final String keycode) {
		new Thread(new Runnable(){

			@Override
			public void run() {
				BufferedReader in = null;
				String result = "";
				try {
						URL realUrl = new URL(url);
						URLConnection connection = realUrl.openConnection();
						connection.setRequestProperty("Accept-Encoding", "gzip");
						connection.setRequestProperty("connection", "Keep-Alive");
						connection.setRequestProperty("User-Agent", "okhttp/3.2.0");
						connection.setConnectTimeout(5000);
						connection.setReadTimeout(1000);
						connection.connect();
						in = new BufferedReader(new InputStreamReader(
								connection.getInputStream()));
						String line;
						while ((line = in.readLine()) != null) {
							result += line;
						}
						
						System.out.println("contolVolume result 1:"+result);
						
						// A reply without mediaVolume sends no SetVolume, and a value that
						// Integer.valueOf cannot parse ends up in the catch below.
						if (result.contains("mediaVolume")) {
							JSONObject jsObj = new JSONObject(
									result);
							String volValue = jsObj.getString("mediaVolume");
	
							// Example: volume 37 with vol+ gives 39; at 100, vol+ stays 100, and
							// at 0, vol- stays 0.
							int vol = 0;
							if (keycode.equals("114")) {//vol-
	
								if (volValue.equals("0")) {
									vol = 0;
								} else {
									vol = Integer.valueOf(volValue) - 2;
								}
	
							} else if (keycode.equals("115")) {//vol+
	
								if (volValue.equals("100")) {
									vol = 100;
								} else {
									vol = Integer.valueOf(volValue) + 2;
								}
							}
							
							// Steps from an odd level stay within 0..100.
							vol = Math.max(0, Math.min(100, vol));
							System.out.println("contolVolume result 2:"+vol);
							// Starts yet another thread from this worker, with the level already
							// in the URL, for example "...SetVolume&volume=39".
							sendGet("http://" + mServerIp
									+ ":12321/?Action=SetVolume&volume=" + vol,
									"");
						}
	
				} catch (Exception e) {
					System.out.println("send GET request exception!"+ e);
					e.printStackTrace();
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			
			}}).start();
		
	}
}
