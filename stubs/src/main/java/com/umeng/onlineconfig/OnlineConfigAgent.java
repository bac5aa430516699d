/*
 * Stand-in for the online-config SDK's OnlineConfigAgent (an outside service that can't be had):
 * no online parameters are ever received, so the config is empty.
 */
package com.umeng.onlineconfig;

import org.json.JSONObject;

import android.content.Context;

public class OnlineConfigAgent {
	private static final OnlineConfigAgent sInstance = new OnlineConfigAgent();
	private final JSONObject mParams = new JSONObject();

	public static OnlineConfigAgent getInstance() {
		return sInstance;
	}

	public void updateOnlineConfig(Context ctx) {
	}

	public JSONObject getConfigParamsJson(Context ctx) {
		return mParams;
	}
}
