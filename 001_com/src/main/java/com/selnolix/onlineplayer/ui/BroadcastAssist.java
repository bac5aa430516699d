/*
 * Listens for system clock ticks and connectivity changes on behalf of a MovieFragment. The
 * constructor registers one receiver for both actions, so a single cancelRegister call releases
 * both. Each tick asks the fragment to refresh its time. A connectivity change that leaves no
 * usable network stops the video and shows a disconnect message, unless this device is running a
 * Wi-Fi hotspot.
 */
package com.selnolix.onlineplayer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.selnolix.mediaSharePlayer.R;
import com.selnolix.onlineplayer.util.Logger;

import java.lang.reflect.Method;

/**
 * BroadcastAssist - 类说明：处理广播事件监听
 */
public class BroadcastAssist {
	private MovieFragment mMovieFragment;
	private Context mContext;

	public BroadcastAssist(Context context, MovieFragment movieFragment) {
		mContext = context;
		mMovieFragment = movieFragment;
		initRegister();
	}

	/**
	 * 注册广播
	 */
	private void initRegister() {
		IntentFilter networkFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mReceiver, networkFilter);

		// ACTION_TIME_TICK is delivered only to receivers registered at runtime, as this one is,
		// and fires once a minute.
		IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		mContext.registerReceiver(mReceiver, timeFilter);
	}

	/**
	 * 取消广播注册
	 */
	public void cancelRegister() {
		// Unregisters the single receiver from both filters; calling this a second time throws
		// IllegalArgumentException.
		mContext.unregisterReceiver(mReceiver);
	}

	// 实现一个广播接收器
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				mMovieFragment.updateTime();
			} else if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				mNetworkInfo = connectivityManager.getActiveNetworkInfo();
				// A null active network, or one reported as unavailable, is treated as
				// disconnected.
				if ((mNetworkInfo == null || !mNetworkInfo.isAvailable())) {

					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					int apState = getWifiApState(wifiManager);
					// 本机未开启WifiAP时才提示网络断开
					if (apState != WIFI_AP_STATE_ENABLED) {
						mMovieFragment.stopVideo();
						mMovieFragment
								.showErrorInfoTip(mContext
										.getString(R.string.net_disconnect));
					}
				}
			}
		}
	};

	/**
	 * Refreshed on each connectivity broadcast and read only inside onReceive.
	 */
	private ConnectivityManager connectivityManager;
	private NetworkInfo mNetworkInfo;

	private static final int WIFI_AP_STATE_ENABLED = 13;

	public int getWifiApState(WifiManager wifiManager) {
		try {
			// getWifiApState is looked up by reflection on the manager's runtime class. Any
			// failure (missing method, access or cast) returns 4, which does not match
			// WIFI_AP_STATE_ENABLED, so the disconnect tip is shown.
			Method method = wifiManager.getClass().getMethod("getWifiApState");
			int state = (Integer) method.invoke(wifiManager);
			Logger.i("wifi state:  " + state);
			return state;
		} catch (Exception e) {
			Logger.i("Cannot get WiFi AP state" + e);
			return 4;
		}
	}
}
