package com.selnolix.onlineplayer.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's log: one tag, String.format arguments, and the calling method (as many stack
 * lines as the settings ask for) after each message.
 */
public final class Logger {
	private static final String TAG = "OnlinePlayer";
	private static final Settings sSettings = new Settings();

	private Logger() {
	}

	public static Settings init() {
		return sSettings;
	}

	public static void v(String message, Object... args) {
		Log.v(TAG, format(message, args));
	}

	public static void d(String message, Object... args) {
		Log.d(TAG, format(message, args));
	}

	public static void i(String message, Object... args) {
		Log.i(TAG, format(message, args));
	}

	public static void e(String message, Throwable t) {
		Log.e(TAG, format(message), t);
	}

	public static void json(String json) {
		try {
			Log.d(TAG, format(new JSONObject(json).toString(2)));
		} catch (JSONException e) {
			Log.e(TAG, format("Invalid json: " + json));
		}
	}

	private static String format(String message, Object... args) {
		StringBuilder sb = new StringBuilder(args.length == 0 ? message : String.format(message, args));
		StackTraceElement[] trace = new Throwable().getStackTrace();
		for (int i = 2; i < trace.length && i < 2 + sSettings.methodCount; i++) {
			sb.append(" (").append(trace[i].getFileName()).append(':').append(trace[i].getLineNumber()).append(')');
		}
		return sb.toString();
	}

	public static final class Settings {
		private int methodCount = 2;

		public Settings setMethodCount(int methodCount) {
			this.methodCount = methodCount;
			return this;
		}
	}
}
