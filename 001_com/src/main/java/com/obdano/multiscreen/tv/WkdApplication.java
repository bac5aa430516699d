package com.obdano.multiscreen.tv;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixravik.media.MediaAssist;
import com.ixravik.ui.DownloadWindow;
import com.ixravik.ui.WkdToast;
import com.ixravik.utils.WkdBroadcastAssist;

import obdano.manager.SvrMgr;

/**
 * The application: holds the server manager and the main-thread handlers the other threads post
 * their toasts and download progress to.
 */
public class WkdApplication extends Application {
	public static WkdApplication sWkdContext = null;
	private SvrMgr mSvrMgr = null;

	/** what 1: toast of Bundle "info"; what 2: the same for arg1 ms */
	public Handler mToastHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String info = msg.getData().getString("info");
			if (msg.what == 1)
				WkdToast.getInstance(sWkdContext).show(info);
			else if (msg.what == 2)
				WkdToast.getInstance(sWkdContext).show(msg.arg1, info);
		}
	};

	/** what 1 start, 2 progress (arg1 %, Bundle "appname"), 3 end */
	public Handler mDownloadHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			DownloadWindow window = DownloadWindow.getInstance(sWkdContext);
			String appName = msg.getData().getString("appname");
			if (msg.what == 1 || msg.what == 2) {
				if (appName != null)
					window.setAppName(appName);
				window.setProgress(msg.arg1);
				window.setCurProgressTxt(msg.arg1 + "%");
			} else if (msg.what == 3) {
				window.delayDestroy();
			}
		}
	};

	/** what 0 clears the live-channel mark of MediaAssist */
	public Handler mLiveHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				MediaAssist.getInstance(sWkdContext).clearChannelId();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		sWkdContext = this;
		mSvrMgr = new SvrMgr();
		// -Dwkd.servers=off (the unit tests) leaves the servers unstarted
		if (!"off".equals(System.getProperty("wkd.servers")))
			mSvrMgr.startAll(this);
		new WkdBroadcastAssist(this);
	}

	public SvrMgr getSvrMgr() {
		return mSvrMgr;
	}
}
