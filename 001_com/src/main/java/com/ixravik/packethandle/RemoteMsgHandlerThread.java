package com.ixravik.packethandle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class RemoteMsgHandlerThread extends Thread {
	
	private Handler mHandler;
	private static volatile RemoteMsgHandlerThread mRemoteHandlerThread;
	public RemoteMsgHandlerThread(Context context) {
		
	}
	/**
	 * Start happens inside the lock only when the instance is first seen null, so start() runs
	 * once per created instance.
	 */
	public static RemoteMsgHandlerThread getInstance(Context context)
	{
		Log.d("wkd_info","RemoteMsgHandlerThread getInstance!");
		if (mRemoteHandlerThread == null) {
			try {
				synchronized (RemoteMsgHandlerThread.class) {
					if (mRemoteHandlerThread == null) {
						mRemoteHandlerThread = new RemoteMsgHandlerThread(context);
					}
					if (mRemoteHandlerThread != null) {
						mRemoteHandlerThread.start();
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mRemoteHandlerThread;
	}
	@Override
	public void run() {
		Looper.prepare();
		mHandler = new ThreadHandler(Looper.myLooper());
		Looper.loop();
	}

	// 返回线程的Handler
	public Handler getHandler() {
		return mHandler;
	}

	class ThreadHandler extends Handler {

		public ThreadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			int cmd = message.what;
		}
	}
}
