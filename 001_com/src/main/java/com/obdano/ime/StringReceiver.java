package com.obdano.ime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.inputmethod.InputConnection;

/**
 * Receives the phone's text that InputDevWirter broadcasts to the input method: "type" 0 commits
 * "result" at the cursor, "type" 1 (the delete key) removes one character before it.
 */
public class StringReceiver extends BroadcastReceiver {

	private IMEService mService;
	private Handler mHandler;	// the service passes none

	public StringReceiver(IMEService service, Handler handler) {
		mService = service;
		mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int type = intent.getIntExtra("type", -1);
		String result = intent.getStringExtra("result");
		Log.d("wkd_remote_imeservice", "StringReceiver type:" + type + " result:" + result);
		if (type == 0 && result != null) {
			mService.onText(result);
		} else if (type == 1) {
			InputConnection inputConnection = mService.getCurrentInputConnection();
			if (inputConnection != null) {
				inputConnection.deleteSurroundingText(1, 0);
			}
		}
	}
}
