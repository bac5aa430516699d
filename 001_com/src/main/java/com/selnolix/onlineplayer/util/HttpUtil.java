package com.selnolix.onlineplayer.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;

/** The player's plain HTTP calls; each gives null when the request fails. */
public class HttpUtil {
	private static final int TIMEOUT = 10000;

	/** The Date header of the reply to a GET of url. */
	public static Date httpGetData(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.getResponseCode();
			long date = conn.getDate();
			return date == 0 ? null : new Date(date);
		} catch (Exception e) {
			Logger.e("httpGetData " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** POSTs the form body to url and gives the reply body. */
	public static String httpPostHistory(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					reply.write(buf, 0, n);
				}
				return reply.toString("UTF-8");
			}
		} catch (Exception e) {
			Logger.e("httpPostHistory " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}
}
