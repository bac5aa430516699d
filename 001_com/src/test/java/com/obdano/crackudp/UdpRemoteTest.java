/*
 * Runs the same flow over the vendor UDP clients. Each test starts a local daemon through Remotes
 * and checks which client class and remote way were chosen. It then waits for the handshake, keys,
 * heartbeats or mouse lines the daemon reports. The client field holds whatever was chosen, so
 * stop can end it the way its class needs.
 */
package com.obdano.crackudp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obdano.parse.RemoteClient;
import com.obdano.parse.Remotes;
import com.obdano.tools.ProtocolVerify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.VendorDaemon;

/** Phone keys and mouse through RemoteMsgHandler and RemoteClient to the vendor UDP daemons (stand-ins on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class UdpRemoteTest {
	private VendorDaemon daemon;
	/**
	 * Kept as Object because the chosen clients share no type here; stop branches on the class to
	 * shut each one down.
	 */
	private Object client;

	@Before
	public void hold() throws Exception {
		Remotes.start(null);
	}

	@After
	public void stop() throws Exception {
		// Any other class, or null, is left running as is before the daemon is released.
		if (client instanceof CrackUdpClient) {
			((CrackUdpClient) client).setCanRun(false);
			((CrackUdpClient) client).join(5000);
		} else if (client instanceof LetvClient) {
			((LetvClient) client).closeInstance();
		}
		Remotes.release(daemon);
	}

	/**
	 * Stores the client before the checks, so stop can still end it when an assertion fails.
	 */
	private void choose(String vendor, Class<?> expected) throws Exception {
		daemon = Remotes.start(vendor);
		RemoteClient remote = Remotes.choose();
		client = remote.getRemoteClient();
		assertEquals(expected, client.getClass());
		assertEquals(1, remote.getCurRemoteWay());
	}

	@Test
	public void hisenseHandshakeThenKeyThreeAndHeartbeatsEachSecond() throws Exception {
		ShadowBuild.setBrand("Hisense");
		choose("hisense", HisenseClient.class);
		// The handshake must arrive before any key is tried.
		assertNotNull(daemon.await("CCCREATE", 3000));
		assertNotNull(Remotes.phoneKeyUntil(daemon, "key KEY_3", 3));
		// After the first heartbeat within 6 s, the next one must follow within 1.5 s, which
		// bounds the interval.
		assertNotNull(daemon.await("heartbeat", 6000));
		assertNotNull(daemon.await("heartbeat", 1500));
	}

	@Test
	public void skyworthProbeChoiceKeyAndMouse() throws Exception {
		// The probe flag is false beforehand, and choosing the client is expected to turn it true.
		assertFalse(ProtocolVerify.getInstance().skyworthRequest());
		choose("skyworth", SkyworthClient.class);
		assertTrue(ProtocolVerify.getInstance().skyworthRequest());
		assertNotNull(Remotes.phoneKeyUntil(daemon, "SKY_KEY_UP", 103));
		Remotes.phone(4100, 0, "{\"motion\":1,\"x\":5,\"y\":-3,\"z\":0}");
		assertNotNull(daemon.await("SKY_COMMAND_INPUT_MOVE", 2000));
	}

	@Test
	public void skyworthResendsItsRequestUntilTheDaemonAnswers() throws Exception {
		// The client starts with no daemon listening and the daemon starts 500 ms later; its first
		// line within 7 s must be connect, so the request has to be sent again after the daemon is
		// up.
		client = SkyworthClient.create(RuntimeEnvironment.getApplication());
		Thread.sleep(500);
		daemon = Remotes.start("skyworth");
		assertEquals("connect", daemon.await("", 7000));
		new SkyworthClient(RuntimeEnvironment.getApplication()).setCanRun(false);
	}

	@Test
	public void letvKeyAndMouse() throws Exception {
		ShadowBuild.setBrand("Letv");
		choose("letv", LetvClient.class);
		// Command 4099 with key 103 is expected to arrive as a JSON control action.
		Remotes.phone(4099, 103, null);
		assertNotNull(daemon.await("{\"CONTROL_ACTION\":\"up\"}", 2000));
		Remotes.phone(4100, 0, "{\"motion\":1,\"x\":5,\"y\":-3,\"z\":0}");
		// Only the x field of the motion is matched.
		assertNotNull(daemon.await("\"XPosition\":5", 2000));
	}
}
