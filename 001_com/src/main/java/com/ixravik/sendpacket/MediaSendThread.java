/*
 * Sends media play state, volume and state-hold packets to a connected mobile client from one
 * background HandlerThread. Callers use the singleton's send methods, which wrap the payload in a
 * Message with the connection id in arg1. The thread's handler first tries TCP through the SvrMgr
 * media channel. If that returns a negative result, it retries over UDP, addressed to the IP that
 * ConnectAssist maps to the id when one exists.
 */
package com.ixravik.sendpacket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obdano.multiscreen.tv.WkdApplication;
import com.ixravik.data.ConnectAssist;

import obdano.manager.SvrMgr;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.StateHold;
import obdano.network.protocol.Volume;

/**
 * Description
 * 多媒体发送消息线程
 */

public class MediaSendThread extends HandlerThread {

	private Handler mSendHandler;
	private SvrMgr mSvrMgr;
	private static volatile MediaSendThread sMediaSendThread;
	private MediaSendThread() {
		super("MediaSendThread");
		// The manager is fetched once at construction and reused for every send.
		mSvrMgr = WkdApplication.sWkdContext.getSvrMgr();
	}

	public static MediaSendThread getInstance(){
		if (sMediaSendThread == null) {
			try {
				synchronized (MediaSendThread.class) {		
					if (sMediaSendThread == null) {
						Log.d("wkd_info","MediaSendThread getInstance!");
						sMediaSendThread = new MediaSendThread();
						// The thread is started only on creation, so its looper exists once per
						// process.
						if (sMediaSendThread != null) {
							sMediaSendThread.start();
							// the handler exists before the first message
							sMediaSendThread.mSendHandler = sMediaSendThread.new ThreadHandler(sMediaSendThread.getLooper());
						} 
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sMediaSendThread;
	}

    /**
     * Each send method drops the payload without logging when the handler is missing, and each
     * sets what to 1, which the handler does not inspect. synchronized serialises callers on the
     * singleton.
     */
    public synchronized void sendMediaStateToMobile(int connectId, MediaPlayState obj) {
    	if (mSendHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = connectId;
			msg.obj = obj;
			mSendHandler.sendMessage(msg);
			Log.d("wkd_media","sendMediaStateToMobile  connectId:"+connectId);
		}
    }
    public synchronized void sendVolumeInfoToMobile(int connectId, Volume obj) {
    	if (mSendHandler != null) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = connectId;
			msg.obj = obj;
			mSendHandler.sendMessage(msg);
			Log.d("wkd_volume","----sendVolumeInfoToMobile  connectId:"+msg.arg1);
		}
    }
    public synchronized void sendStateHoldToMobile(int connectId, String info) {
    	if (mSendHandler != null) {
    		StateHold stateHold = new StateHold();
    		stateHold.setStateInfo(info);
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = connectId;
			msg.obj = stateHold;
			mSendHandler.sendMessage(msg);
			Log.d("wkd_media","----sendStateHoldToMobile  connectId:"+msg.arg1);
		}
    }


	class ThreadHandler extends Handler {

		public ThreadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				Log.d("wkd_volume","ThreadHandler    threadid:"+Thread.currentThread().getId()+"  Processid:"+ android.os.Process.myPid());
				Log.d("wkd_media","ThreadHandler    threadid:"+Thread.currentThread().getId()+"  Processid:"+ android.os.Process.myPid());
				// Ids of zero or below are skipped, as are messages that arrive while SvrMgr or
				// its media channel is null. A skipped message is not retried.
				if (mSvrMgr != null && mSvrMgr.getMedia() != null && msg.arg1 > 0) {
					int ret = mSvrMgr.getMedia().sendMediaPacketByTCP(msg.arg1, msg.obj);
					Log.d("wkd_volume","----sendMediaPacketByTCP  mConnectId:"+msg.arg1+"  tcpResult:"+ret);
					Log.d("wkd_media","----sendMediaPacketByTCP  mConnectId:"+msg.arg1+"  tcpResult:"+ret);
					//tcp not connect,use UDP to recovery
					if(ret < 0){
						// A negative TCP result falls back to UDP: a known IP for this media id
						// targets that address, otherwise the overload without an address is used.
						String IP = ConnectAssist.getMapMediaId().get(msg.arg1);
						if(IP != null){
							ret = mSvrMgr.getHeartBeatAndRemote().sendStateRecoveryPacketByUDP(msg.obj,IP);
						}else{
							ret = mSvrMgr.getHeartBeatAndRemote().sendStateRecoveryPacketByUDP(msg.obj);
						}
						Log.d("wkd_volume","----sendMediaPacketByUdp  ip:"+IP+"  udpResult:"+ret+"  msg:"+msg);
						Log.d("wkd_media","----sendMediaPacketByUdp  ip:"+IP+"  udpResult:"+ret+"  msg:"+msg);
					}					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
}
