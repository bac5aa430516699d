/*
 * Checks that a freshly chosen RemoteClient with no vendor daemon running uses remote way 4 and an
 * InputMethodClient. Setup holds the vendor port lock only; teardown drops the input-method
 * singleton and then frees the lock.
 */
package com.obdano.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdano.ime.InputMethodClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteClientTest {

	@Before
	public void hold() throws Exception {
		Remotes.start(null);
	}

	@After
	public void release() throws Exception {
		Remotes.clear(InputMethodClient.class, "sInputMethodClient");
		Remotes.release(null);
	}

	@Test
	public void withNoDaemonKeysGoThroughTheInputMethod() throws Exception {
		RemoteClient remote = Remotes.choose();
		assertEquals(4, remote.getCurRemoteWay());
		assertTrue(remote.getRemoteClient() instanceof InputMethodClient);
	}
}
