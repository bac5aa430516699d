/*
 * Sends codes 0 to 4 to a LocationHandler on the main looper, runs them, and checks from the
 * "StatLbs" log that the client calls arrive in order and that one entry carries a throwable.
 */
package com.tencent.stat.lbs;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationHandlerTest {

	@Test
	public void eachCodeReachesItsClientCallAndARegisterWithoutUserGoesOn() throws Exception {
		LocationHandler handler = new LocationHandler(new StatLbsClient(), Looper.getMainLooper());
		StatUser user = new StatUser();
		JSONObject register = new JSONObject().put("user", user);
		handler.obtainMessage(0, new StatLbsClearOption()).sendToTarget();
		// A register object with no "user"; the expected list still holds just one register.
		handler.obtainMessage(1, new JSONObject()).sendToTarget();
		handler.obtainMessage(1, register).sendToTarget();
		handler.obtainMessage(2, new StatLbsRequestOption()).sendToTarget();
		handler.obtainMessage(3).sendToTarget();
		handler.obtainMessage(4).sendToTarget();
		// Runs the queued messages so their log entries exist before they are read.
		ShadowLooper.idleMainLooper();

		List<String> calls = new ArrayList<String>();
		boolean warned = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatLbs")) {
			if (item.throwable != null) {
				warned = true;
			} else if (!item.msg.startsWith("LocationHandler")) {
				// Keeps only the first word, so "pending work" becomes "pending" and "scheduled
				// work" becomes "scheduled".
				calls.add(item.msg.split(" ")[0]);
			}
		}
		assertEquals(true, warned);
		assertEquals("[clear, register, request, pending, scheduled]", calls.toString());
	}
}
