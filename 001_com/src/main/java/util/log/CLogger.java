package util.log;

import android.util.Log;

/**
 * Logger over android.util.Log; the name given is prefixed to each tag.
 */
public class CLogger {
	private final String mName;

	private CLogger(String name) {
		mName = name;
	}

	public static CLogger getLogger(String name) {
		return new CLogger(name);
	}

	public void debug(String tag, String msg) {
		Log.d(mName + tag, String.valueOf(msg));
	}

	public void error(String tag, String msg) {
		Log.e(mName + tag, String.valueOf(msg));
	}
}
