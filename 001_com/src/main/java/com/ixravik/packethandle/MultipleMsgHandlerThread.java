/*
 * Looper thread that runs the app-management, memory and accelerate, and device-info events posted
 * by MultipleMsgHandler. Its three assist objects are created as field initializers, once per
 * thread instance. handleMessage first picks a branch by the packet's class, then the action by
 * msg.what. Each call gets the connection id from msg.arg1 so replies go back to the connection
 * that sent the packet.
 */
package com.ixravik.packethandle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ixravik.apkbutler.ApkButlerAssist;
import com.ixravik.commontools.AccelerateAssist;
import com.ixravik.commontools.DeviceAssist;
import com.ixravik.data.OperationName;

import obdano.network.protocol.AppOperationInfo;
import obdano.network.protocol.CommonTool;
import obdano.network.protocol.FeedbackTVInfo;

public class MultipleMsgHandlerThread extends HandlerThread {
	private Context mContext;
	private static volatile MultipleMsgHandlerThread mMultipleHandlerThread;
	private ApkButlerAssist mApkButlerAssist = new ApkButlerAssist();
	private AccelerateAssist mAccelerateAssist = new AccelerateAssist();
	private DeviceAssist mDeviceInfoAssist = new DeviceAssist();
	private Handler mHandler;

	/** Constructor */
	public MultipleMsgHandlerThread(Context context) {
		super("MultipleMsgHandlerThread");
		mContext = context;
	}

	public static MultipleMsgHandlerThread getInstance(Context context) {
		Log.d("wkd_info", "MultipleMsgHandlerThread getInstance!");
		if (mMultipleHandlerThread == null) {
			try {
				synchronized (MultipleMsgHandlerThread.class) {
					if (mMultipleHandlerThread == null) {
						mMultipleHandlerThread = new MultipleMsgHandlerThread(context);
					}
					if (mMultipleHandlerThread != null) {
						// getLooper() blocks until the started thread has its Looper, so the
						// Handler built next runs on this thread.
						mMultipleHandlerThread.start();
						// the handler exists before the first message
						mMultipleHandlerThread.mHandler = mMultipleHandlerThread.new ThreadHandler(mMultipleHandlerThread.getLooper());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mMultipleHandlerThread;
	}
	

	@SuppressLint("HandlerLeak")
	class ThreadHandler extends Handler {
		public ThreadHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			// Set from msg.arg1 in whichever branch matches; each branch assigns it before use.
			int connectId;
			if (msg.obj instanceof AppOperationInfo) {
				AppOperationInfo appButler = (AppOperationInfo)msg.obj;
				connectId = msg.arg1;
				Log.d("wkd_apkbutler", "****handleMessage cmd:" + msg.what + "  connectionID:" + msg.arg1);
				switch (msg.what) {
					case OperationName.APK_SEND_XML:
						// Passes both the connection and the packet, since these actions read
						// request details from the packet.
						mApkButlerAssist.sendTvAppXml(connectId, appButler);
						break;
					case OperationName.APK_DOWN_INSTALL:
						mApkButlerAssist.installOrUpdateAPK(connectId, appButler);
						break;
					case OperationName.APK_UNINSTALL_LAUNCH:
						mApkButlerAssist.unistallOrLaunchAPK(connectId, appButler);
						break;
					case OperationName.APK_DEVICE_INFO:
						mApkButlerAssist.sendDeviceInfo(connectId, appButler);
						break;
					case OperationName.APK_STOP_DOWN:
						mApkButlerAssist.cancelDownload(connectId, appButler);
						break;
					case OperationName.APK_NEED_PROGRESS:
						// Turns on progress pushing for this connection; onConnected has already
						// set it to true.
						mApkButlerAssist.setNeedProgress(connectId, true);
						break;
					case OperationName.APK_NONEED_PROGRESS:
						mApkButlerAssist.setNeedProgress(connectId, false);
						break;
				}
			}
			// A separate if, not an else; a packet has one class, so at most one branch runs.
			if (msg.obj instanceof CommonTool) {
				CommonTool commonTool = (CommonTool)msg.obj;
				commonTool.getCmd();
				connectId = msg.arg1;
				Log.d("wkd_commontool", "****handleMessage cmd:" + msg.what + "  connectionID:" + msg.arg1);
				switch (msg.what) {
					case OperationName.UTILITY_SYS_INFO:
						// The memory and accelerate actions need only the connection id; the
						// packet itself is not passed on.
						mAccelerateAssist.sendTvMemoryInfo(connectId);
						break;
					case OperationName.UTILITY_ACCELERATE:
						mAccelerateAssist.beginOneAccelerate(connectId);
						break;
				}
			}
			if (msg.obj instanceof FeedbackTVInfo) {
				FeedbackTVInfo feedbackTvInfo = (FeedbackTVInfo)msg.obj;
				feedbackTvInfo.getCmd();
				connectId = msg.arg1;
				Log.d("wkd_commontool", "****handleMessage cmd:" + msg.what + "  connectionID:" + msg.arg1);
				switch (msg.what) {
					case OperationName.INFO_SYSTEM_TV:
						// The reply goes to the connection that asked, and the packet's contents
						// are not passed on.
						mDeviceInfoAssist.sendDeviceInfo(connectId);
						break;
				}
			}
		}
	}

	/**
	 * Null until getInstance has started the thread.
	 */
	public Handler getHandler() {
		return mHandler;
	}
}
