package com.obdano.ime;

/**
 * Debug switch of the input method service; debug logging is off.
 */
public class DebugSettings {

	private static final DebugSettings sDebugSettings = new DebugSettings();

	public static DebugSettings getInstance() {
		return sDebugSettings;
	}

	public boolean needDebug() {
		return false;
	}
}
