/*
 * Stand-in for the analytics SDK's StatService (an outside service that can't be had):
 * the members the app calls, each only logging the event.
 */
package com.tencent.stat;

import java.util.Arrays;
import java.util.Properties;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	public static void trackCustomEvent(Context ctx, String event, String... args) {
		Log.d(TAG, event + " " + Arrays.toString(args));
	}

	public static void trackCustomKVEvent(Context ctx, String event, Properties prop) {
		Log.d(TAG, event + " " + prop);
	}

	public static void trackCustomBeginKVEvent(Context ctx, String event, Properties prop) {
		Log.d(TAG, "begin " + event + " " + prop);
	}

	public static void trackCustomEndKVEvent(Context ctx, String event, Properties prop) {
		Log.d(TAG, "end " + event + " " + prop);
	}

	public static void reportException(Context ctx, Throwable e) {
		Log.w(TAG, "exception", e);
	}

	public static void onResume(Context ctx) {
		Log.d(TAG, "resume " + ctx);
	}

	public static void onPause(Context ctx) {
		Log.d(TAG, "pause " + ctx);
	}
}
