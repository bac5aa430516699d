/*
 * Holds process-wide static lookup tables: two for media connections, two for multi connections
 * and one mapping strings to integers. The getters hand back the live HashMaps themselves, so a
 * change made through one is seen by every other caller. The save methods replace any earlier
 * value stored under the same key.
 */
package com.ixravik.data;

import com.ixravik.apkbutler.ApkConnectInfo;
import com.ixravik.media.MediaConnectInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理客户端的IP列表 
 */
public class ConnectAssist {
	static private Map<String, MediaConnectInfo> mMapMediaIp = new HashMap<String, MediaConnectInfo>();
	/**
	 * No method here keeps this map in step with mMapMediaIp; any pairing between them is up to
	 * callers, and the same holds for the two multi maps.
	 */
	static private Map<Integer, String> mMapMediaId = new HashMap<Integer, String>();
	static private Map<String, ApkConnectInfo> mMapMultiIp = new HashMap<String, ApkConnectInfo>();
	static private Map<Integer, String> mMapMultiId = new HashMap<Integer, String>();
	static private Map<String, Integer> mMapPagId = new HashMap<String, Integer>();

	public static Map<String, MediaConnectInfo> getMapMediaIp() {
		return mMapMediaIp;
	}

	public static Map<Integer, String> getMapMediaId() {
		return mMapMediaId;
	}

	public static void saveMediaIp(String Key, MediaConnectInfo Value) {
		mMapMediaIp.put(Key, Value);
	}

	public static void saveMediaId(Integer Key, String Value) {
		mMapMediaId.put(Key, Value);
	}

	public static Map<String, ApkConnectInfo> getMapMultiIp() {
		return mMapMultiIp;
	}

	public static Map<Integer, String> getMapMultiId() {
		return mMapMultiId;
	}

	public static void saveMultiIp(String Key, ApkConnectInfo Value) {
		mMapMultiIp.put(Key, Value);
	}

	public static void saveMultiId(Integer Key, String Value) {
		mMapMultiId.put(Key, Value);
	}

	public static Map<String, Integer> getMapPagId() {
		return mMapPagId;
	}

	public static void saveMapPagId(String Key, Integer Value) {
		mMapPagId.put(Key, Value);
	}

}
