/*
 * Sends device model, product, Android release and app version to a client as one slash-joined
 * string, trailing slash included, under command 0x4204; each getter also logs an analytics event.
 */
package com.ixravik.commontools;

import com.obdano.multiscreen.tv.WkdApplication;
import com.ixravik.data.WkdDeviceInfo;
import com.ixravik.sendpacket.MultipleSendThread;

public class DeviceAssist {

	// 包括以下内容，"model/platform/release/softVer/"
	public void sendDeviceInfo(int connectId) {
		StringBuilder sb = new StringBuilder();
		sb.append(WkdDeviceInfo.getDeviceModel()).append("/");
		sb.append(WkdDeviceInfo.getDevicePlatformName()).append("/");
		sb.append(WkdDeviceInfo.getDeviceVersion()).append("/");
		sb.append(WkdDeviceInfo.getSoftVersionName(WkdApplication.sWkdContext)).append("/");
		MultipleSendThread.getInstance().sendDeviceInfoToMobile(connectId,
				0x4204, sb.toString());

	}
}
