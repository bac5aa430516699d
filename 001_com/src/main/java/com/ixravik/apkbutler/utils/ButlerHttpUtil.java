package com.ixravik.apkbutler.utils;

import android.util.Log;

import com.ixravik.utils.WkdNetworkUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ButlerHttpUtil {

	/**
	 * Posts data as the request body; returns the reply body, or null on an error or a status
	 * other than 200.
	 */
	public static String httpPostData(String url, String data) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(data.getBytes("UTF-8"));
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d("wkd_apkbutler", "httpPostData code:" + conn.getResponseCode());
				return null;
			}
			return WkdNetworkUtils.readAll(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
