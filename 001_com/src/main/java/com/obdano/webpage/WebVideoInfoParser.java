/*
 * Creates one shared instance lazily with double-checked locking on the class; the volatile field
 * lets other threads see the finished instance. Once created, later create calls ignore their
 * context.
 */
package com.obdano.webpage;

import android.content.Context;

/**
 * 类说明: 网页视频信息解析器的单例
 * 
 */
public class WebVideoInfoParser {
	private static final String TAG = "kkzwl";
	private Context mContext;
	private static volatile WebVideoInfoParser mWebiParser;
	
	private WebVideoInfoParser(Context context) {
		mContext = context;
	}
	
	public static WebVideoInfoParser create(Context context) {
		if (mWebiParser == null) {
			try {
				synchronized (WebVideoInfoParser.class) {
					if (mWebiParser == null) {
						mWebiParser = new WebVideoInfoParser(context);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mWebiParser;
	}
	
	/**
	 * Returns null until create has run.
	 */
	public static WebVideoInfoParser getInstance() {
		return mWebiParser;
	}

	
	
}
