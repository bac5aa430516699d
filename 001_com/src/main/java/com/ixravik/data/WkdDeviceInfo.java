/*
 * Gathers identity details of this device and app, and reports most of them to Tencent's
 * statistics service as they are read. getDeviceName builds a short name from the model and the
 * last four MAC characters. The model, product, release and version getters each send one
 * key-value event per call through tencentKVEvent. The HTTP server port is a fixed 11601.
 */
package com.ixravik.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.obdano.multiscreen.tv.WkdApplication;
import com.ixravik.utils.WkdNetworkUtils;
import com.tencent.stat.StatService;

import java.net.ServerSocket;
import java.util.Properties;

public class WkdDeviceInfo {

	private final static int DEFAULT_HTTP_SERVER_PORT_MIN = 11601;
	/** HTTP服务端口 */
	private static int mHttpServerPort = -1;

	/** 本设备认证码 */
	private static String mAuthValue = null;

	/** 本设备名 */
	public static String getDeviceName(Context context) {
		String deviceName = "";
		String macAddress = WkdNetworkUtils.getLocalEthernetMacAddress();

		if (macAddress.equals("")) {

			macAddress = WkdNetworkUtils.getWifiMacAddr(context);
		}

		// Lower-casing makes the match case-insensitive; other models keep only the text before
		// the first space.
		if (Build.MODEL.toLowerCase().contains("selnolix")) {
			deviceName = "Selnolix_";
		} else {
			deviceName = Build.MODEL.split(" ")[0] + "_";
		}

		// With neither an Ethernet nor a Wi-Fi MAC the full model is used alone; otherwise the
		// prefix plus the last four MAC characters, e.g. model "ABC Box" and 00:11:22:33:44:55
		// give "ABC_4455".
		if (macAddress.length() == 0) {
			deviceName = Build.MODEL;
		} else {
			macAddress = macAddress.replace(":", "");
			// A MAC shorter than four characters after removing colons leaves the name ending in
			// the underscore.
			if (macAddress.length() >= 4) {
				deviceName += macAddress.substring(macAddress.length() - 4);
			}
		}

		return deviceName;
	}

	// return: model getDeviceModel
	public static String getDeviceModel() {
		String deviceModel = Build.MODEL;
		tencentKVEvent("deviceinfo", "model", deviceModel);
		return deviceModel;
	}

	// return: product getDevicePlatformName
	public static String getDevicePlatformName() {
		String devicePlarformName = Build.PRODUCT;
		// Build.PRODUCT is reported under the key "brand".
		tencentKVEvent("deviceinfo", "brand", devicePlarformName);
		return devicePlarformName;
	}

	// return: 4.4.2 getDeviceVersion
	public static String getDeviceVersion() {
		String verReleaseName = Build.VERSION.RELEASE;
		tencentKVEvent("deviceinfo", "release", verReleaseName);
		return verReleaseName;
	}

	// return: 1.0.1
	public static String getSoftVersionName(Context context) {
		String verName = "1.0.0";
		try {
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// Keeps the part before the first hyphen, e.g. "2.3.1-beta" becomes "2.3.1"; if the
			// package lookup fails, the default 1.0.0 stays.
			if (verName.contains("-")) {
				String[] strVer = verName.split("-");
				verName = strVer[0];
			}
		} catch (PackageManager.NameNotFoundException e) {
			// 保留默认版本号
		}
		tencentKVEvent("deviceinfo", "verName", verName);
		return verName;
	}

	public static String getDeviceSerialNumber(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * Returns the constant whatever context is passed.
	 */
	public synchronized static int getHttpServerPort(Context context) {
		return DEFAULT_HTTP_SERVER_PORT_MIN;
	}

	/**
	 * True when a server socket can be bound to the port and closed again; any exception is logged
	 * and yields false.
	 */
	private static boolean tryToOpenPort(int port) {
		try {
			ServerSocket svr = new ServerSocket(port);
			svr.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static void tencentKVEvent(String keyEvent, String keyPro,
			String keyValue) {
		// Null values are skipped; each call sends one event holding a single property.
		if (null != keyValue) {
			Properties prop = new Properties();
			prop.setProperty(keyPro, keyValue);
			StatService.trackCustomKVEvent(WkdApplication.sWkdContext,
					keyEvent, prop);
		}

	}
}
