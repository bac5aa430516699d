/*
 * Looper thread that runs the media and volume events MediaMsgHandler posts. The constructor
 * builds MediaAssist, registers it with PlayerInterface as the player's doer and gets
 * VolumeAssist, all with the application context. handleMessage first picks a branch by the
 * packet's class, then picks the action by the event code in msg.what. The connection id in
 * msg.arg1 goes only to the actions that reply or keep per-connection state.
 */
package com.ixravik.packethandle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface;
import com.obdano.multiscreen.tv.WkdApplication;
import com.ixravik.data.OperationName;
import com.ixravik.media.MediaAssist;
import com.ixravik.media.VolumeAssist;

import obdano.network.protocol.MediaPlay;
import obdano.network.protocol.Volume;

public class MediaMsgHandlerThread extends HandlerThread {
	private Context mContext;
	private static volatile MediaMsgHandlerThread mMediaHandlerThread;
	private MediaAssist mMediaAssist;
	private VolumeAssist mVolumeAssist;
	private Handler mHandler;

	/** Constructor */
	private MediaMsgHandlerThread(Context context) {
		super("MediaMsgHandlerThread");
		mContext = context;
		// Uses WkdApplication.sWkdContext, not the constructor argument, which is only stored in
		// mContext.
		mMediaAssist = MediaAssist.getInstance(WkdApplication.sWkdContext);
		PlayerInterface.mInstance.registerDoer(mMediaAssist, WkdApplication.sWkdContext);
		mVolumeAssist = VolumeAssist.getInstance(WkdApplication.sWkdContext);
	}

	public static MediaMsgHandlerThread getInstance(Context context) {
		Log.d("wkd_info", "MediaMsgHandlerThread getInstance!");
		if (mMediaHandlerThread == null) {
			try {
				synchronized (MediaMsgHandlerThread.class) {
					if (mMediaHandlerThread == null) {
						mMediaHandlerThread = new MediaMsgHandlerThread(context);
					}
					// start() must come before getLooper(), which blocks until the new thread has
					// prepared its Looper; the Handler is then bound to that thread and exists
					// before getInstance returns.
					if (mMediaHandlerThread != null) {
						mMediaHandlerThread.start();
						// the handler exists before the first message
						mMediaHandlerThread.mHandler = mMediaHandlerThread.new ThreadHandler(mMediaHandlerThread.getLooper());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mMediaHandlerThread;
	}
	

	@SuppressLint("HandlerLeak")
	class ThreadHandler extends Handler {
		public ThreadHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			if (msg.obj instanceof MediaPlay) {
				// Media events are dropped if MediaAssist could not be obtained.
				if (mMediaAssist == null) {
					return;		// mMediaAssist 对象为空时直接结束当前函数
				}
				MediaPlay mediaInfo = (MediaPlay)msg.obj;
				Log.d("wkd_media", "****handleMessage cmd:" + msg.what + "  connectionID:" + msg.arg1);
				// Start, request-state and the two progress events use the connection id; the
				// other player actions work on the current playback alone.
				switch (msg.what) {
					case OperationName.MEDIA_START_PLAYER:
						mMediaAssist.startPlayer(msg.arg1, mediaInfo);
						break;
					case OperationName.MEDIA_STOP_PLAYER:
						mMediaAssist.stopPlayer();
						break;
					case OperationName.MEDIA_SEEKTO_PLAYER:
						mMediaAssist.seekTo(mediaInfo);
						break;
					case OperationName.MEDIA_EXIT_PLAYER:
						mMediaAssist.exitPlayer();
						break;
					case OperationName.MEDIA_PAUSE_PLAYER:
						mMediaAssist.pausePlayer();
						break;
					case OperationName.MEDIA_RESUME_PLAYER:
						mMediaAssist.resumePlayer();
						break;
					case OperationName.MEDIA_REQ_STATE:
						mMediaAssist.sendPlayState(msg.arg1);
						break;
					case OperationName.MEDIA_LEFT_IMG:
						mMediaAssist.leftRotateImg();
						break;
					case OperationName.MEDIA_RIGHT_IMG:
						mMediaAssist.rightRotateImg();
						break;
					case OperationName.MEDIA_FORWARD:
						mMediaAssist.forward();
						break;
					case OperationName.MEDIA_BACKWARD:
						mMediaAssist.backward();
						break;
					case OperationName.MEDIA_NEED_PROGRESS:
						mMediaAssist.setNeedProgress(msg.arg1, true);
						break;
					case OperationName.MEDIA_NONEED_PROGRESS:
						mMediaAssist.setNeedProgress(msg.arg1, false);
						break;
				}
			}
			// This is a separate if, not an else; a packet has one class, so at most one branch
			// runs.
			if (msg.obj instanceof Volume) {
				Volume volInfo = (Volume)msg.obj;
				Log.d("wkd_volume", "****handleMessage cmd:" + msg.what + "  connectionID:" + msg.arg1);
				switch(msg.what)
				{
					case OperationName.CONTROL_GET_VOLUME:
						{
							int connectId = msg.arg1;
							// The volume reply goes back to the connection that asked for it.
							mVolumeAssist.sendVolumeInfo(connectId);
						}
						break;
					case OperationName.CONTROL_SET_VOLUME:
						mVolumeAssist.setVolume(volInfo);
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
