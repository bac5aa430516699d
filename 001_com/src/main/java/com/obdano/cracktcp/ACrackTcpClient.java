/*
 * Runs a TCP client on its own thread. It connects to mServerIp:mServerPort, sends a request
 * packet built by the subclass, then keeps one pending outgoing packet flushed while a second
 * thread reads replies. Subclasses build the packets, parse replies and set the heartbeat
 * interval, and they queue bytes through dealData, which the run loop drains every 10 ms under
 * mLockWrite. Every loop ends once the static mCanRun flag goes false, which connection, send,
 * read and heartbeat failures all do.
 */
package com.obdano.cracktcp;

import android.content.Context;
import android.util.Log;

import com.obdano.tools.RemoteNetwork;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ACrackTcpClient extends Thread {
	/**
	 * More than this many heartbeats queued with no clearHeartBeatLoseCount in between stops the
	 * client: with the 3000 ms first delay and a 5000 ms gap, the 11th heartbeat, at about 53 s,
	 * trips it.
	 */
	protected static final int MAXHEARTLOSECOUNT = 10;
	protected final int SOTIMEOUT = 10000;
	/**
	 * Static, so every instance shares the server address and port; a subclass sets mServerPort in
	 * its constructor before the thread starts.
	 */
	protected static String mServerIp;
	protected static int mServerPort;
	protected Context mContext;
	protected static final int TYPEREQUEST = 0;
	protected static final int TYPEIR = 1;
	protected static final int TYPEHEART = 2;
	protected static final int TYPEMOUSE = 3;
	private static final String TAG = "CrackProtocolClient";
	protected Socket mSocket;
	protected OutputStream mOutputStream;
	protected DataOutputStream mWriter;
	protected InputStream mIputStream;
	protected DataInputStream mReader;
	/**
	 * Holds at most one outgoing packet; mNeedSendDataLen is its length and zero means nothing is
	 * pending, both guarded by mLockWrite.
	 */
	protected byte[] mWriteBuffer = new byte[10240];
	protected byte[] mZeroBuffer = new byte[10240];
	protected int mNeedSendDataLen = 0;
	protected static final int cacheSize=24;
	/**
	 * Static: one flag stops the run loop, the receive thread and every instance at once.
	 */
	private static volatile boolean mCanRun = true;
	protected Object mLockWrite = new Object();
	protected int mNetStateCheckCount = 600;
	protected boolean mNetConnected = true;
	protected int mHeartBeatLoseCount = 0;
	private int mHeartGap = 5000;

	protected TimerTask mTimerHeartEvent = null;
	protected Timer mTimer;

	public ACrackTcpClient(Context cx) {
		mContext = cx;
		setIpAddress(cx);
	}

	private void setIpAddress(Context context){
		try{
			// Any failure getting the address, including a null result, falls back to the loopback
			// address.
			mServerIp = RemoteNetwork.getInstance().getLocalIpAddr(context).getHostAddress();
		}catch(Exception e){
			e.printStackTrace();
			mServerIp = "127.0.0.1";
		}

		Log.d("wkd_remote","remote mServerIp:"+mServerIp);
	}
	protected void buildTimerEvent() {
		// Builds the timer only once, so closeTimerEvent must run before another can be built;
		// setHeartBeatGap runs first so getHeartGap returns the subclass interval.
		if ((isNeedHeartBeat())&&(null==mTimer)&&(null==mTimerHeartEvent)) {
			setHeartBeatGap();
			mTimer = new Timer();
			mTimerHeartEvent = new TimerTask() {
				@Override
				public void run() {
					System.out.println("mTimerHeartEvent run");
					try {
						sendHeartBeatData();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mTimer.schedule(mTimerHeartEvent, 3000, getHeartGap());
		}
	}

	protected void closeTimerEvent() {
		stopTimer();
	}

	@Override
	public void run() {
		try {
			ReceiveDataThread t = null;
			// createConnect first closes any old socket, which clears mCanRun, so the flag is set
			// again from the connect result.
			boolean ret = createConnect();
			setCanRun(ret);
			if (isCanRun()) {
				mNetConnected = true;
				buildTimerEvent();
				t = new ReceiveDataThread();
				try {
					t.start();
					Log.d("wkd_remote", "ReceiveDataThread  startRecv");
					sendRequestData();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			while (isCanRun()) {
				// The buffer is sent and cleared under the lock dealData fills it under, so a
				// packet is not overwritten while being written.
				if ((mNetConnected) && (mNeedSendDataLen > 0)) {
					synchronized (mLockWrite) {
						sendData(mWriteBuffer, 0, mNeedSendDataLen);
						mNeedSendDataLen = 0;
					}
				}
				if (mNetStateCheckCount-- <= 0) {
					mNetConnected = isConnect();
					mNetStateCheckCount = 600;
				}
				sleep(10);
			}
			// Waits for the receive thread to see mCanRun false before the subclass closes its
			// instance and the timer is cancelled.
			if (null != t) {
				t.join();
			}
			closeInstance();
			closeTimerEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract void closeInstance();

	protected class ReceiveDataThread extends Thread {
		@Override
		public void run() {
			// Exceptions from readData are printed and the loop goes on; only mCanRun ends it.
			while (isCanRun()) {
				try {
					readData();
					this.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public abstract void sendRequestData();

	private void stopTimer() {
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
		if (null != mTimerHeartEvent) {
			mTimerHeartEvent.cancel();
			mTimerHeartEvent = null;
		}
	}

	public abstract void sendHeartBeatData();

	/**
	 * Returns false if resolving, connecting within 10 s or opening the streams fails; mCanRun is
	 * false either way, since closeConnect clears it first.
	 */
	protected boolean createConnect() {
		boolean ret = true;
		try {
			closeConnect();
			InetAddress srvAddr = InetAddress.getByName(mServerIp);
			mSocket = new Socket();
			mSocket.connect(new InetSocketAddress(srvAddr, mServerPort),
					SOTIMEOUT);
			mIputStream = mSocket.getInputStream();
			mOutputStream = mSocket.getOutputStream();
			mWriter = null;
			mWriter = new DataOutputStream(mOutputStream);
			mReader = null;
			mReader = new DataInputStream(mIputStream);

			mSocket.setTcpNoDelay(true);
			mSocket.setKeepAlive(true);
			mSocket.setSoTimeout(SOTIMEOUT);
			mSocket.setReceiveBufferSize(32 * 1024);
			mSocket.setSendBufferSize(32 * 1024);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns 1 when no open socket exists, 0 after closing it and -1 if closing throws; mCanRun
	 * is false in every case.
	 */
	protected int closeConnect() {
		int ret = 0;
		System.out.println(TAG + " closeConnect");
		try {
			setCanRun(false);
			if ((null == mSocket) || (mSocket.isClosed())) {
				ret = 1;
			} else {
				if (null != mWriter) {
					mWriter.flush();
					mWriter.close();
					mWriter = null;
				}
				if (null != mReader) {
					mReader.close();
					mReader = null;
				}
				mSocket.close();
				mSocket = null;
				ret = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	protected abstract int readData();

	protected abstract boolean isNeedHeartBeat();

	/**
	 * Returns true only when a socket exists and reports connected; otherwise it also stops the
	 * client.
	 */
	protected boolean isConnect() {
		boolean ret = false;
		try {
			if (null != mSocket) {
				if (mSocket.isConnected()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(TAG + " isConnect false");
		setCanRun(false);
		return ret;
	}

	/**
	 * Replaces any packet still pending, zero-filling the buffer and truncating input over 10240
	 * bytes. Null or empty data leaves the buffer alone, but a heartbeat still counts toward
	 * MAXHEARTLOSECOUNT.
	 */
	protected void dealData(byte[] data,int sign) {
		try {
			synchronized (mLockWrite) {
				if ((null != data) && (data.length > 0)) {
					System.arraycopy(mZeroBuffer, 0, mWriteBuffer, 0,
							mWriteBuffer.length);
					if (data.length> mWriteBuffer.length){
						System.arraycopy(data, 0, mWriteBuffer, 0,
								mWriteBuffer.length);
						mNeedSendDataLen = mWriteBuffer.length;
					}else{
						System.arraycopy(data, 0, mWriteBuffer, 0,
								data.length);
						mNeedSendDataLen = data.length;
					}
					
				}
				if (sign == TYPEHEART){
					mHeartBeatLoseCount++;
					if (MAXHEARTLOSECOUNT < mHeartBeatLoseCount) {
						setCanRun(false);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void clearHeartBeatLoseCount() {
		mHeartBeatLoseCount = 0;
	}

	/**
	 * A send timeout counts as success and keeps the client running; any other error stops it.
	 */
	protected boolean sendData(byte[] data, int offset, int len) {
		boolean ret = false;
		try {
			mWriter.write(data, offset, len);
			mWriter.flush();
			ret = true;
		} catch (SocketTimeoutException e) {
			ret = true;
			System.out.println("Client sendData: time out");
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
			setCanRun(false);
		}
		return ret;
	}

	protected abstract void setHeartBeatGap();

	protected int getHeartGap() {
		return mHeartGap;
	}

	protected void setHeartGap(int heartGap) {
		this.mHeartGap = heartGap;
	}

	protected boolean isCanRun() {
		return mCanRun;
	}

	protected void setCanRun(boolean canRun) {
		synchronized(this)
		{
			mCanRun = canRun;
		}
		
	}
}
