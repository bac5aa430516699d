/*
 * Robolectric tests of the TV's app handling, driven end to end from a loopback phone. Each test
 * installs two fake launchable apps, connects a LoopbackPhone to the multiple server, sends
 * AppOperationInfo or FeedbackTVInfo requests, and waits for the reply with the matching cmd.
 * Downloads come from a local HttpServer that trickles APK_SIZE bytes, and update lists come from
 * a ButlerUpdateServer that reads a catalogue file. Started activities are read back from the
 * application's shadow. tearDown stops the client and the HTTP server and clears the update URL
 * property, so one test does not leak into the next.
 */
package com.ixravik.apkbutler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;

import com.dallator.tvbutler.UpdateAppInfo;
import com.dallator.tvbutler.UpdateAssist;
import com.ixravik.LoopbackPhone;
import com.obdano.multiscreen.tv.WkdApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import cloud.ButlerUpdateServer;
import obdano.network.protocol.AppOperationInfo;
import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.FeedbackTVInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.w3c.dom.NodeList;

/**
 * Robolectric supplies the shadowed package manager, activity starts and registered receivers
 * these tests inspect.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkButlerTest {
	/**
	 * Two packages every test installs: DEMO at 1.0.0/100 and OLD at 2.0/200, which the catalogue
	 * test compares against.
	 */
	private static final String DEMO = "com.example.demo";
	private static final String OLD = "com.example.old";
	/**
	 * 64 KiB. The server sends it in 8 chunks of 8192 bytes with 400 ms between them, so one
	 * download takes about 3.2 s and reports several progress values.
	 */
	private static final int APK_SIZE = 64 * 1024;
	/**
	 * Holds the catalogue file and deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private WkdApplication app;
	private LoopbackPhone phone;
	private HttpServer apkServer;

	@Before
	public void setUp() throws Exception {
		// Robolectric's application for this test; it must be a WkdApplication.
		app = (WkdApplication) RuntimeEnvironment.getApplication();
		install(DEMO, "Demo", "1.0.0", 100);
		install(OLD, "Old", "2.0", 200);
		// The phone connects after both apps are installed, and LoopbackPhone.connect resets the
		// handler singletons first.
		phone = LoopbackPhone.connect();
	}

	@After
	public void tearDown() {
		// Stops the phone so its connection does not carry into the next test.
		phone.client.stop();
		if (apkServer != null) {
			// A delay of 0 stops the server at once without waiting for exchanges still running.
			apkServer.stop(0);
		}
		// Cleared so a URL set by one test does not reach later ones.
		System.clearProperty("wkd.butler.update.url");
	}

	/**
	 * Registers pkg with the shadow package manager. It gets a version, a label, a launcher
	 * activity pkg.Main and a 48x48 icon, so it can be listed, launched, uninstalled and have its
	 * icon saved.
	 */
	private void install(String pkg, String label, String version, int code) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = version;
		pi.versionCode = code;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
		ShadowPackageManager spm = shadowOf(app.getPackageManager());
		spm.installPackage(pi);
		// The MAIN/LAUNCHER filter makes pkg.Main show up among launcher activities; the launch
		// test expects exactly this component.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		spm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		spm.addIntentFilterForActivity(main, filter);
		spm.setApplicationIcon(pkg, new BitmapDrawable(app.getResources(),
				Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Builds a request whose display name comes from pkg, so DEMO gives "App com.example.demo"; it
	 * stays null when pkg is null.
	 */
	private static AppOperationInfo op(int cmd, int opt, String pkg, String url) {
		AppOperationInfo info = new AppOperationInfo();
		info.setCmd(cmd);
		info.setOptType(opt);
		info.setApkPkgName(pkg);
		info.setApkName(pkg == null ? null : "App " + pkg);
		info.setApkUrl(url);
		return info;
	}

	/** Serves /apk/*.apk as APK_SIZE bytes over about 3 s, several at once; anything else is 404. */
	private String startApkServer() throws Exception {
		// Port 0 takes any free port; the returned base URL reads the real one from getAddress.
		apkServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		apkServer.createContext("/", ex -> {
			// Any path not ending in .apk, such as /missing, gets a 404 with no body (length -1).
			if (!ex.getRequestURI().getPath().endsWith(".apk")) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			// The full length is announced up front, before the body is trickled out.
			ex.sendResponseHeaders(200, APK_SIZE);
			try (OutputStream os = ex.getResponseBody()) {
				// Eight writes of APK_SIZE / 8 = 8192 bytes, each followed by a 400 ms pause.
				for (int i = 0; i < 8; i++) {
					os.write(new byte[APK_SIZE / 8]);
					os.flush();
					Thread.sleep(400);
				}
			} catch (Exception e) {
				ex.close();
			}
		});
		// A cached pool serves several downloads at once. The default executor runs each exchange
		// on the server's own thread, so downloads would be served one after another.
		apkServer.setExecutor(Executors.newCachedThreadPool());
		apkServer.start();
		return "http://127.0.0.1:" + apkServer.getAddress().getPort();
	}

	/**
	 * Polls until an activity start is recorded and returns it. getNextStartedActivity removes
	 * each intent it returns, so each start is seen once.
	 */
	private Intent nextActivity() throws Exception {
		Intent[] started = new Intent[1];
		LoopbackPhone.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void appListsAnswerNewerAppsAndTheUninstallList() throws Exception {
		// Three records made from one template. 1001 is DEMO at 1.2.0/120, newer than the
		// installed 1.0.0/100. 1002 is OLD at 1.9 with code 120, older than the installed 2.0/200.
		// 1003 names a package that is not installed.
		File catalogue = tmp.newFile("catalogue.txt");
		String demo = "<record><appid>1001</appid><appname>Demo</appname><version>1.2.0</version><code>120</code>"
				+ "<package>com.example.demo</package><titlepic>icon/demo.png</titlepic><downloadurl>apk/demo.apk"
				+ "</downloadurl><filesize>65536</filesize><upgrade_type>0</upgrade_type><update_date>2015-06-01"
				+ "</update_date></record>";
		Files.write(catalogue.toPath(), Arrays.asList(demo,
				demo.replace("1001", "1002").replace(DEMO, OLD).replace("1.2.0", "1.9"),
				demo.replace("1001", "1003").replace(DEMO, "com.example.absent")));
		// Port 0 picks a free port; the address it reports is the base of both the query URL and
		// the expected links.
		ButlerUpdateServer server = new ButlerUpdateServer(catalogue, 0);
		server.start();
		String addr = server.getAddress();
		// Points the butler's update query at the local catalogue server.
		System.setProperty("wkd.butler.update.url", addr + "/KKINTEF/KKMOBILE/tvassistant/getappupgradeinfo?sign=");
		try {
			// cmd 0x5001 with opt 1 asks for the update list, answered by 0x5002 with result 1.
			phone.client.sendAppOperationInfoPacket(op(0x5001, 1, null, null));
			AppOperationResult updates = phone.reply(0x5002);
			assertEquals(1, updates.getResult());
			// Only record 1001 is newer than an installed app. Its links are the server address
			// joined with the relative downloadurl and titlepic.
			assertEquals("<apkinfo><apk><id>1001</id><pkgName>com.example.demo</pkgName><displayName>Demo</displayName>"
					+ "<pkgSize>65536</pkgSize><versionCode>120</versionCode><versionName>1.2.0</versionName>"
					+ "<upgradeType>0</upgradeType><link>" + addr + "/apk/demo.apk</link><iconLink>" + addr
					+ "/icon/demo.png</iconLink><date>2015-06-01</date><apkpath></apkpath></apk></apkinfo>",
					updates.getAppXml());
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running.
			server.stop();
		}

		// opt 3 asks for the uninstall list. The reply has result 3, and appXml is the path of a
		// file the TV wrote, read back here.
		phone.client.sendAppOperationInfoPacket(op(0x5001, 3, null, null));
		AppOperationResult uninstall = phone.reply(0x5002);
		assertEquals(3, uninstall.getResult());
		String list = new String(Files.readAllBytes(new File(uninstall.getAppXml()).toPath()), "UTF-8");
		assertTrue(list, list.contains("<pkgName>com.example.demo</pkgName><displayName>Demo</displayName>"));
		assertTrue(list, list.contains("<pkgName>com.example.old</pkgName>"));
		// The TV's own app is left out of the uninstall list.
		assertFalse(list, list.contains("<pkgName>" + app.getPackageName()));
	}

	@Test
	public void installFromUrlReportsProgressInstallsAndTellsThePhoneOfTheNewPackage() throws Exception {
		String url = startApkServer() + "/apk/demo.apk";
		// cmd 0x500A with opt 1 starts downloading url for DEMO.
		phone.client.sendAppOperationInfoPacket(op(0x500A, 1, DEMO, url));
		AppOperationResult progress = phone.reply(0x500D);
		// Because the body is trickled out, the first progress reply (0x500D) lies strictly
		// between 0 and 100.
		assertTrue(progress.getProgress() > 0 && progress.getProgress() < 100);
		// Takes progress replies until one reports 100.
		while (progress.getProgress() < 100) {
			progress = phone.reply(0x500D);
		}
		// The install is an ACTION_VIEW intent with the APK MIME type, pointing at a full-size
		// file in the app's files directory.
		Intent install = nextActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(app.getFilesDir(), apk.getParentFile());
		assertEquals(APK_SIZE, apk.length());
		// the download's thread ends with it
		LoopbackPhone.await(() -> !LoopbackPhone.threadIn(ButlerDownload.class.getName()));

		// Robolectric registers manifest receivers without their data scheme, so the package
		// notice is handed to the registered receiver directly.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// Only the butler's receiver gets the PACKAGE_ADDED notice for DEMO.
			if (w.broadcastReceiver instanceof ButlerBroadcastAction) {
				w.broadcastReceiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + DEMO)));
			}
		}
		// The phone is told of the new package by 0x500C with result 1 and the package name. The
		// downloaded APK is deleted, the icon is saved as DEMO.png, and post.xml now lists Demo.
		AppOperationResult added = phone.reply(0x500C);
		assertEquals(1, added.getResult());
		assertEquals(DEMO, added.getAppXml());
		assertFalse(apk.exists());
		assertTrue(new File(app.getFilesDir(), DEMO + ".png").exists());
		String post = new String(Files.readAllBytes(new File(app.getFilesDir(), "post.xml").toPath()), "UTF-8");
		assertTrue(post, post.contains("<appname>Demo</appname>"));
	}

	@Test
	public void aBadUrlFailsAndACancelStopsTheDownload() throws Exception {
		String base = startApkServer();
		// /missing gets a 404, so the download fails with 0x500C result 3.
		phone.client.sendAppOperationInfoPacket(op(0x500A, 1, DEMO, base + "/missing"));
		assertEquals(3, phone.<AppOperationResult>reply(0x500C).getResult());

		phone.client.sendAppOperationInfoPacket(op(0x500A, 2, OLD, base + "/apk/old.apk"));
		// Waiting for any reply, such as a progress report, makes sure the OLD download has
		// started before it is cancelled.
		LoopbackPhone.await(() -> phone.got.size() > 0);
		// cmd 0x501B with a package cancels that download, answered by 0x500C with result 5.
		phone.client.sendAppOperationInfoPacket(op(0x501B, 0, OLD, null));
		assertEquals(5, phone.<AppOperationResult>reply(0x500C).getResult());
		// Four seconds is longer than the 3.2 s transfer, so a download that had not stopped would
		// have started an install by now.
		Thread.sleep(4000);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aCancelStopsOnlyItsOwnDownloadAndProgressIsReadInAnyLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// A German default locale checks that progress still reaches 100 when number formatting
		// differs.
		Locale.setDefault(Locale.GERMANY);
		try {
			String base = startApkServer();
			phone.client.sendAppOperationInfoPacket(op(0x500A, 2, OLD, base + "/apk/old.apk"));
			phone.client.sendAppOperationInfoPacket(op(0x500A, 1, DEMO, base + "/apk/demo.apk"));
			// Cancels OLD only, while DEMO keeps downloading.
			phone.client.sendAppOperationInfoPacket(op(0x501B, 0, OLD, null));
			assertEquals(5, phone.<AppOperationResult>reply(0x500C).getResult());
			AppOperationResult progress = phone.reply(0x500D);
			// DEMO's progress still arrives after the cancel and starts below 100.
			assertTrue(progress.getProgress() < 100);
			while (progress.getProgress() < 100) {
				progress = phone.reply(0x500D);
			}
			// The only install started is DEMO's, and none follows a second later, so the OLD
			// download never finished.
			assertTrue(nextActivity().getData().getPath().contains(DEMO));
			Thread.sleep(1000);
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			// Restored in finally so later tests run with the original locale.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void aCancelOfAllStopsEveryDownload() throws Exception {
		String base = startApkServer();
		phone.client.sendAppOperationInfoPacket(op(0x500A, 2, OLD, base + "/apk/old.apk"));
		phone.client.sendAppOperationInfoPacket(op(0x500A, 1, DEMO, base + "/apk/demo.apk"));
		// A null package in 0x501B cancels every download, answered by a single reply with result
		// 5.
		phone.client.sendAppOperationInfoPacket(op(0x501B, 0, null, null));
		assertEquals(5, phone.<AppOperationResult>reply(0x500C).getResult());
		// Five seconds is longer than either 3.2 s transfer, so no install means both downloads
		// stopped.
		Thread.sleep(5000);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void appListsTakeLabelsWithMarkupAndArePrivateFiles() throws Exception {
		// The label holds &, < and >, which must be escaped for the written files to parse.
		install("com.example.tj", "Tom & Jerry <HD>", "3.0", 300);
		// private files are written the same way at targets where world-readable ones throw
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		// Writes post.xml and uninstallpost.xml directly, without going through the phone.
		ButlerDealApkXml xml = new ButlerDealApkXml();
		xml.setCanLaunchAppXml(app);
		xml.setUninstallXml(app);
		// A real XML parser would throw on unescaped markup, and reading the text back returns the
		// label unescaped.
		assertTrue(texts(new File(app.getFilesDir(), "post.xml"), "appname").contains("Demo"));
		assertTrue(texts(new File(app.getFilesDir(), "uninstallpost.xml"), "displayName").contains("Tom & Jerry <HD>"));
	}

	/**
	 * Returns the text of every element with this tag, in document order; parse throws on
	 * malformed XML.
	 */
	private static List<String> texts(File xml, String tag) throws Exception {
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName(tag);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < nodes.getLength(); i++) {
			texts.add(nodes.item(i).getTextContent());
		}
		return texts;
	}

	@Test
	public void updateListsReadEveryFieldAndEndOnTruncatedXml() throws Exception {
		String record = "<record><appid>1001</appid><appname>Demo</appname><version>1.2.0</version><code>120</code>"
				+ "<package>com.example.demo</package></record>";
		// A record that carries only some fields still yields an entry with its id.
		UpdateAssist assist = new UpdateAssist(app);
		assist.parseXML("<r><successful>yes</successful><serveraddr>http://s</serveraddr>" + record + "</r>");
		assertTrue(assist.getUpdateInfoXml().contains("<id>1001</id>"));
		UpdateAppInfo info = new UpdateAppInfo();
		info.setRecords(Arrays.asList(new UpdateAppInfo.Record()));
		// Writing an UpdateAppInfo with one empty Record throws NotSerializableException unless
		// both classes are Serializable.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(info);

		// A document cut off inside a tag, served as the update list.
		String truncated = "<r><successful>yes</successful><record><a";
		apkServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		apkServer.createContext("/", ex -> {
			// The length equals the byte count because the text is ASCII.
			ex.sendResponseHeaders(200, truncated.length());
			try (OutputStream os = ex.getResponseBody()) {
				os.write(truncated.getBytes("UTF-8"));
			}
		});
		apkServer.start();
		System.setProperty("wkd.butler.update.url", "http://127.0.0.1:" + apkServer.getAddress().getPort() + "/u?sign=");
		// Runs on a daemon thread with a 10 s join, so a parse that never ends fails the test
		// instead of hanging it.
		Thread parse = new Thread(() -> {
			assist.parseXML(truncated);
			new ButlerUpdate(app).getUpdateInfoXml();
		});
		parse.setDaemon(true);
		parse.start();
		parse.join(10000);
		assertFalse(parse.isAlive());
	}

	@Test
	public void uninstallAndLaunchWithARepeatWithinThreeSecondsIgnored() throws Exception {
		// cmd 0x500B with opt 2 launches DEMO's launcher activity.
		phone.client.sendAppOperationInfoPacket(op(0x500B, 2, DEMO, null));
		assertEquals(new ComponentName(DEMO, DEMO + ".Main"), nextActivity().getComponent());
		// opt 1 uninstalls. The DEMO request comes within 3 s of the DEMO launch and starts
		// nothing, so the next activity is the delete for OLD.
		phone.client.sendAppOperationInfoPacket(op(0x500B, 1, DEMO, null));
		phone.client.sendAppOperationInfoPacket(op(0x500B, 1, OLD, null));
		Intent delete = nextActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + OLD, delete.getDataString());
		// Half a second more shows that no late start follows.
		Thread.sleep(500);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void deviceInfoAnswersBothRequests() throws Exception {
		// cmd 0x500E asks for device info, answered by 0x500F with XML that starts with the model
		// name.
		phone.client.sendAppOperationInfoPacket(op(0x500E, 0, null, null));
		String xml = phone.<AppOperationResult>reply(0x500F).getAppXml();
		assertTrue(xml, xml.startsWith("<deviceinfo><name>" + Build.MODEL + "</name>"));
		// the two installed apps and this app's launcher screen
		assertTrue(xml, xml.contains("<httpport>11601</httpport><tvpath>" + app.getFilesDir()
				+ "/post.xml</tvpath><apknum>3</apknum></deviceinfo>"));

		// cmd 0x3004 asks for the TV info text. Reply 0x4204 joins model, product, release and
		// "1.0" with slashes and ends in a slash.
		FeedbackTVInfo ask = new FeedbackTVInfo();
		ask.setCmd(0x3004);
		phone.client.sendFeedbackTVInfoPacket(ask);
		assertEquals(Build.MODEL + "/" + Build.PRODUCT + "/" + Build.VERSION.RELEASE + "/1.0/",
				phone.<FeedbackTVInfo>reply(0x4204).getFeedbackInfo());
	}
}
