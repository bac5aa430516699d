package com.selnolix.mediaSharePlayer.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.selnolix.mediaSharePlayer.R;

/**
 * 播放期间监视网络：断网时提示用户；uninit() 注销监听
 */
public class NetWorkMonitor {
	private static final String TAG = "NetWorkMonitor";
	private final Context mContext;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				Log.d(TAG, "network lost");
				Toast.makeText(context, R.string.mp_network_lost, Toast.LENGTH_SHORT).show();
			}
		}
	};

	public NetWorkMonitor(Context context) {
		mContext = context;
		mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void uninit() {
		mContext.unregisterReceiver(mReceiver);
	}
}
