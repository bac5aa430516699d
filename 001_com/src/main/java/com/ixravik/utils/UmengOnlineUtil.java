package com.ixravik.utils;

import android.content.Context;

import com.umeng.onlineconfig.OnlineConfigAgent;

import org.json.JSONObject;

public class UmengOnlineUtil {

	
	/**
	 * 从服务器更新在线参数
	 * @param context
	 */
	public static void updateOnlineConfig(Context context) {
		try {
			OnlineConfigAgent.getInstance().updateOnlineConfig(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 读取在线参数中 key 对应的布尔值
	 * @param context  上下文
	 * @param key  关键字
	 * @return  读取失败时返回 false
	 */
	public static boolean isUmengOnlineOpen(Context context, String key) {
		boolean on = false;
		try {
			JSONObject json = OnlineConfigAgent.getInstance().getConfigParamsJson(context);
			on = json.getBoolean(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return on;
	}
	
	/**
	 * 读取在线参数中 key 对应的字符串
	 * @param context  上下文
	 * @param key  关键字
	 * @return  读取失败时返回 null
	 */
	public static String getUmengOnlineValue(Context context, String key) {
		String value = null;
		try {
			JSONObject json = OnlineConfigAgent.getInstance().getConfigParamsJson(context);
			value = json.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return value;
	}

}
