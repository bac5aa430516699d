package com.obdano.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteNetworkTest {

	@Test
	public void portInUseIsSeenOnTheLocalAddress() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		RemoteNetwork net = RemoteNetwork.getInstance();
		InetAddress local = net.getLocalIpAddr(ctx);
		InetAddress host = local != null ? local : InetAddress.getByName("127.0.0.1");
		int port;
		try (ServerSocket held = new ServerSocket(0, 5, host)) {
			port = held.getLocalPort();
			assertTrue(net.checkPortIsUsing(ctx, port));
		}
		assertFalse(net.checkPortIsUsing(ctx, port));
	}
}
