/*
 * Receives remote-control packets through MsgHandler callbacks and turns them into local input: IR
 * key codes, JSON mouse motion and input-method text go to RemoteClient or InputMethodClient
 * according to the command value. It is a lazily created singleton. Its constructor also sets up
 * the shared RemoteMsgHandlerThread and initialises RemoteClient, so both exist before the first
 * packet arrives. The first connection also starts a one-off background upgrade check.
 */
package com.ixravik.packethandle;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.obdano.ime.InputMethodClient;
import com.obdano.multiscreen.tv.WkdApplication;
import com.obdano.parse.RemoteClient;
import com.ixravik.upgrade.UpgradeAssist;
import com.tencent.stat.StatService;

import obdano.manager.MsgHandler;
import obdano.network.protocol.RemoteControlInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description
 * 遥控器消息处理
 */

public class RemoteMsgHandler extends MsgHandler {

	private Context mContext;
	private RemoteMsgHandlerThread mRemoteThread;
	private static volatile RemoteMsgHandler mRemoteMsgHandler;
	private UpgradeThread mUpgradeThread;
	
	private RemoteMsgHandler(Context context){
		this.mContext=context;
		this.mRemoteThread = RemoteMsgHandlerThread.getInstance(context);
		RemoteClient.getInstance().init(context);
	}

	/**
	 * Double-checked lazy singleton: the context matters only on the first call, and later callers
	 * get the existing instance whatever context they pass.
	 */
	public static RemoteMsgHandler getInstance(Context context) {
		Log.d("wkd_info","RemoteMsgHandler getInstance!");
		if (mRemoteMsgHandler == null) { 
			try {
				synchronized (RemoteMsgHandler.class) {
					if (mRemoteMsgHandler == null) {
						mRemoteMsgHandler = new RemoteMsgHandler(context);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mRemoteMsgHandler;
	}

	@Override
	public void onHandler(int connectID, Object o) {
		// Objects of any other type are ignored silently.
		if (o instanceof RemoteControlInfo) {
			RemoteControlInfo remoteControlInfo = (RemoteControlInfo) o;
			int cmd = remoteControlInfo.getCmd();
			if(RemoteClient.getInstance()==null){
				Log.d("wkd_remote","----RemoteClient.getInstance()==null");
				return;
			}
			// The current remote way only chooses the route for IR keys; mouse and input commands
			// always go to RemoteClient.
			int curRemoteWay = RemoteClient.getInstance().getCurRemoteWay();
			switch (cmd) {
			case 4099:			
				int key = remoteControlInfo.getRemotekey();
				// The command is logged in hex, so 4099 appears as 1003.
				Log.d("wkd_remote","********Ir RemoteMsgHandler cmd:"+Integer.toHexString(cmd)+"  remoteWay:"+curRemoteWay+"  key:"+key);	
				// Ways 2 and 4 inject the key through the input method client, and every other way
				// goes through RemoteClient. The int key is narrowed to short, so 70000 would
				// arrive as 4464.
				if(curRemoteWay == 2 || curRemoteWay == 4){
					InputMethodClient.getInstance(mContext).executeIr((short)key);
				}else{
					RemoteClient.getInstance().executeIrRemote((short)key);
				}
				StatService.trackCustomEvent(WkdApplication.sWkdContext, "remote", key + "");
				break;
			case 4100:
				String mouseInfo = remoteControlInfo.getRemoteKeyName();
				Log.d("wkd_remote","********Mouse RemoteMsgHandler cmd:"+Integer.toHexString(cmd)+"  mouseInfo:"+mouseInfo);
				try {
					 // Expects an object with integer fields motion, x, y and z. For example,
					 // {"motion":1,"x":10,"y":-5,"z":0} gives executeMouseRemote(1, 10, -5, 0). A
					 // missing or non-numeric field throws JSONException and the event is dropped.
					 JSONObject jsonObject = new JSONObject(mouseInfo);
					 int motion = jsonObject.getInt("motion");
					 int x = jsonObject.getInt("x");
					 int y = jsonObject.getInt("y");
					 int z = jsonObject.getInt("z");
					RemoteClient.getInstance().executeMouseRemote(motion, x, y, z);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		
			case 4106:
				int inputKey =remoteControlInfo.getRemotekey();
				String inputInfo = remoteControlInfo.getRemoteKeyName();
				Log.d("wkd_remote","********inputmethod RemoteMsgHandler cmd:"+Integer.toHexString(cmd)+"  inputInfo:"+inputInfo+"  inputKey:"+inputKey);
				RemoteClient.getInstance().executeInputRemote(inputKey, inputInfo);
				break;
			default:break;
			}
		}
	}

	@Override
	public void onDisconnected(int connectionID, String reason) {
		Log.d("wkd_remote","----Disconnected  connectionID:"+connectionID+"  reason:"+reason);
	}

    @Override
    public void onConnected(String ip, int port, int connectionID) {
    	Log.d("wkd_remote","----Connected  ip:"+ip+"  port:"+port+"  connectionID:"+connectionID);
    	// The field is never reset, so only the first connection seen by this instance starts the
    	// upgrade check; later connections skip it.
    	if (mUpgradeThread == null) {
			mUpgradeThread = new UpgradeThread();
			mUpgradeThread.start();
		}
    }

	/**
	 * Posts to the remote thread's handler.
	 */
	private void sendMessage(int what, int connectId, Object obj) {
		Message msg = mRemoteThread.getHandler().obtainMessage();
		msg.what = what;
		msg.arg1 = connectId;
		msg.obj = obj;
		mRemoteThread.getHandler().sendMessage(msg);
	}

	private class UpgradeThread extends Thread {

        @Override
        public void run() {
        	Log.d("wkd_remote","UpgradeThread");
        	UpgradeAssist.getInstance(WkdApplication.sWkdContext).checkWebTextFile(true);
        }

    }
}
