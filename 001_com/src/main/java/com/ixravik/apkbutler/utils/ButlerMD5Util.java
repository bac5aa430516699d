package com.ixravik.apkbutler.utils;

import java.security.MessageDigest;

public class ButlerMD5Util {

	/**
	 * 32 lower-case hex characters of the MD5 of the UTF-8 bytes, or "" on failure.
	 */
	public static String MD5Encode(String origin) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes("UTF-8"));
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
