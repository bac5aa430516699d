package com.obdano.crackhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obdano.parse.RemoteClient;
import com.obdano.parse.Remotes;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import standin.VendorDaemon;

/** Phone keys through RemoteMsgHandler and RemoteClient to the vendor HTTP daemons (stand-ins on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class HttpRemoteTest {
	private VendorDaemon daemon;

	@Before
	public void hold() throws Exception {
		Remotes.start(null);
	}

	@After
	public void stop() throws Exception {
		Remotes.release(daemon);
		Remotes.clear(BaofengClient.class, "sBaofengClient");
		Remotes.clear(WeijingClient.class, "mWeijingClient");
		Remotes.clear(HuaweiClient.class, "mHuaweiRemote");
		Remotes.clear(HisenseHttpClient.class, "mHisenseRemote");
	}

	private void choose(String vendor, Class<?> expected) throws Exception {
		daemon = Remotes.start(vendor);
		RemoteClient remote = Remotes.choose();
		assertEquals(expected, remote.getRemoteClient().getClass());
		assertEquals(1, remote.getCurRemoteWay());
	}

	@Test
	public void weijingVolumeUpStepsFromTheBoxVolumeUpTo100() throws Exception {
		choose("weijing", WeijingClient.class);
		Remotes.phone(4099, 115, null);
		assertNotNull(daemon.await("Action=GetVolume", 2000));
		assertNotNull(daemon.await("Action=SetVolume&volume=52", 2000));
		new URL("http://127.0.0.1:12321/?Action=SetVolume&volume=99").openStream().close();
		Remotes.phone(4099, 115, null);
		assertNotNull(daemon.await("Action=SetVolume&volume=100", 2000));
	}

	@Test
	public void huaweiOn7766TakesTheKeyInTheQuery() throws Exception {
		choose("huawei7766", HuaweiClient.class);
		Remotes.phone(4099, 103, null);
		assertNotNull(daemon.await("GET /remote?key=4", 2000));
	}

	@Test
	public void huaweiOn8080GetsPressThenRelease() throws Exception {
		choose("huawei8080", HuaweiClient.class);
		for (int i = 0; i < 30; i++)
			Remotes.phone(4099, 103, null);
		for (int i = 0; i < 30; i++) {
			assertEquals("POST /huawei-remote?cmd=key_event Key-Code: 19 Action: 0", daemon.await("Key-Code", 2000));
			assertEquals("POST /huawei-remote?cmd=key_event Key-Code: 19 Action: 1", daemon.await("Key-Code", 2000));
		}
	}

	@Test
	public void huaweiOn8080GetsTouchDownThenUpForAClick() throws Exception {
		choose("huawei8080", HuaweiClient.class);
		for (int i = 0; i < 30; i++)
			Remotes.phone(4100, 0, "{\"motion\":11,\"x\":0,\"y\":0,\"z\":0}");
		for (int i = 0; i < 30; i++) {
			assertEquals("POST /huawei-remote?cmd=key_event Key-Code: KEY_MOUSE_TOUCH_DOWN Action: 0", daemon.await("Key-Code", 2000));
			assertEquals("POST /huawei-remote?cmd=key_event Key-Code: KEY_MOUSE_TOUCH_UP Action: 1", daemon.await("Key-Code", 2000));
		}
	}

	@Test
	public void hisenseHttpKey() throws Exception {
		ShadowBuild.setBrand("Hisense");
		choose("hisensehttp", HisenseHttpClient.class);
		Remotes.phone(4099, 103, null);
		assertNotNull(daemon.await("POST /KEY_UP..controller", 2000));
	}

	@Test
	public void baofengSecondHomeCodePressThenRelease() throws Exception {
		choose("baofeng", BaofengClient.class);
		for (int i = 0; i < 30; i++)
			Remotes.phone(4099, 8294, null);
		for (int i = 0; i < 60; i++)
			assertTrue(daemon.await("\"keycode\":\"106\"", 2000).contains("\"keyevent\":\"" + i % 2 + "\""));
	}
}
