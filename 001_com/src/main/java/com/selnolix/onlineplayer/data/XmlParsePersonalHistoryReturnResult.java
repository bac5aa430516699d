package com.selnolix.onlineplayer.data;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * The history server's reply: &lt;cmd&gt; names the request and &lt;errorno&gt; is "0" when it
 * was taken.
 */
public class XmlParsePersonalHistoryReturnResult {
	private String mCmd;
	private String mErrorno;
	private boolean mSuccessful;

	public void parse(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				if ("cmd".equals(parser.getName())) {
					mCmd = parser.nextText();
				} else if ("errorno".equals(parser.getName())) {
					mErrorno = parser.nextText();
				}
			}
		}
		mSuccessful = "0".equals(mErrorno);
	}

	public boolean isSuccessful() {
		return mSuccessful;
	}

	public void setSuccessful(boolean successful) {
		mSuccessful = successful;
	}

	public String getCmd() {
		return mCmd;
	}

	public String getErrorno() {
		return mErrorno;
	}
}
