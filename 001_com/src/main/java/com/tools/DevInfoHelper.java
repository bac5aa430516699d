package com.tools;

import java.nio.charset.Charset;

import com.ixravik.data.WkdDeviceInfo;
import com.obdano.multiscreen.tv.WkdApplication;

/**
 * This box's name as announced to phones.
 */
public class DevInfoHelper {
	private static final DevInfoHelper sInstance = new DevInfoHelper();

	public static DevInfoHelper getInstance() {
		return sInstance;
	}

	/** UTF-8 bytes of the device name */
	public byte[] getDeviceNamePacket() {
		return WkdDeviceInfo.getDeviceName(WkdApplication.sWkdContext).getBytes(Charset.forName("UTF-8"));
	}
}
