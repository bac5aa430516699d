/*
 * Reads and sets the music stream volume through AudioManager, and sends the current and maximum
 * volume to a phone connection through MediaSendThread. A lazily created singleton keeps the
 * Context from the first getInstance call; later calls ignore their argument.
 */
package com.ixravik.media;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.ixravik.sendpacket.MediaSendThread;

import obdano.network.protocol.Volume;

public class VolumeAssist {
	private Context mContext;
	private static volatile VolumeAssist mVolumeAssist;
	
	private VolumeAssist(Context context) {
		this.mContext = context;
	}
	
	public static VolumeAssist getInstance(Context context) {
		Log.d("wkd_volume", "VolumeAssist getInstance!");
		// Double-checked locking: the volatile field lets other threads see the fully built
		// instance, and the lock makes sure only one is created.
		if (mVolumeAssist == null) {
			try {
				synchronized (VolumeAssist.class) {
					if (mVolumeAssist == null) {
						mVolumeAssist = new VolumeAssist(context);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return mVolumeAssist;
	}
	
	// 获取音量信息并发送给手机端
	public void sendVolumeInfo(int connectId)
	{
		Volume volume = new Volume();
		// The reply carries command 4111, while the request that MediaMsgHandler routes here
		// arrives as 4113.
		volume.setCmd(4111);
		volume.setCurVolume(getVolume());
		volume.setMaxVolume(getVolumeMax());
		MediaSendThread.getInstance().sendVolumeInfoToMobile(connectId, volume);
	}
	
	public void setVolume(Volume recVolInfo)
	{
		// The instanceof test is false only for null, so a null packet changes nothing.
		if (recVolInfo instanceof Volume) {
			int vol = recVolInfo.getCurVolume();
			AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			// The level is passed on as received; FLAG_SHOW_UI makes the system show its volume
			// UI.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);
			Log.d("wkd_volume", "setVolume" + "  vol:" + vol);
		}
	}
	
	private int getVolume() {
		// Stays 0 if getSystemService returns null and the NullPointerException is caught.
		int volume = 0;
		try {
			AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			Log.d("wkd_volume", "volume = " + volume);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return volume;
	}

	private int getVolumeMax() {
		AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Log.d("wkd_volume", "max volume = " + max);
		return max;
	}

}
