/*
 * Sends remote-control key and mouse events from the IRemoteClient interface as HTTP requests to a
 * remote service at the address RemoteNetwork reports. create builds one shared instance, which
 * caches that address and probes ports 8080 and 7766 once to choose a protocol. On the 8080 path,
 * key events are translated to a key code table and sent as press and release POSTs through one
 * single-thread executor, so they arrive in order. The 7766 path and mouse moves start a new
 * thread for each request. Mouse taps reuse the 8080 key_event command.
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

public class HuaweiClient implements IRemoteClient {

	private Context mContext;
	/**
	 * Shared instance, written only under the class lock in create and cleared by closeInstance;
	 * it is volatile so the unlocked first check in create sees a fully built object.
	 */
	private static volatile HuaweiClient mHuaweiRemote = null;
	/**
	 * Cached target host; after the constructor it is not null, because a failed lookup falls back
	 * to 127.0.0.1.
	 */
	private String mServerIp = null;
	/**
	 * Protocol chosen by setRemoteWay: 1 for 8080, 2 for 7766, and 0 when neither port is found,
	 * which executeIr handles the same way as 8080.
	 */
	private int mRemoteWay = 0;
	/**
	 * Runs the press and release POSTs one at a time, in the order they were submitted.
	 */
	private ExecutorService mSender = Executors.newSingleThreadExecutor();
	
	/**
	 * mContext must be assigned before setRemoteWay, because the port checks pass it on.
	 */
	private HuaweiClient(Context context){
		mContext = context;
		mServerIp = getIpAddress(context);
		setRemoteWay();
	}
	
	/**
	 * Only the first call's context is used; later calls return the existing instance until
	 * closeInstance clears it. If the constructor throws, the error is printed and null is
	 * returned.
	 */
	public static HuaweiClient create(Context context) {
		Log.d("wkd_remote", "HuaweiClient create!");
		if(mHuaweiRemote == null){
			try {
				synchronized (HuaweiClient.class) {
					if (mHuaweiRemote == null) {
						mHuaweiRemote = new HuaweiClient(context);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mHuaweiRemote;
	}
	
	@Override
	public IRemoteClient getInstance() {
		return mHuaweiRemote;
	}
		
	@Override
	public void executeIr(Short keyEvent) {
		Log.d("wkd_remote", "HuaweiClient executeControl:"+keyEvent);
		String keyCode = String.valueOf(keyEvent);
		
		// Example: with mRemoteWay 2 and key 103, the 7766 table turns it into a GET to
		// ".../remote?key=4".
		switch (mRemoteWay) {
		case 1:// 8080
			sendIrPost("http://" + getIpAddress(mContext) + ":8080/huawei-remote?cmd=key_event", keyCode);
			break;
			
		case 2://7766
			sendGet("http://" + this.getIpAddress(mContext) + ":7766/remote?key=", keyCode);
			break;

		default://8080
			sendIrPost("http://" + getIpAddress(mContext) + ":8080/huawei-remote?cmd=key_event", keyCode);
			break;
		}
		
	}

	@Override
	public void executeInput(int... inData) {
		
	}
	
	@Override
	public void executeMouse(int... inData) {
		// The array must hold at least four values, or these reads throw
		// ArrayIndexOutOfBoundsException.
		int event = inData[0];
		int valueX = inData[1];
		int valueY = inData[2];
		int message = inData[3];
		
		// Event 1 sends the coordinates as a move. Event 11 sends touch down and then touch up as
		// a tap, queued in order on mSender. Other event values send nothing.
		if(event == 1){
			sendMouseEvent(String.valueOf(valueX), String.valueOf(valueY));
		}else if(event == 11){
			sendIrEvent("http://" + getIpAddress(mContext) + ":8080/huawei-remote?cmd=key_event", "KEY_MOUSE_TOUCH_DOWN", "0");
			sendIrEvent("http://" + getIpAddress(mContext) + ":8080/huawei-remote?cmd=key_event", "KEY_MOUSE_TOUCH_UP", "1");
		}
	}
	
	/**
	 * Only drops the shared reference, so the next create builds a new client that looks up the
	 * address and probes the ports again.
	 */
	public void closeInstance() {
		try {
			if (mHuaweiRemote != null) {
				mHuaweiRemote = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up the host only while no address is cached, so every later URL reuses the same host
	 * even if the network changes.
	 */
	private String getIpAddress(Context context){
		if(mServerIp != null){
			return mServerIp;
		}
		else{
			try {
				mServerIp = RemoteNetwork.getInstance()
						.getLocalIpAddr(context).getHostAddress();
			} catch (Exception e) {
				e.printStackTrace();
				mServerIp = "127.0.0.1";
			}
			
			Log.d("wkd_remote", "remote mServerIp:"+mServerIp);
			
			return mServerIp;
		}
	}
		
	/**
	 * Port 8080 is tested first, so if both ports are in use the 8080 protocol wins. If
	 * RemoteNetwork has no instance, the mode stays 0.
	 */
	private void setRemoteWay() {  //1:8080  2:7766
		
		 if(RemoteNetwork.getInstance() != null){
			 
			 if(RemoteNetwork.getInstance().checkPortIsUsing(mContext, 8080))
			 {
				 mRemoteWay = 1;
			 }
			 else if(RemoteNetwork.getInstance().checkPortIsUsing(mContext, 7766))
			 {
				 mRemoteWay = 2;
			 }
		 }
	}
	
	/**
	 * Translates the key with the 7766 table, then sends a GET on its own new thread; the response
	 * is only logged.
	 */
	private void sendGet(final String url,final String key) {
		
		String transKeyS = transformToM330Keycode(key);
		new Thread(new Runnable(){

			@Override
			public void run() {
			BufferedReader in = null;
			String result = "";
			try {
					String urlNameString =url + transKeyS;
					URL realUrl = new URL(urlNameString);
					URLConnection connection = realUrl.openConnection();
					connection.setRequestProperty("Accept-Encoding", "gzip");
					connection.setRequestProperty("connection", "Keep-Alive");
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(1000);
					connection.connect();
					in = new BufferedReader(new InputStreamReader(
							connection.getInputStream()));
					String line;
					while ((line = in.readLine()) != null) {
						result += line;
					}
					Log.d("wkd_remote", "result:"+result);
			} catch (Exception e) {
				Log.d("wkd_remote", "send GET request exception!"+ e);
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
			
			}}).start();;
		
		
	}

	
	/**
	 * Every key is sent as a press, with Action 0, followed by a release, with Action 1, in that
	 * order on the one sender thread.
	 */
	private void sendIrPost(String url, String key) {
		
		// For example, key 103 becomes 19 here, giving the header Key-Code 19 with Action 0 and
		// then Action 1.
		String transKey = transformToM310Keycode(key);
		sendIrEvent(url, transKey, "0");
		sendIrEvent(url, transKey, "1");
	}

	/**
	 * Queues one request on mSender. Calling getOutputStream with doOutput set makes the HTTP
	 * connection a POST with an empty body, and getInputStream waits for the reply. The key and
	 * action travel only as headers. Errors are logged and the queue moves on to the next request.
	 */
	private void sendIrEvent(final String url,final String key,final String action) {
		
		mSender.execute(new Runnable(){

			@Override
			public void run() {
				
				PrintWriter out = null;
				BufferedReader in = null;
				try {
					System.out.println("url=" + url+ "\n");
					URL realUrl = new URL(url);
					URLConnection conn = realUrl.openConnection();
					// Setup value to http header
					conn.setRequestProperty("Key-Code", key);
					conn.setRequestProperty("Action", action);

					System.out.println("Key-Code=" + key + "    " + "Action="
							+ action + "\n");
					
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(1000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					out = new PrintWriter(conn.getOutputStream());
					out.flush();

					in = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));
				} catch (Exception e) {
					Log.d("wkd_remote", "send POST request exception" + e);
					e.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
						if (in != null)
							in.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
		
			}});
	}
	
	/**
	 * The coordinates and Action 2 are sent as headers to the mouse_event command on the 8080
	 * service.
	 */
	private void sendMouseEvent(final String x,final String y) {
		// Unlike key events, each move runs on its own thread, so rapid moves are not guaranteed
		// to arrive in order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PrintWriter out = null;
				BufferedReader in = null;
				try {
					URL realUrl = new URL(
							"http://" + getIpAddress(mContext) + ":8080/huawei-remote?cmd=mouse_event");
					URLConnection conn = realUrl.openConnection();
					// Setup value to http header
					conn.setRequestProperty("X-Axis", x);
					conn.setRequestProperty("Y-Axis", y);
					conn.setRequestProperty("Action", "2");

					conn.setConnectTimeout(3000);
					conn.setReadTimeout(1000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					out = new PrintWriter(conn.getOutputStream());
					out.flush();

					in = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));
				} catch (Exception e) {
					Log.d("wkd_remote", "send POST request exception" + e);
					e.printStackTrace();
				} finally {
					try {
						if (out != null) {
							out.close();
						}
						if (in != null)
							in.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}

			}
		}).start();
	}

	/**
	 * Maps input codes for the 8080 protocol; unlisted codes pass through unchanged. A non-numeric
	 * string makes Integer.valueOf throw NumberFormatException to the caller.
	 */
	private String transformToM310Keycode(String keycode){

		String transKeycode = "";
		
		switch (Integer.valueOf(keycode)) {

		case 28://ok
			transKeycode = "23";
			break;
		case 102://home
		case 8294:
			transKeycode = "3";
			break;
		case 103://up
			transKeycode = "19";
			break;
		case 105://left
			transKeycode = "21";
			break;
		case 106://right
			transKeycode = "22";
			break;
		case 108://down
			transKeycode = "20";
			break;
		case 114://vol-
			transKeycode = "25";
			break;
		case 115://vol+
			transKeycode = "24";
			break;
		case 116://power
			transKeycode = "26";
			break;
		case 139://menu
			transKeycode = "82";
			break;
		case 158://back
			transKeycode = "4";
			break;

		default:
			transKeycode = keycode;
			break;
		}
		return transKeycode;		
	}
	
	/**
	 * Takes the same input codes as transformToM310Keycode but maps them to the 7766 service's
	 * numbering, for example 28 becomes 0; unlisted codes pass through unchanged.
	 */
	private String transformToM330Keycode(String keycode){
		String transKeyS = "";
		
		switch (Integer.valueOf(keycode)) {

		case 28://ok
			transKeyS = "0";
			break;
		case 102://home
		case 8294:
			transKeyS = "6";
			break;
		case 103://up
			transKeyS = "4";
			break;
		case 105://left
			transKeyS = "1";
			break;
		case 106://right
			transKeyS = "3";
			break;
		case 108://down
			transKeyS = "2";
			break;
		case 114://vol-
			transKeyS = "10";
			break;
		case 115://vol+
			transKeyS = "9";
			break;
		case 116://power
			transKeyS = "8";
			break;
		case 139://menu
			transKeyS = "7";
			break;
		case 158://back
			transKeyS = "5";
			break;

		default:
			transKeyS = keycode;
			break;
		}
		return transKeyS;
	}
}
