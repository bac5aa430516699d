/*
 * Posts a history string taken from a start intent to a watch-history endpoint, then logs whether
 * the XML reply reports success. onStartCommand reads the "history" extra and passes it to
 * reportHistory. That method cancels an upload that is still running before it starts a new
 * AsyncTask. The task posts in the background, and judgeReturn then parses the reply on the main
 * thread and stops the service.
 */
package com.selnolix.onlineplayer.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.selnolix.onlineplayer.data.XmlParsePersonalHistoryReturnResult;
import com.selnolix.onlineplayer.util.HttpUtil;
import com.selnolix.onlineplayer.util.Logger;

import java.io.ByteArrayInputStream;

public class PersonalHistoryService extends Service {

	private reportHistoryTask mReportHistoryTask;
	private String mTestServerUrl = "http://test.onlineplayer.example/KKINTEF/KKMOBILE/minitv/addwatchhistory?";
	/**
	 * This is the URL the task posts to; setting the system property wkd.online.history.url
	 * replaces the built-in endpoint.
	 */
	private String mOfficialServerUrl = System.getProperty("wkd.online.history.url", "http://api.onlineplayer.example/KKINTEF/KKMOBILE/minitv/addwatchhistory?");

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// If the extra is missing this is null, and it is still passed on and posted.
			String history = intent.getStringExtra("history");
			reportHistory(history);
		}
		// START_REDELIVER_INTENT makes the system restart the service with the same intent if it
		// is killed before stopSelf runs, so the history is posted again.
		return START_REDELIVER_INTENT;
	}

	private void reportHistory(String history) {
		cancelReportHistory();
		mReportHistoryTask = new reportHistoryTask();
		mReportHistoryTask.execute(new String[] { history });
	}

	private void cancelReportHistory() {
		// Only a task in the RUNNING state is cancelled; a pending or finished task is left alone,
		// and the field is overwritten in every case.
		if (mReportHistoryTask != null
				&& (mReportHistoryTask.getStatus() == AsyncTask.Status.RUNNING)) {
			mReportHistoryTask.cancel(true);
		}
	}

	class reportHistoryTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			Logger.v("personal history:" + params[0]);
			return HttpUtil
					.httpPostHistory(mOfficialServerUrl, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			judgeReturn(result);
		}

	}

	private void judgeReturn(String result) {
		// The loop makes at most two passes over the same reply. Success breaks out at once, the
		// failure details are logged only on the second pass (i == 1), and a null or empty reply
		// skips both passes.
		for (int i = 2; i > 0; i--) {
			if (!TextUtils.isEmpty(result)) {
				XmlParsePersonalHistoryReturnResult xmlParse = new XmlParsePersonalHistoryReturnResult();
				try {
					xmlParse.parse(new ByteArrayInputStream(result.getBytes()));
				} catch (Exception e) {
					// Any exception thrown while parsing counts as an unsuccessful reply.
					xmlParse.setSuccessful(false);
					e.printStackTrace();
				}
				if (xmlParse.isSuccessful()) {
					Logger.v("report personal history successed");
					break;
				} else {
					if (i == 1) {
						Logger.v("report personal history fail:"
								+ xmlParse.getCmd() + "  error number：" + xmlParse.getErrorno());
					}
					continue;
				}

			}
		}
		// Reached on every outcome, including an empty reply; stopSelf() without a start id stops
		// the service even if later start requests are queued.
		stopSelf();
	}

}
