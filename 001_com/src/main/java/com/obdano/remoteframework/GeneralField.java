/*
 * Shared integer codes: tags 300 to 304 name the event type at the head of InputDevWirter's queued
 * strings, and the IR_ values are the key codes SkyworthProtocol maps to names.
 */
package com.obdano.remoteframework;

public class GeneralField {
	public static final int IRTYPE = 300;
	public static final int MOUSETYPE = 301;
	public static final int TOUCHTYPE = 302;
	public static final int KEYBOARDTYPE = 303;
	public static final int SENSORTYPE = 304;
	/**
	 * IR_DELETE (14) is treated apart: appendKeyboardData broadcasts it at once instead of
	 * queueing text.
	 */
	public static final int IR_POWER = 116;
	public static final int IR_LEFT = 105;
	public static final int IR_RIGHT = 106;
	public static final int IR_UP = 103;
	public static final int IR_DOWN = 108;
	public static final int IR_OK = 28;
	public static final int IR_VOL_UP = 115;
	public static final int IR_VOL_DOWN = 114;
	public static final int IR_MENU = 139;
	public static final int IR_BACK = 158;
	public static final int IR_HOME_102 = 102;
	public static final int IR_HOME_8294 = 8294;
	public static final int IR_SIGNAL = 471;
	public static final int IR_DELETE = 14;
	public static final String TYPE_IR = "IR";
	public static final String TYPE_MOUSE = "MOUSE";
}
