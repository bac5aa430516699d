/*
 * Lazily creates one named HandlerThread and binds a ThreadHandler to its looper, giving
 * RemoteMsgHandler a background message queue reached through getHandler.
 */
package com.ixravik.packethandle;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class RemoteMsgHandlerThread extends HandlerThread {
	
	private Handler mHandler;
	private static volatile RemoteMsgHandlerThread mRemoteHandlerThread;
	/**
	 * The context argument is not stored; only the thread name is set.
	 */
	public RemoteMsgHandlerThread(Context context) {
		super("RemoteMsgHandlerThread");
		
	}
	public static RemoteMsgHandlerThread getInstance(Context context)
	{
		Log.d("wkd_info","RemoteMsgHandlerThread getInstance!");
		// start() must run before getLooper(), because a HandlerThread that is not yet alive
		// returns no looper and the handler could not be built.
		if (mRemoteHandlerThread == null) {
			try {
				synchronized (RemoteMsgHandlerThread.class) {
					if (mRemoteHandlerThread == null) {
						mRemoteHandlerThread = new RemoteMsgHandlerThread(context);
					}
					if (mRemoteHandlerThread != null) {
						mRemoteHandlerThread.start();
						// the handler exists before the first message
						mRemoteHandlerThread.mHandler = mRemoteHandlerThread.new ThreadHandler(mRemoteHandlerThread.getLooper());
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mRemoteHandlerThread;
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
