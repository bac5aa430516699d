/*
 * Probes whether a local service answers a CONNECTSP connect request over UDP, blocking the caller
 * while the probe runs. skyworthRequest starts a worker thread that opens a listening socket,
 * sends one JSON request to the device's chosen local address and waits two seconds. The socket's
 * receive callback sets a shared boolean flag when a reply holds the expected words, and the
 * caller reads that flag after joining the worker.
 */
package com.obdano.tools;

import android.util.Log;

import com.obdano.multiscreen.tv.WkdApplication;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolVerify {
	private String TAG = "wkd_ProtocolVerify";
	private static volatile ProtocolVerify sProtocolVerify = null;
	private boolean isSkyworth = false;
	
	/**
	 * Creates the instance lazily on the first call and returns the same one afterwards.
	 */
	public static ProtocolVerify getInstance() {
		if (sProtocolVerify == null) {
			try {
				synchronized (ProtocolVerify.class) {
					sProtocolVerify = new ProtocolVerify();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sProtocolVerify;
	}
	
	/**
	 * Sends one CONNECTSP connect request to port 1980 of the host the remote clients use and
	 * listens on port 43881 for the reply for two seconds.
	 */
	public class WorkThread extends Thread {
		@Override
		public void run() {
			final int SERVER_PORT = 1980;
			// UdpSocket starts listening in its constructor, before the request below is sent, so
			// a quick reply can already be received on port 43881.
			UdpSocket sock = new UdpSocket(43881, new UdpSocket.UdpListener() {
				@Override
				public void receive(byte[] message, String remoteAddr, int remotePort) {
					String msg = new String(message);
					// A reply counts only if it contains all three words; any other packet leaves
					// the flag unchanged.
					if (msg.contains("CONNECTSP")
							&& msg.contains("response")	
							&& msg.contains("accepted")) {
						isSkyworth = true;
					}
				}
			});
			byte[] buff = null;
			try {
				JSONObject request = new JSONObject();
				request.put("cmd", "CONNECTSP");
				request.put("param", "{\"clientName\":\"电视控\",\"servicesName\":\"ServerService\",\"version\":\"5.05.178351\"}");
				request.put("type", "connect");
				buff = request.toString().getBytes();
				} catch (JSONException e) {
					e.printStackTrace();
			}
			// If the JSON could not be built, nothing is sent and the flag stays as it was.
			if (buff != null) {
				// Loopback is used when no local address can be chosen.
				String host = "127.0.0.1";
				InetAddress local = RemoteNetwork.getInstance().getLocalIpAddr(WkdApplication.sWkdContext);
				if (local != null) {
					host = local.getHostAddress();
				}
				sock.send(buff,host,SERVER_PORT);
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Setting the stop flag ends the receive loop within about one receive timeout,
				// after which that loop closes the socket.
				sock.stopListen();
			}
		}
	}
	
	/**
	 * Blocks the calling thread until the worker ends, about two seconds when a request is sent.
	 */
	public boolean skyworthRequest(){
		Log.d(TAG, "skyworthRequest");
		WorkThread workThread = new WorkThread();
		workThread.start();
		try {
			workThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "isSkyworth  " + isSkyworth);
		return isSkyworth;
	}
}
