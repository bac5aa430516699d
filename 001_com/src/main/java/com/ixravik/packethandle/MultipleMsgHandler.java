/*
 * Takes decoded app-management, common-tool and device-info packets and maps each command code to
 * an OperationName event. Each event is posted, with the connection id, to
 * MultipleMsgHandlerThread's Handler, which does the work off the caller's thread. When a
 * connection opens, the IP and id are recorded in ConnectAssist with progress pushing on, while
 * the media path starts with it off. Building the singleton also creates the handler thread and
 * MultipleSendThread, so getInstance must run before packets arrive.
 */
package com.ixravik.packethandle;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ixravik.apkbutler.ApkConnectInfo;
import com.ixravik.data.ConnectAssist;
import com.ixravik.data.OperationName;
import com.ixravik.sendpacket.MultipleSendThread;

import obdano.manager.MsgHandler;
import obdano.network.protocol.AppOperationInfo;
import obdano.network.protocol.CommonTool;
import obdano.network.protocol.FeedbackTVInfo;
import obdano.network.protocol.StateHold;

public class MultipleMsgHandler extends MsgHandler {
	private static volatile MultipleMsgHandler mMultipleMsgHandler;
	private MultipleMsgHandlerThread mMultipleThread;

	/** Constructor */
	private MultipleMsgHandler(Context context) {
		// MultipleMsgHandlerThread.getInstance starts the thread and creates its Handler, which
		// sendMessage relies on.
		mMultipleThread = MultipleMsgHandlerThread.getInstance(context);
		MultipleSendThread.getInstance();		// 启动MultipleSendThread线程
	}

	public static MultipleMsgHandler getInstance(Context context) {
		Log.d("wkd_info", "MultipleMsgHandler getInstance!");
		// Double-checked locking on a volatile field. Only the first Context is used, and if the
		// constructor throws, the exception is printed and null is returned.
		if (mMultipleMsgHandler == null) {
			try {
				synchronized (MultipleMsgHandler.class) {
					if (mMultipleMsgHandler == null) {
						mMultipleMsgHandler = new MultipleMsgHandler(context);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mMultipleMsgHandler;
	}

	/**
	 * 按命令把收到的应用管家和常用工具封包转给处理线程
	 * 
	 * @param connectionID
	 *            连接id
	 * @param object
	 *            要处理的封包
	 **/
	public void onHandler(int connectionID, Object object) {
		if (object instanceof AppOperationInfo) {
			AppOperationInfo butlerInfo = (AppOperationInfo)object;
			int cmd = butlerInfo.getCmd();
			Log.d("wkd_apkbutler", "********MultipleMsgHandler cmd:" + Integer.toHexString(cmd) + "  connectionID:" + connectionID);
			// There is no default branch, so any code without a case posts nothing.
			switch (cmd) {
				case 20481:
					sendMessage(OperationName.APK_SEND_XML, connectionID, butlerInfo);
					break;
				case 20490:
					sendMessage(OperationName.APK_DOWN_INSTALL, connectionID, butlerInfo);
					break;
				case 20491:
					sendMessage(OperationName.APK_UNINSTALL_LAUNCH, connectionID, butlerInfo);
					break;
				case 20494:
					sendMessage(OperationName.APK_DEVICE_INFO, connectionID, butlerInfo);
					break;
				case 20507:
					sendMessage(OperationName.APK_STOP_DOWN, connectionID, butlerInfo);
					break;
				// The same two codes switch media progress in MediaMsgHandler; here they reach
				// only AppOperationInfo packets.
				case 25345:	// 开启推送进度信息
					sendMessage(OperationName.APK_NEED_PROGRESS, connectionID, butlerInfo);
					break;
				case 25346:	// 关闭推送进度信息
					sendMessage(OperationName.APK_NONEED_PROGRESS, connectionID, butlerInfo);
					break;
			}
		} else if (object instanceof CommonTool) {
		    CommonTool commonTool = (CommonTool)object;
			int cmd = commonTool.getCmd();
			Log.d("wkd_commontool", "********MultipleMsgHandler cmd:" + Integer.toHexString(cmd) + "  connectionID:" + connectionID);
			switch (cmd) {
				case 25104:		// 获取TV端内存使用信息
					sendMessage(OperationName.UTILITY_SYS_INFO, connectionID, commonTool);
					break;
				case 25105:	// 一键清理与加速
					sendMessage(OperationName.UTILITY_ACCELERATE, connectionID, commonTool);
					break;
			}
		} else if (object instanceof FeedbackTVInfo) {
		    FeedbackTVInfo feedbackTvInfo = (FeedbackTVInfo)object;
			int cmd = feedbackTvInfo.getCmd();
			Log.d("wkd_commontool", "********MultipleMsgHandler cmd:" + Integer.toHexString(cmd) + "  connectionID:" + connectionID);
			// Device info comes in as its own packet class, apart from the AppOperationInfo
			// device-info request above.
			switch (cmd) {
				case 12292:		// 发送设备信息
					sendMessage(OperationName.INFO_SYSTEM_TV, connectionID, feedbackTvInfo);
					break;
			}
		} else if (object instanceof StateHold) {
			
		} else {
			
		}
	}
	
	public void onDisconnected(int connectionID, String reason)
	{
		Log.d("wkd_apkbutler", "----Disconnected" + "  connectionID:" + connectionID + "  reason:" + reason);
		Log.d("wkd_commontool", "----Disconnected" + "  connectionID:" + connectionID + "  reason:" + reason);
	}
	
	public void onConnected(String remoteIp, int remotePort, int connectionId)
	{
		Log.d("wkd_apkbutler", "----Connected" + "  ip:" + remoteIp + "  port:" + remotePort + "  connectionID:" + connectionId);
		Log.d("wkd_commontool", "----Connected" + "  ip:" + remoteIp + "  port:" + remotePort + "  connectionID:" + connectionId);
		// A connection id of -1 is not recorded.
		if (-1 != connectionId) {
			// 保存此ip和connectId供后续推送信息使用
			ApkConnectInfo connectInfo = new ApkConnectInfo();
			connectInfo.setConnectId(connectionId);
			// Progress is pushed by default until a 25346 packet turns it off.
			connectInfo.setNeedProgress(true);
			// IP to info, then id to IP; a later connection from the same IP replaces the earlier
			// entry.
			ConnectAssist.saveMultiIp(remoteIp, connectInfo);
			ConnectAssist.saveMultiId(connectionId, remoteIp);
		}
	}

	/**
	 * 向Handler发送事件消息
	 * 
	 * @param event
	 *            事件代码
	 * @param connectId
	 *            连接id
	 * @param object
	 *            要处理的封包 pkg
	 */
	private synchronized void sendMessage(int event, int connectId, Object object) {
		// The Handler decodes what as the event, arg1 as the connection id and obj as the packet.
		Message msg = mMultipleThread.getHandler().obtainMessage();
		msg.what = event;
		msg.arg1 = connectId;
		msg.obj = object;
		mMultipleThread.getHandler().sendMessage(msg);
	}
}
