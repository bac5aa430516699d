package com.obdano.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdano.ime.InputMethodClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteClientTest {

	@Test
	public void withNoDaemonKeysGoThroughTheInputMethod() throws Exception {
		RemoteClient remote = Remotes.choose();
		assertEquals(4, remote.getCurRemoteWay());
		assertTrue(remote.getRemoteClient() instanceof InputMethodClient);
		Remotes.clear(InputMethodClient.class, "sInputMethodClient");
	}
}
