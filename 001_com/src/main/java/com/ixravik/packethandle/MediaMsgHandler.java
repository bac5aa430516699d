/*
 * Receives decoded media and volume packets and maps each command code to an OperationName event.
 * Each event is posted, with the connection id, to MediaMsgHandlerThread's Handler, so the player
 * and volume work runs on that thread and not on the caller's. When a connection opens, the remote
 * IP and connection id are recorded in ConnectAssist with progress pushing off, for later media
 * and volume pushes to use. Building the singleton also creates and starts the handler thread and
 * MediaSendThread, so getInstance must run before any packet arrives.
 */
package com.ixravik.packethandle;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ixravik.data.ConnectAssist;
import com.ixravik.data.OperationName;
import com.ixravik.media.MediaConnectInfo;
import com.ixravik.sendpacket.MediaSendThread;

import obdano.manager.MsgHandler;
import obdano.network.protocol.MediaPlay;
import obdano.network.protocol.StateHold;
import obdano.network.protocol.Volume;

public class MediaMsgHandler extends MsgHandler {
	private Context mContext;
	private static volatile MediaMsgHandler mMediaMsgHandler;
	private MediaMsgHandlerThread mMediaThread;

	/** Constructor */
	private MediaMsgHandler(Context context) {
		mContext = context;
		// Returns only after the thread is running and its Handler exists, so sendMessage can call
		// getHandler right away.
		mMediaThread = MediaMsgHandlerThread.getInstance(context);
		MediaSendThread.getInstance();		// 启动MediaSendThread线程
	}

	public static MediaMsgHandler getInstance(Context context) {
		Log.d("wkd_info", "MediaMsgHandler getInstance!");
		// Double-checked locking on a volatile field. If the constructor throws, the exception is
		// printed and null is returned.
		if (mMediaMsgHandler == null) {
			try {
				synchronized (MediaMsgHandler.class) {
					if (mMediaMsgHandler == null) {
						mMediaMsgHandler = new MediaMsgHandler(context);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mMediaMsgHandler;
	}

	/**
	 * 按命令把收到的媒体和音量封包转给处理线程
	 * 
	 * @param connectionID
	 *            连接id
	 * @param object
	 *            要处理的封包
	 **/
	public void onHandler(int connectionID, Object object) {
		if (object instanceof MediaPlay) {
			MediaPlay mediaInfo = (MediaPlay)object;
			int cmd = mediaInfo.getCmd();
			Log.d("wkd_media", "********media MediaMsgHandler cmd:" + Integer.toHexString(cmd) + "  connectionID:" + connectionID);
			// Codes 8193 and 8197 both lead to start. A code with no case hits default and is
			// dropped without posting anything.
			switch (cmd) {
				case 8193:	// 开始播放
				case 8197:
					sendMessage(OperationName.MEDIA_START_PLAYER, connectionID, mediaInfo);
					break;
				case 8194:	// 停止播放
					sendMessage(OperationName.MEDIA_STOP_PLAYER, connectionID, mediaInfo);
					break;
				case 8195:		// 跳转播放
					sendMessage(OperationName.MEDIA_SEEKTO_PLAYER, connectionID, mediaInfo);
					break;
				case 8196:			// 退出播放
					sendMessage(OperationName.MEDIA_EXIT_PLAYER, connectionID, mediaInfo);
					break;
				case 8205:			// 暂停播放
					sendMessage(OperationName.MEDIA_PAUSE_PLAYER, connectionID, mediaInfo);
					break;
				case 8206:			// 恢复播放
					sendMessage(OperationName.MEDIA_RESUME_PLAYER, connectionID, mediaInfo);
					break;
				case 8198:
					sendMessage(OperationName.MEDIA_REQ_STATE, connectionID, mediaInfo);
					break;
				case 8199:	// 左旋
					sendMessage(OperationName.MEDIA_LEFT_IMG, connectionID, mediaInfo);
					break;
				case 8200:	// 右旋
					sendMessage(OperationName.MEDIA_RIGHT_IMG, connectionID, mediaInfo);
					break;
				case 8203:		// 前进
					sendMessage(OperationName.MEDIA_FORWARD, connectionID, mediaInfo);
					break;
				case 8204:		// 后退
					sendMessage(OperationName.MEDIA_BACKWARD, connectionID, mediaInfo);
					break;
				// The same two codes switch app progress in MultipleMsgHandler; the packet's class
				// decides which feature they reach.
				case 25345:	// 开启推送播放信息
					sendMessage(OperationName.MEDIA_NEED_PROGRESS, connectionID, mediaInfo);
					break;
				case 25346:	// 关闭推送播放信息
					sendMessage(OperationName.MEDIA_NONEED_PROGRESS, connectionID, mediaInfo);
					break;
				default:
					break;
			}
		} else if (object instanceof Volume) {
			Volume volInfo = (Volume)object;
			int cmd = volInfo.getCmd();
			Log.d("wkd_volume", "********vol MediaMsgHandler cmd:" + Integer.toHexString(cmd) + "  connectionID:" + connectionID);
			switch (cmd) {
				case 4113:	// 获取音量信息
					sendMessage(OperationName.CONTROL_GET_VOLUME, connectionID, volInfo);
					break;
				case 4114:	// 设置音量
					sendMessage(OperationName.CONTROL_SET_VOLUME, connectionID, volInfo);
					break;
				default:
					break;
			}
		} else if (object instanceof StateHold) {
			
		} else {
			
		}
	}
	
	public void onDisconnected(int connectionID, String reason)
	{
		Log.d("wkd_media", "----Disconnected" + "  connectionID:" + connectionID + "  reason:" + reason);
		Log.d("wkd_volume", "----Disconnected" + "  connectionID:" + connectionID + "  reason:" + reason);
	}
	
	public void onConnected(String remoteIp, int remotePort, int connectionId)
	{
		Log.d("wkd_media", "----Connected" + "  ip:" + remoteIp + "  port:" + remotePort + "  connectionID:" + connectionId);
		Log.d("wkd_volume", "----Connected" + "  ip:" + remoteIp + "  port:" + remotePort + "  connectionID:" + connectionId);
		// A connection id of -1 is not recorded.
		if (-1 != connectionId) {
			// 保存此ip和connectId为推送媒体播放信息和音量使用
			MediaConnectInfo connectInfo = new MediaConnectInfo();
			connectInfo.setConnectId(connectionId);
			connectInfo.setNeedProgress(false);	// 初始化为不需要发送进度
			// Two maps: IP to connection info, and connection id to IP. A lookup by id therefore
			// goes through the IP first, and a second connection from the same IP replaces the
			// first entry.
			ConnectAssist.saveMediaIp(remoteIp, connectInfo);
			ConnectAssist.saveMediaId(connectionId, remoteIp);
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
		// obtainMessage takes a Message from the pool. The fields set here are read back in
		// ThreadHandler.handleMessage: what is the event, arg1 the connection id, obj the packet.
		Message msg = mMediaThread.getHandler().obtainMessage();
		msg.what = event;
		msg.arg1 = connectId;
		msg.obj = object;
		mMediaThread.getHandler().sendMessage(msg);
	}
}
