/*
 * Delivers app-management results, tool and device-info replies and state-hold packets to a mobile
 * client from one background HandlerThread. Each send method builds a protocol object, puts the
 * connection id in arg1 and posts it. The handler sends it through the SvrMgr multiple channel
 * over TCP. When that result is negative, it falls back to UDP using the IP that ConnectAssist
 * maps to the id. The butler path alone also keeps a remembered connection id, shared with
 * setConnectId.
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
import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.CommonTool;
import obdano.network.protocol.FeedbackTVInfo;
import obdano.network.protocol.StateHold;

/**
 * Description
 * 发送消息线程
 */

public class MultipleSendThread extends HandlerThread {
	private Handler mSendHandler;
	private SvrMgr mSvrMgr;
	/**
	 * Last connection id used by sendButlerInfoToMobile. It starts at 0 and is updated by
	 * setConnectId or by a butler call with an id other than -1.
	 */
	private int mConnectId;
	private static volatile MultipleSendThread sMultipleSendThread;
	
	private MultipleSendThread() {
		super("MultipleSendThread");
		mSvrMgr = WkdApplication.sWkdContext.getSvrMgr();
	}

	public static MultipleSendThread getInstance(){
		if (sMultipleSendThread == null) {
			try {
				synchronized (MultipleSendThread.class) {	
					if (sMultipleSendThread == null) {
						Log.d("wkd_info","MultipleSendThread getInstance!");
						sMultipleSendThread = new MultipleSendThread();
						if (sMultipleSendThread != null) {
							sMultipleSendThread.start();
							// the handler exists before the first message
							sMultipleSendThread.mSendHandler = sMultipleSendThread.new ThreadHandler(sMultipleSendThread.getLooper());
						} 
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sMultipleSendThread;
	}
	
	/**
	 * Sets the id used by later butler sends that pass -1.
	 */
	public void setConnectId(int connectId){
		mConnectId = connectId;
	}
   
    public synchronized void sendButlerInfoToMobile(int connectId, int cmd, int result, int progress, String info) {
    	if (mSendHandler != null) {
    		// -1 means reuse the remembered id. After setConnectId(5), a call with -1 sends to 5,
    		// while a call with 7 sends to 7 and makes 7 the remembered id.
    		if(connectId!=-1){
    			mConnectId = connectId;
    		}
    		AppOperationResult sendMsgObj = new AppOperationResult();
    		sendMsgObj.setCmd(cmd);
    		sendMsgObj.setResult(result);
    		sendMsgObj.setProgress(progress);
    		sendMsgObj.setAppXml(info);
			Message msg = new Message();
			// what is left at 0 here, and the handler ignores it; only arg1 and obj matter.
			msg.arg1 = mConnectId;
			msg.obj = sendMsgObj;
			mSendHandler.sendMessage(msg);
			Log.d("wkd_apkbutler","----sendButlerInfoToMobile  mConnectId:"+mConnectId+"  msg.arg1:"+msg.arg1+"  cmd:"+Integer.toHexString(cmd)+"  result:"+result+"  progress:"+progress+"  appxml:"+info);
		}
    }
    /**
     * Unlike the butler path, this method and the ones below use the given id as is, so passing -1
     * makes the handler skip the message.
     */
    public synchronized void sendAccelerateInfoToMobile(int connectId, int cmd, String jsonString) {
    	if (mSendHandler != null) {
    		CommonTool sendMsgObj = new CommonTool();
    		sendMsgObj.setCmd(cmd);
    		sendMsgObj.setToolInfo(jsonString);
			Message msg = new Message();
			msg.arg1 = connectId;
			msg.obj = sendMsgObj;
			mSendHandler.sendMessage(msg);
			Log.d("wkd_commontool","----sendAccelerateInfoToMobile   connectId:"+msg.arg1+"  cmd:"+ Integer.toHexString(cmd)+"  jsonString:"+jsonString);
		}
    }
    public synchronized void sendDeviceInfoToMobile(int connectId, int cmd, String tvString) {
    	if (mSendHandler != null) {
    		FeedbackTVInfo sendMsgObj = new FeedbackTVInfo();
    		sendMsgObj.setCmd(cmd);
    		sendMsgObj.setFeedbackInfo(tvString);
			Message msg = new Message();
			msg.arg1 = connectId;
			msg.obj = sendMsgObj;
			mSendHandler.sendMessage(msg);
			Log.d("wkd_commontool","----sendDeviceInfoToMobile   connectId:"+msg.arg1+"  cmd:"+ Integer.toHexString(cmd)+"  tvString:"+tvString);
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
			Log.d("wkd_commontool","----sendStateHoldToMobile  connectId:"+msg.arg1);
		}
    }


	class ThreadHandler extends Handler {

		public ThreadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				Log.d("wkd_apkbutler","ThreadHandler    threadid:"+Thread.currentThread().getId()+"  Processid:"+ android.os.Process.myPid());
				// Only -1 is filtered, so 0 and other ids go to TCP. A missing SvrMgr or multiple
				// channel drops the message.
				if (mSvrMgr != null && mSvrMgr.getMultiple() != null && msg.arg1 != -1) {
					int tcpResult = mSvrMgr.getMultiple().sendMultiplePacketByTCP(msg.arg1, msg.obj);
					Log.d("wkd_apkbutler","----sendMultiplePacketByTCP  mConnectId:"+msg.arg1+"  tcpResult:"+tcpResult);
					Log.d("wkd_commontool","----sendMultiplePacketByTCP  mConnectId:"+msg.arg1+"  tcpResult:"+tcpResult);
					//tcp not connect,use UDP to recovery
					if(tcpResult < 0){
						String IP = ConnectAssist.getMapMultiId().get(msg.arg1);
						if(IP != null){
							tcpResult = mSvrMgr.getHeartBeatAndRemote().sendStateRecoveryPacketByUDP(msg.obj,IP);
						}else{
							tcpResult = mSvrMgr.getHeartBeatAndRemote().sendStateRecoveryPacketByUDP(msg.obj);
						}
						Log.d("wkd_apkbutler","----sendMultiplePacketByUdp  mConnectId:"+msg.arg1+"  ip:"+IP+"  udpResult:"+tcpResult);
						Log.d("wkd_commontool","----sendMultiplePacketByUdp  mConnectId:"+msg.arg1+"  ip:"+IP+"  udpResult:"+tcpResult);
					}					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
