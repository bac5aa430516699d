package com.selnolix.onlineplayer.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** The box's network state and its own address on Wi-Fi or on the wired port. */
public class NetInfoAssist {
	private final WifiManager mWifiManager;
	private final ConnectivityManager mConnectivityManager;

	public NetInfoAssist(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean wifiIsOpened() {
		return mWifiManager.isWifiEnabled();
	}

	public boolean wifiConnectedSucceed() {
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public String getWifiIpAddress() {
		int ip = mWifiManager.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	public boolean wiredDisabled() {
		NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		return info == null || !info.isConnected();
	}

	/** True when the box itself is a Wi-Fi hotspot. */
	public boolean isApWifi() {
		try {
			return (Boolean) mWifiManager.getClass().getMethod("isWifiApEnabled").invoke(mWifiManager);
		} catch (Exception e) {
			return false;
		}
	}

	/** The first address of a wired ("eth") port, IPv4 only when asked; "" when there is none. */
	public String getWiredIPAddress(boolean ipv4) {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (intf.getName().startsWith("eth")) {
					for (InetAddress address : Collections.list(intf.getInetAddresses())) {
						if (!address.isLoopbackAddress() && (!ipv4 || address instanceof Inet4Address)) {
							return address.getHostAddress();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
