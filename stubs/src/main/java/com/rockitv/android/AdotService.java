/*
 * Stand-in for the outside player SDK's background service (com.rockitv.android.AdotService):
 * the player starts it by class and finds it by name among the running services; it does no work.
 */
package com.rockitv.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AdotService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
