/*
 * Starts the launcher activity with the servers switched on, waits until pairing is up, prints the
 * ports of the servers, then keeps the looper turning until the serving time runs out.
 */
package com.obdano.multiscreen.tv;

import obdano.manager.SvrMgr;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the program in Robolectric (not part of the test run): see README "Start". Serves for
 * -Dwkd.serve.seconds (default 60).
 */
@RunWith(RobolectricTestRunner.class)
public class WkdServe {

	@BeforeClass
	public static void serversOn() {
		System.setProperty("wkd.servers", "on");
		// Each URL property is set only when not already given, so a caller can point it
		// elsewhere.
		for (String url : new String[] { "wkd.upgrade.new.url", "wkd.upgrade.old.url", "wkd.butler.update.url" })
			if (System.getProperty(url) == null)
				System.setProperty(url, "http://127.0.0.1:9/none");
	}

	@Test
	public void serve() throws Exception {
		Robolectric.setupActivity(WkdMainActivity.class);
		SvrMgr mgr = WkdApplication.sWkdContext.getSvrMgr();
		// Polls every 100 ms until pairing runs and its info no longer begins with 0|, the form it
		// has before a port is reported.
		while (!mgr.getAuth().querySvrState() || mgr.getAuth().querySvrInfo().startsWith("0|"))
			Thread.sleep(100);
		System.out.println("Serving on " + mgr.getHeartBeatAndRemote().querySvrInfo().replace('|', '/')
				+ " remote (TCP/UDP), " + mgr.getMedia().querySvrInfo() + " media, "
				+ mgr.getMultiple().querySvrInfo() + " multiple, "
				+ mgr.getAuth().querySvrInfo() + " pairing, UDP " + SvrMgr.sDiscoveryPort + " discovery");
		long end = System.currentTimeMillis() + Long.getLong("wkd.serve.seconds", 60) * 1000;
		while (System.currentTimeMillis() < end) {
			// Idles the main looper every 100 ms, so posted work keeps running until the end time.
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
	}
}
