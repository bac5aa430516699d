/*
 * Stand-in for the outside player SDK's activity base (com.rockitv.android.BasePlayerActivity):
 * the members the online player calls. startParse resolves a web page URL by fetching the page
 * and taking its media links (m3u8/mp4; one per definition, in page order), plus the intro and
 * end marks ("stime"/"etime" in seconds) the page gives; the result comes back on the main thread.
 */
package com.rockitv.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BasePlayerActivity extends Activity {
	private static final String[] DEFINITIONS = { "sd", "hd", "720p", "fhd" };
	private static final Pattern MEDIA_LINK = Pattern.compile("[^\\s\"'<>()]+\\.(?:m3u8|mp4)(?:\\?[^\\s\"'<>()]*)?");
	private static final Pattern MARK = Pattern.compile("\\b([se]time)\\W{0,3}(\\d+)");

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private int mStime;
	private int mEtime;

	protected abstract void onVideoParseOk(String oriUrl, String playUrl, String nowDefinition, String definitions);

	protected abstract void onVideoParseFail(String oriUrl);

	protected abstract void onVideoSeekTo(int msec);

	protected abstract void onVideoPageChange(String url);

	/** def is 10 + the definition index (9 when none is chosen, which takes the first). */
	protected void startParse(final String webUrl, final int def) {
		new Thread() {
			@Override
			public void run() {
				List<String> links = new ArrayList<String>();
				int[] marks = new int[2];
				try {
					String page = fetch(webUrl);
					Matcher m = MEDIA_LINK.matcher(page);
					while (m.find() && links.size() < DEFINITIONS.length) {
						links.add(new URL(new URL(webUrl), m.group()).toString());
					}
					Matcher mark = MARK.matcher(page);
					while (mark.find()) {
						marks[mark.group(1).equals("stime") ? 0 : 1] = Integer.parseInt(mark.group(2));
					}
				} catch (Exception e) {
					links.clear();
				}
				post(webUrl, links, Math.max(0, Math.min(def - 10, links.size() - 1)), marks);
			}
		}.start();
	}

	private void post(final String webUrl, final List<String> links, final int index, final int[] marks) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mStime = marks[0];
				mEtime = marks[1];
				if (links.isEmpty()) {
					onVideoParseFail(webUrl);
					return;
				}
				StringBuilder defs = new StringBuilder();
				for (int i = 0; i < links.size(); i++) {
					defs.append(i == 0 ? "" : ",").append(DEFINITIONS[i]);
				}
				onVideoParseOk(webUrl, links.get(index), DEFINITIONS[index], defs.toString());
			}
		});
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** The SDK seeks the stream it resolved; here the player seeks directly. */
	protected void startSeekTo(int msec, int rebuild, boolean forward) {
		onVideoSeekTo(msec);
	}

	/** The intro mark of the last parse, in seconds (0 when the page gave none). */
	protected int getStime() {
		return mStime;
	}

	/** The end mark of the last parse, in seconds (0 when the page gave none). */
	protected int getETime() {
		return mEtime;
	}
}
