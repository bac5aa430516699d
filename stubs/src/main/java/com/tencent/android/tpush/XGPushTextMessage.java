/*
 * Stand-in for the push SDK's XGPushTextMessage (an outside push service that can't be had):
 * a pushed text message.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {
	private final String mTitle;
	private final String mContent;
	private final String mCustomContent;

	public XGPushTextMessage(String title, String content, String customContent) {
		mTitle = title;
		mContent = content;
		mCustomContent = customContent;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContent() {
		return mContent;
	}

	public String getCustomContent() {
		return mCustomContent;
	}
}
