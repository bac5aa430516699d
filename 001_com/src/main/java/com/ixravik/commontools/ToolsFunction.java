/*
 * Supplies memory figures in bytes and caches total memory in a static field, which the other
 * methods fill on first use. getTotalMem reads /proc/meminfo. getAvailMem returns used memory,
 * total minus available, and the percentage is built from those two.
 */
package com.ixravik.commontools;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;

import com.obdano.multiscreen.tv.WkdApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ToolsFunction {
	/**
	 * Total memory in bytes; 0 means not yet read, so the next caller reads it.
	 */
	private static long mTotalMem = 0;

	@SuppressLint("NewApi")
	public static long getTotalMem() {
		long totalMen = 0;
		try {
			FileInputStream fis = new FileInputStream(new File("/proc/meminfo")); // 读取文件
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String totalInfo = br.readLine();// 读取meminfo第一行，系统内存大小
			StringBuffer sb = new StringBuffer();

			// Keeps only the digits of the first line, which is given in kB, e.g. "MemTotal:
			// 2048000 kB" gives 2048000 × 1024 = 2097152000 bytes.
			if (totalInfo != null) {
				for (char c : totalInfo.toCharArray()) {
					// 数字：48-57
					if (c >= 48 && c <= 57) {
						sb.append(c);
					}
				}
				mTotalMem = Long.parseLong(sb.toString()) * 1024;
				// Falls back to the ActivityManager total when the parsed figure is zero.
				if (mTotalMem == 0) {
					ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
					ActivityManager activityManager = (ActivityManager) WkdApplication.sWkdContext
							.getSystemService(Context.ACTIVITY_SERVICE);
					activityManager.getMemoryInfo(mi);
					mTotalMem = mi.totalMem;
				}
				return mTotalMem;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached with 0 when the file has no first line or reading or parsing throws.
		return totalMen;
	}

	public static long getAvailMem() {
		ActivityManager am = (ActivityManager) WkdApplication.sWkdContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(outInfo);
		long availMem = outInfo.availMem;
		if (mTotalMem == 0) {
			mTotalMem = getTotalMem();
		}
		return mTotalMem - availMem;
	}

	public static long getUsedMen() {
		if (mTotalMem == 0) {
			mTotalMem = getTotalMem();
		}
		// getAvailMem already returns the used bytes
		return getAvailMem();
	}

	public static int getUsedMenPencent() {
		if (mTotalMem == 0) {
			mTotalMem = getTotalMem();
		}
		// Float ratio truncated by the int cast, e.g. 1.5 GiB used of 2 GiB gives 75.
		return (int) (((float) getAvailMem() / (float) mTotalMem) * 100);
	}
}
