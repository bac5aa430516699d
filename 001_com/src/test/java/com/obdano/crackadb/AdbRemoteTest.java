package com.obdano.crackadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixravik.utils.WkdApkTools;
import com.obdano.crackadb.client.HimediaClient;
import com.obdano.ime.InputMethodClient;
import com.obdano.parse.RemoteClient;
import com.obdano.parse.Remotes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.VendorDaemon;

/** Keys, silent install and uninstall through the box's adb daemon (stand-in on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class AdbRemoteTest {
	private VendorDaemon daemon;
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void hold() throws Exception {
		Remotes.start(null);
		Remotes.clear(AdbInitialize.class, "mAdbInitialize");
	}

	@After
	public void stop() throws Exception {
		Remotes.clear(HimediaClient.class, "mHimediaClient");
		Remotes.clear(InputMethodClient.class, "sInputMethodClient");
		Remotes.release(daemon);
	}

	@Test
	public void himediaKeysBecomeInputCommands() throws Exception {
		ShadowBuild.setBrand("Himedia");
		daemon = Remotes.start("adbd");
		RemoteClient remote = Remotes.choose();
		assertEquals(HimediaClient.class, remote.getRemoteClient().getClass());
		assertEquals(3, remote.getCurRemoteWay());
		Remotes.phone(4099, 103, null);
		assertNotNull(daemon.await("shell:input keyevent 19", 15000));
		Remotes.phone(4099, 14, null);
		assertNotNull(daemon.await("shell:input keyevent 67", 5000));
	}

	@Test
	public void silentInstallAndUninstallGoThroughAdb() throws Exception {
		daemon = Remotes.start("adbd");
		assertEquals(2, Remotes.choose().getCurRemoteWay());
		WkdApkTools.installApk("/x.apk", app);
		assertNotNull(daemon.await("shell:pm install -r /x.apk", 100));
		WkdApkTools.uninstallAPK("com.x", app);
		assertNotNull(daemon.await("shell:pm uninstall com.x", 100));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withoutAdbTheSystemInstallerIsAsked() throws Exception {
		Remotes.choose();
		WkdApkTools.installApk("/x.apk", app);
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		WkdApkTools.uninstallAPK("com.x", app);
		assertEquals(Intent.ACTION_DELETE, shadowOf(app).getNextStartedActivity().getAction());
	}
}
