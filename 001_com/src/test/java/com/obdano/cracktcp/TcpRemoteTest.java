package com.obdano.cracktcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.obdano.parse.RemoteClient;
import com.obdano.parse.Remotes;
import com.obdano.remoteframework.MainActivity;
import com.obdano.wkdremotemodule.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import standin.VendorDaemon;

/** Phone keys and mouse through RemoteMsgHandler and RemoteClient to the vendor TCP daemons (stand-ins on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class TcpRemoteTest {
	private VendorDaemon daemon;
	private RemoteClient remote;

	@Before
	public void hold() throws Exception {
		Remotes.start(null);
	}

	@After
	public void stop() throws Exception {
		try {
			ACrackTcpClient client = (ACrackTcpClient) remote.getRemoteClient();
			client.closeInstance();
			client.join(15000);
		} finally {
			Remotes.release(daemon);
		}
	}

	private ACrackTcpClient choose(String vendor, Class<?> expected) throws Exception {
		daemon = Remotes.start(vendor);
		remote = Remotes.choose();
		assertEquals(1, remote.getCurRemoteWay());
		assertEquals(expected, remote.getRemoteClient().getClass());
		return (ACrackTcpClient) remote.getRemoteClient();
	}

	private void key(int key, String expect) throws Exception {
		assertNotNull(expect, Remotes.phoneKeyUntil(daemon, expect, key));
	}

	@Test
	public void aliBoxKeysAfterHandshakeAndStaysPastReadTimeout() throws Exception {
		choose("alibox", AliBoxClient.class);
		assertNotNull(daemon.await("connect {\"client_type\":\"android\"", 3000));
		key(103, "key 19");
		Thread.sleep(11000);
		assertNotNull(daemon.await("heartbeat", 100));
		Remotes.phone(4099, 28, null);
		assertNotNull(daemon.await("key 23", 2000));
	}

	@Test
	public void lenovoSkipsUnmappedKeyAndStaysPastReadTimeout() throws Exception {
		ACrackTcpClient client = choose("lenovo", LenovoClient.class);
		((LenovoClient) client).executeIr((short) 103);
		((LenovoClient) client).executeIr((short) 471);
		assertEquals("key 19", daemon.await("", 2000));
		Thread.sleep(11000);
		assertNotNull(daemon.await("heartbeat", 100));
		Remotes.phone(4099, 28, null);
		assertNotNull(daemon.await("key 66", 2000));
	}

	@Test
	public void selnolixKeyAndMouse() throws Exception {
		ShadowBuild.setModel("Selnolix LED55");
		choose("selnolix", SelnolixClient.class);
		key(103, "key 103");
		Remotes.phone(4100, 0, "{\"motion\":1,\"x\":5,\"y\":-3,\"z\":0}");
		assertNotNull(daemon.await("mouse 1 5 -3 0", 2000));
		Remotes.phone(4100, 0, "{\"motion\":11,\"x\":0,\"y\":0,\"z\":0}");
		assertNotNull(daemon.await("mouse 11 0 0 0", 2000));
	}

	@Test
	public void oldSelnolixKeyAndClick() throws Exception {
		choose("selnolix", OldSelnolixClient.class);
		key(103, "old key 103");
		Remotes.phone(4100, 0, "{\"motion\":11,\"x\":0,\"y\":0,\"z\":0}");
		assertEquals("old mouse 3 0 0 0", daemon.await("old mouse", 2000));
		assertEquals("old mouse 4 0 0 0", daemon.await("old mouse", 2000));
	}

	@Test
	public void chiqKeyAndPower() throws Exception {
		choose("chiq", CHiQClient.class);
		key(103, "key 19");
		Remotes.phone(4099, 116, null);
		assertNotNull(daemon.await("power", 2000));
	}

	@Test
	public void funTvKey() throws Exception {
		choose("funtv", FunTVClient.class);
		key(103, "key 19");
	}

	@Test
	public void remoteframeworkVolumeUpButton() throws Exception {
		daemon = Remotes.start("funtv");
		Remotes.choose();
		remote = RemoteClient.getInstance();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button up = activity.findViewById(R.id.btn_upvol);
		assertNotNull(Remotes.sendUntil(daemon, "key 24", up::performClick));
	}
}
