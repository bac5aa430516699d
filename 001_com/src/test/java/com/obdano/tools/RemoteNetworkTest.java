/*
 * Exercises RemoteNetwork and the two ExecuteCommand classes against the real host. The tests
 * cover port checks on a local IPv4 and an IPv6 address, and the Wi-Fi check when Robolectric
 * reports no Wi-Fi network. They also cover reading commands whose output is long, and open
 * descriptors after repeated multicast sends.
 */
package com.obdano.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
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
		// Port 0 makes the system pick a free port. Once try-with-resources closes the socket, the
		// same port must be reported as free.
		try (ServerSocket held = new ServerSocket(0, 5, host)) {
			port = held.getLocalPort();
			assertTrue(net.checkPortIsUsing(ctx, port));
		}
		assertFalse(net.checkPortIsUsing(ctx, port));

		// an IPv6 local address is checked as well
		final InetAddress v6 = InetAddress.getByName("::1");
		// The anonymous subclass makes the port check use ::1 in place of the device's address, so
		// the IPv6 path is taken.
		RemoteNetwork net6 = new RemoteNetwork() {
			public InetAddress getLocalIpAddr(Context cnt) {
				return v6;
			}
		};
		try (ServerSocket held = new ServerSocket(0, 5, v6)) {
			port = held.getLocalPort();
			assertTrue(net6.checkPortIsUsing(ctx, port));
		}
		assertFalse(net6.checkPortIsUsing(ctx, port));
	}

	@Test
	public void aDeviceWithoutWifiIsNotOnWifi() {
		Context ctx = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertFalse(RemoteNetwork.getInstance().isWifiOpen(ctx));
	}

	@Test(timeout = 60000)
	public void commandsWithLongOutputEnd() {
		// Each command prints 100000 lines, the first to stderr, and both runners must return a
		// list of exactly 100000 entries. The 60 s timeout fails a run that never ends.
		String[] cmds = { "seq 1 100000 >&2", "seq 1 100000" };
		assertEquals(100000, ExecuteCommand.execute(cmds).size());
		assertEquals(100000, com.ixravik.utils.ExecuteCommand.execute(cmds).size());
	}

	@Test
	public void multicastSendsLeaveNoSocketOpen() throws Exception {
		UdpSocket udp = new UdpSocket(0, null);
		// Counts this process's open descriptors through /proc/self/fd, so the test needs a Linux
		// host. Fifty sends may add fewer than 20 descriptors.
		int before = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++)
			udp.sendMulticast(new byte[] { 1 });
		assertTrue(new File("/proc/self/fd").list().length - before < 20);
		udp.stopListen();
	}
}
