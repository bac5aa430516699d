package com.obdano.ime.util;

import android.view.InputDevice;
import android.view.KeyEvent;

/**
 * Helpers of the keyboard's key handling.
 */
public class IMETools {

	/**
	 * The kind of device a key came from, in the low bit: 0 a full keyboard, whose digit keys type
	 * digits; 1 a keypad or remote, whose digit keys are multi-tap keys. No event counts as 0.
	 */
	public static int getDeviceId(KeyEvent event) {
		if (event == null)
			return 0;
		InputDevice device = event.getDevice();
		if (device != null && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC)
			return 0;
		return 1;
	}

	/** The key that switches between Chinese and English. */
	public static int getChangeKey() {
		return KeyEvent.KEYCODE_LANGUAGE_SWITCH;
	}

	/** True for text of symbols only: no letter, digit or Chinese character. */
	public static boolean isSymbol(String text) {
		if (text == null || text.length() == 0)
			return false;
		for (int i = 0; i < text.length(); i++) {
			if (Character.isLetterOrDigit(text.charAt(i)))
				return false;
		}
		return true;
	}
}
