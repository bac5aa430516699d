package com.tools;

/**
 * Protocol version and device type this box announces in its device packet.
 */
public class AndroidSystemUtils {
	public static short getCurProtocolVersion() {
		return 3;
	}

	public static short getCurDevType() {
		return 0x02ff;
	}
}
