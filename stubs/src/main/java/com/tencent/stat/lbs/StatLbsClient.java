/*
 * Stand-in for the LBS SDK's StatLbsClient (an outside location service that can't be had):
 * the members LocationHandler calls; each work step only logs what it was given.
 */
package com.tencent.stat.lbs;

import android.util.Log;

public class StatLbsClient {
	public static final Logger logger = new Logger();

	public static class Logger {
		public void d(Object msg) {
			Log.d("StatLbs", String.valueOf(msg));
		}

		public void w(Throwable e) {
			Log.w("StatLbs", e);
		}
	}

	void clear(StatLbsClearOption option) {
		logger.d("clear " + option);
	}

	void request(StatLbsRequestOption option) {
		logger.d("request " + option);
	}

	public void register(StatUser user, StatLbsRegisterOption option) {
		logger.d("register " + user + " " + option);
	}

	public void processPendingWork() {
		logger.d("pending work");
	}

	public void processScheduledWork() {
		logger.d("scheduled work");
	}
}
