package com.ixravik.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixravik.LoopbackPhone;
import com.ixravik.packethandle.RemoteMsgHandler;
import com.ixravik.ui.SettingsPopupWindow;
import com.obdano.multiscreen.tv.R;
import com.obdano.multiscreen.tv.WkdApplication;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import cloud.FileServer;
import cloud.UpgradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	private static final int APK_SIZE = 16 * 1024;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private WkdApplication app;
	private File apk;
	private FileServer server;

	@Before
	public void setUp() throws Exception {
		app = (WkdApplication) RuntimeEnvironment.getApplication();
		for (String f : new String[] { "mUpgradeAssist", "mWebURL" }) {
			LoopbackPhone.reset("com.ixravik.upgrade.UpgradeAssist", f);
		}
		Field webVersion = UpgradeAssist.class.getDeclaredField("mWebVersion");
		webVersion.setAccessible(true);
		webVersion.set(null, -1);
		LoopbackPhone.reset("com.ixravik.packethandle.RemoteMsgHandler", "mRemoteMsgHandler");
		LoopbackPhone.reset("com.ixravik.ui.DownloadWindow", "sInstallWindow");
		apk = tmp.newFile("msa.apk");
		Files.write(apk.toPath(), new byte[APK_SIZE]);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("wkd.upgrade.new.url");
		System.clearProperty("wkd.upgrade.old.url");
	}

	/** Our versionCode is 1. */
	private void serve(int versionCode, boolean newFormat) throws Exception {
		server = new UpgradeServer(apk, versionCode, "v" + versionCode, "line1@line2", 0);
		server.start();
		String addr = server.getAddress();
		System.setProperty("wkd.upgrade.new.url", addr + (newFormat ? UpgradeServer.NEW_PATH : "/none"));
		System.setProperty("wkd.upgrade.old.url", addr + UpgradeServer.OLD_PATH);
	}

	private void assertInstalls() throws Exception {
		Intent[] started = new Intent[1];
		LoopbackPhone.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		File got = new File(started[0].getData().getPath());
		assertEquals(app.getFilesDir(), got.getParentFile());
		assertEquals(APK_SIZE, got.length());
	}

	private UpgradeDialog showDialog() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new SettingsPopupWindow(activity).getContentView().findViewById(R.id.linear_setting_update).performClick();
		UpgradeDialog dialog = (UpgradeDialog) ShadowDialog.getLatestDialog();
		LoopbackPhone.await(() -> dialog.findViewById(R.id.linear_check_upgrade).getVisibility() != View.VISIBLE);
		return dialog;
	}

	@Test
	public void firstRemoteConnectionUpgradesToAHigherVersion() throws Exception {
		serve(2, true);
		RemoteMsgHandler.getInstance(app).onConnected("127.0.0.1", 50000, 1);
		assertInstalls();
		// the download's thread ends with it
		LoopbackPhone.await(() -> !LoopbackPhone.threadIn(UpgradeDownLoad.class.getName()));
	}

	@Test
	public void anUpgradeReadsItsProgressInAnyLocale() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			server = new UpgradeServer(apk, 2, "v2", "c", 0) {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					if (!ex.getRequestURI().getPath().endsWith(".apk")) {
						super.handle(ex);
						return;
					}
					ex.sendResponseHeaders(200, APK_SIZE);
					try (OutputStream os = ex.getResponseBody()) {
						for (int i = 0; i < 4; i++) {
							os.write(new byte[APK_SIZE / 4]);
							os.flush();
							Thread.sleep(700);
						}
					} catch (InterruptedException e) {
					}
				}
			};
			server.start();
			System.setProperty("wkd.upgrade.new.url", server.getAddress() + UpgradeServer.NEW_PATH);
			RemoteMsgHandler.getInstance(app).onConnected("127.0.0.1", 50000, 1);
			assertInstalls();
			View window = ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)))
					.getViews().get(0);
			assertTrue(((ProgressBar) window.findViewById(R.id.progress_download)).getProgress() > 0);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void aLowerVersionOffersNothing() throws Exception {
		serve(0, true);
		RemoteMsgHandler.getInstance(app).onConnected("127.0.0.1", 50000, 1);
		Thread.sleep(2000);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void manualDialogShowsTheOldConfigsChangeLogAndOkDownloadsWithProgress() throws Exception {
		serve(2, false);
		UpgradeDialog dialog = showDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.linear_tips_upgrade).getVisibility());
		assertEquals("line1\nline2",
				((TextView) dialog.findViewById(R.id.wkd_txt_update_info)).getText().toString());
		dialog.findViewById(R.id.wkd_update_sure)
				.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		LoopbackPhone.await(() -> ((ShadowWindowManagerImpl) shadowOf(
				(WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews().size() > 0);
		assertInstalls();
	}

	@Test
	public void aBrokenOldConfigVersionShowsNoUpgrade() throws Exception {
		File config = tmp.newFile("msaconfig.xml");
		Files.write(config.toPath(), Arrays.asList("<c><version>x</version><url>u</url><introduce>i</introduce></c>"));
		server = new FileServer(tmp.getRoot(), 0);
		server.start();
		System.setProperty("wkd.upgrade.new.url", server.getAddress() + "/none");
		System.setProperty("wkd.upgrade.old.url", server.getAddress() + "/msaconfig.xml");
		assertEquals(View.VISIBLE, showDialog().findViewById(R.id.linear_no_upgrade).getVisibility());
	}
}
