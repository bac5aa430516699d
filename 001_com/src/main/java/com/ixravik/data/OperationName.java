/*
 * Shared constants: two shared-preference keys and integer codes for adaptation methods, remote
 * control, TV info, media playback, TV-assistant, utility and IR key requests.
 */
package com.ixravik.data;

public class OperationName {
	// shared perference
	public static final String SHARED_WKD_FIRST = "Shared_Wkd_First";
	public static final String SHARED_OLD_VERSION = "old_version_name";
	
	// 适配标志
	public static final int WAY_NOFIT = -1;
	public static final int WAY_PROTOCOL = 0;
	public static final int WAY_EXECU = 1;
	public static final int WAY_INPUT = 2;
	public static final int WAY_ADB = 3;
	public static final int WAY_OTHER = 4;
	public static final int WAY_MODEL = 5;

	// 遥控
	public static final int CONTROL_IR = 1;
	public static final int CONTROL_MOUSE = 2;
	public static final int CONTROL_GET_VOLUME = 3;
	public static final int CONTROL_SET_VOLUME = 4;
	
	// tv info
	public static final int INFO_SYSTEM_TV = 31;
	public static final int INFO_UPGRADE_TV = 32;

	// 视频播放
	public static final int MEDIA_START_PLAYER = 11;
	public static final int MEDIA_STOP_PLAYER = 12;
	public static final int MEDIA_SEEKTO_PLAYER = 13;
	public static final int MEDIA_EXIT_PLAYER = 14;
	public static final int MEDIA_PAUSE_PLAYER = 15;
	public static final int MEDIA_RESUME_PLAYER = 16;
	public static final int MEDIA_REQ_STATE = 17;
	public static final int MEDIA_LEFT_IMG = 18;
	public static final int MEDIA_RIGHT_IMG = 19;
	public static final int MEDIA_FORWARD = 20;
	public static final int MEDIA_BACKWARD = 21;
	public static final int MEDIA_NEED_PROGRESS = 22;
	public static final int MEDIA_NONEED_PROGRESS = 23;

	// 电视助手
	public static final int APK_SEND_XML = 0x29;
	public static final int APK_DOWN_INSTALL = 0x2A;
	public static final int APK_UNINSTALL_LAUNCH = 0x2B;
	public static final int APK_DEVICE_INFO = 0x2C;
	public static final int APK_STOP_DOWN = 0x2D;
	public static final int APK_NEED_PROGRESS = 0x2E;
	public static final int APK_NONEED_PROGRESS = 0x2F;

	// wkd utility
	public static final int UTILITY_SYS_INFO = 0x33;
	public static final int UTILITY_ACCELERATE = 0x34;

	// IR
	public static final int IR_UP = 103;
	public static final int IR_DOWN = 108;
	public static final int IR_LEFT = 105;
	public static final int IR_RIGHT = 106;
	public static final int IR_OK = 28;
	public static final int IR_BACK = 158;
	public static final int IR_VOL_UP = 115;
	public static final int IR_VOL_DOWN = 114;
	public static final int IR_MENU = 139;
	/**
	 * Two distinct values carry the home name.
	 */
	public static final int IR_HOME_102 = 102;
	public static final int IR_HOME_8294 = 8294;
	public static final int IR_SIGNAL = 471;
	public static final int IR_POWER = 116;
	public static final int IR_DELETE = 14;

}
