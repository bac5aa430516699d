/*
 * Stand-in for the analytics SDK's MobclickAgent (an outside service that can't be had):
 * the members the app calls, each only logging the event.
 */
package com.umeng.analytics;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context ctx) {
		Log.d(TAG, "resume " + ctx);
	}

	public static void onPause(Context ctx) {
		Log.d(TAG, "pause " + ctx);
	}

	public static void onEvent(Context ctx, String event) {
		Log.d(TAG, event);
	}

	public static void onEvent(Context ctx, String event, Map<String, String> map) {
		Log.d(TAG, event + " " + map);
	}
}
