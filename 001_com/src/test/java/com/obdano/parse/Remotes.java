package com.obdano.parse;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

import standin.VendorDaemon;

/** Test helper: a RemoteClient that chooses afresh, as at the app's start, and key sending with retries. */
public class Remotes {

	public static RemoteClient choose() throws Exception {
		clear(RemoteClient.class, "sRemoteClient");
		RemoteClient.getInstance().init(RuntimeEnvironment.getApplication());
		return RemoteClient.getInstance();
	}

	/** Drops a singleton, which would keep an earlier test's Context. */
	public static void clear(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Repeats send until the daemon prints a line containing expect (a client may drop keys until its handshake is done). */
	public static String sendUntil(VendorDaemon daemon, String expect, Runnable send) throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			send.run();
			String line = daemon.await(expect, 500);
			if (line != null) {
				return line;
			}
		}
		return null;
	}
}
