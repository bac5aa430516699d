/*
 * Tests OnlinePlayerActivity against a local HttpServer. The server serves pages from mPages and
 * logs each request in mRequests as method, path and body. Commands go through the shared
 * PlayerInterface the way a phone's would. The doer registered in setUp records each reported
 * state in mStates as name|URL|position/duration. Helpers build the episode JSON the player is
 * sent, the video info and episode list documents it fetches, and drive the Robolectric looper,
 * the video view and the menu popup. The screen is fixed at 1920 by 1080 dp landscape.
 */
package com.selnolix.onlineplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.selnolix.mediaSharePlayer.R;
import com.selnolix.mediaSharePlayer.playerinterface.PlayCmdData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayStateData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.MediaSource;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.MediaType;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.PlayCMD;
import com.selnolix.onlineplayer.service.PersonalHistoryService;
import com.ixravik.apkbutler.utils.ButlerMD5Util;
import com.rockitv.android.AdotService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land")
public class OnlinePlayerActivityTest {
	/**
	 * Three 10 s segments, 30000 ms in all: the duration one test expects when the stream itself
	 * reports 0.
	 */
	private static final String PLAYLIST = "#EXTM3U\n#EXTINF:10.0,\ns0.ts\n#EXTINF:10.0,\ns1.ts\n#EXTINF:10.0,\ns2.ts\n";
	private final Application mApp = RuntimeEnvironment.getApplication();
	private final Map<String, String> mPages = new ConcurrentHashMap<String, String>();
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> mStates = new ArrayList<String>();
	private HttpServer mServer;
	private String mBase;

	@Before
	public void setUp() throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The body is read in full so POST bodies such as the watch history can be matched. A
			// GET logs an empty body, which leaves the trailing space seen in "GET /time ".
			mRequests.add(exchange.getRequestMethod() + " " + path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String page = mPages.get(path);
			byte[] body = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
			// Unknown paths get 404. A length of -1 tells HttpServer there is no body, which an
			// empty page needs, since 0 would mean chunked encoding.
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
		// Points the time and history requests at the local server. Tests later look for those
		// requests in mRequests.
		System.setProperty("wkd.online.time.url", mBase + "/time");
		System.setProperty("wkd.online.history.url", mBase + "/addwatchhistory?");
		mPages.put("/time", "ok");
		mPages.put("/addwatchhistory", "<?xml version=\"1.0\"?><response><cmd>addwatchhistory</cmd><errorno>0</errorno></response>");
		mPages.put("/media/ep1.m3u8", PLAYLIST);
		for (int i = 1; i <= 3; i++) {
			// Each episode page names its playlist by a relative video src and links an absolute
			// _hd playlist. Only ep1.m3u8 is served; the other playlists are checked only as the
			// video path set.
			mPages.put("/web/ep" + i + ".html", "<video src=\"/media/ep" + i + ".m3u8\"></video><a href=\"" + mBase + "/media/ep" + i + "_hd.m3u8\">HD</a>");
		}
		// The media is given inside a script with stime 90, which a test expects as a start at
		// 90000 ms.
		mPages.put("/web/intro.html", "<script>var v = {stime: 90, url: '/media/intro.mp4'};</script>");
		mPages.put("/web/none.html", "<p>no video here</p>");
		// Unregisters first so any doer left from elsewhere is replaced by this recorder.
		PlayerInterface.mInstance.unregisterDoer();
		PlayerInterface.mInstance.registerDoer(new PlayStateData.IPlayStateDataDoer() {
			@Override
			public void onReceive(PlayStateData data) {
				// substring(11) drops the 11-character PLAY_STATE_ prefix, so PLAY_STATE_PLAY is
				// stored as PLAY.
				mStates.add(data.state.name().substring(11) + "|" + data.fileURL + "|" + data.pos + "/" + data.duration);
			}

			@Override
			public void stopDataTimer() {
			}
		}, mApp);
	}

	@After
	public void tearDown() {
		mServer.stop(0);
		PlayerInterface.mInstance.unregisterDoer();
	}

	private void send(PlayCMD cmd, MediaSource source, String fileUrl, int pos) {
		PlayCmdData data = new PlayCmdData();
		data.type = MediaType.MEDIA_TYPE_VIDEO;
		data.cmd = cmd;
		data.source = source;
		data.fileURL = fileUrl;
		data.pos = pos;
		PlayerInterface.mInstance.sendData(data);
		// Idles after each command so the work it posts on the main looper is done when send
		// returns.
		idle();
	}

	private OnlinePlayerActivity start(MediaSource source, String fileUrl, int pos) {
		send(PlayCMD.PLAY_CMD_PLAY, source, fileUrl, pos);
		// The play command starts the activity through the application; the captured intent is
		// then used to build it under Robolectric.
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		return Robolectric.buildActivity(OnlinePlayerActivity.class, intent).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 rounds of idling the looper and sleeping 10 ms, about 10 s in all. The final
		// assert fails the test if the condition never held.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static ShadowVideoView video(OnlinePlayerActivity activity) {
		return shadowOf((VideoView) activity.findViewById(R.id.online_videoview));
	}

	private static int position(OnlinePlayerActivity activity) {
		return ((VideoView) activity.findViewById(R.id.online_videoview)).getCurrentPosition();
	}

	/** The stream is ready; like any new stream it stands at 0 until the player seeks. */
	private static void prepare(OnlinePlayerActivity activity, int duration) {
		((VideoView) activity.findViewById(R.id.online_videoview)).seekTo(0);
		// The seek to 0 above leaves the position at 0 before the duration is set and the prepared
		// listener runs. Any later position therefore comes from the player's own seek.
		video(activity).setDuration(duration);
		video(activity).getOnPreparedListener().onPrepared(new MediaPlayer());
		idle();
	}

	private static List<String> names(List<String> states) {
		List<String> names = new ArrayList<String>();
		for (String state : states) {
			// Keeps the text before the first '|', e.g. STOP from STOP|url|0/0.
			names.add(state.substring(0, state.indexOf('|')));
		}
		return names;
	}

	private String episode(String mainPath, String videoId, int number, String title, String playPath) {
		// mainUrl points at the video info document. currentPlayNumber is the zero-based entry (1
		// plays the second episode), and playUrl is the episode page.
		return "{\"mainUrl\":\"" + mBase + mainPath + "\",\"srcSite\":\"优酷\",\"videoName\":\"天使之城\",\"currentPlayNumber\":" + number
				+ ",\"currentPlayTitle\":\"" + title + "\",\"videoID\":\"" + videoId + "\",\"currentPlayDuration\":0,\"playUrl\":\"" + mBase + playPath
				+ "\",\"userID\":\"u1\"}";
	}

	/** A bigvideo info document at path whose sources are the given site names and list pages. */
	private void videoInfo(String path, String... sitesAndLists) {
		StringBuilder cates = new StringBuilder();
		// Arguments alternate site name and list path, so an even count is needed. With no
		// arguments cates stays empty, which the test for missing sources uses.
		for (int i = 0; i < sitesAndLists.length; i += 2) {
			cates.append(i == 0 ? "" : ",").append("{\"fromSiteName\":\"").append(sitesAndLists[i]).append("\",\"url\":\"").append(mBase)
					.append(sitesAndLists[i + 1]).append("\",\"title\":\"t\",\"img\":\"\",\"format\":\"list\",\"lasted\":\"3\",\"countvi\":3}");
		}
		mPages.put(path, "var bvp = {\"format\":\"bigvideo\",\"title\":\"天使之城\",\"total\":2,\"page\":1,\"desc\":\"\",\"alias\":\"\",\"img\":\"\","
				+ "\"actor\":\"\",\"director\":\"\",\"tail\":\"\",\"category\":\"\",\"area\":\"\",\"year\":\"\",\"cates\":[" + cates + "]};");
	}

	/** An episode list page whose entries play the given web pages. */
	private void episodes(String path, boolean tail, String... pages) {
		StringBuilder cates = new StringBuilder();
		for (String page : pages) {
			// An entry's title is the page path with every non-digit removed, e.g. /web/ep12.html
			// gives 12. The tests pass tail false where a _p2 page is meant to follow.
			cates.append(cates.length() == 0 ? "" : ",").append("{\"title\":\"").append(page.replaceAll("\\D", "")).append("\",\"img\":\"\",\"playtype\":1,\"format\":\"web\",\"url\":\"")
					.append(mBase).append(page).append("\"}");
		}
		mPages.put(path, "{\"cates\":[" + cates + "],\"tail\":" + tail + "}");
	}

	private Intent nextHistory() throws InterruptedException {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Takes started services in turn until one has a history extra, discarding those
			// without it. found keeps the match across waitFor's retries.
			for (Intent i; found[0] == null && (i = shadowOf(mApp).getNextStartedService()) != null;) {
				found[0] = i.hasExtra("history") ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static void idleFor(long ms) {
		// Advances the main looper's clock by ms and runs every task that falls due, such as
		// delayed or repeated reports.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void plainUrlPlaysFromItsPositionReportsAndObeysThePhone() {
		String url = mBase + "/media/a%20b.mp4";
		OnlinePlayerActivity activity = start(MediaSource.MEDIA_SOURCE_MediaCloud, url, 5000);
		assertEquals(url, video(activity).getVideoPath());
		prepare(activity, 60000);
		// Prepared at 0, the view seeks to the pushed 5000. The state reports 5000/60000 with &mv
		// appended to the URL. A further second brings exactly one more PLAY report.
		assertEquals("PLAY|" + url + "&mv|5000/60000", mStates.get(mStates.size() - 1));
		mStates.clear();
		idleFor(1000);
		assertEquals(List.of("PLAY|" + url + "&mv|5000/60000"), mStates);

		send(PlayCMD.PLAY_CMD_PAUSE, null, null, 0);
		assertEquals(ShadowVideoView.PAUSE, video(activity).getCurrentVideoState());
		send(PlayCMD.PLAY_CMD_RESUME, null, null, 0);
		assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
		mStates.clear();
		idleFor(1000);
		assertEquals(1, mStates.size());
		send(PlayCMD.PLAY_CMD_SEEK, null, null, 30000);
		idleFor(1500);
		// After a seek to 30000 and 1.5 s of looper time, the view stands at 30000.
		assertEquals(30000, position(activity));
		mStates.clear();
		// The states are cleared first, so only the stop and exit reports remain.
		send(PlayCMD.PLAY_CMD_STOP, null, null, 0);
		assertEquals(ShadowVideoView.STOP, video(activity).getCurrentVideoState());
		send(PlayCMD.PLAY_CMD_EXIT, null, null, 0);
		assertEquals(List.of("STOP", "EXIT"), names(mStates));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startSendsTheSdkBroadcastAndStartsItsServiceOnlyWhenNotRunning() {
		send(PlayCMD.PLAY_CMD_PLAY, MediaSource.MEDIA_SOURCE_DLNA, mBase + "/media/a.mp4", 0);
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		Robolectric.buildActivity(OnlinePlayerActivity.class, intent).setup();
		// The first start sends the SDK start broadcast and starts AdotService.
		assertEquals("com.rockitv.action.START_SDK", shadowOf(mApp).getBroadcastIntents().get(0).getAction());
		assertEquals(AdotService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(mApp, AdotService.class);
		// With AdotService listed as running, a second start must not start it again.
		shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		Robolectric.buildActivity(OnlinePlayerActivity.class, intent).setup();
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	@Test
	public void webPageIsResolvedThroughTheSdkAndStartsAfterItsIntro() throws Exception {
		OnlinePlayerActivity activity = start(MediaSource.MEDIA_SOURCE_MicroEyeshot, mBase + "/web/intro.html##My Title", 0);
		waitFor(() -> (mBase + "/media/intro.mp4").equals(video(activity).getVideoPath()));
		prepare(activity, 600000);
		// The intro given by stime is skipped: prepared at 0, the view then stands at 90000.
		assertEquals(90000, position(activity));
		// The reported URL ends at the page path; the ##My Title part is not in it.
		assertEquals("PLAY|" + mBase + "/web/intro.html&mv|90000/600000", mStates.get(mStates.size() - 1));
	}

	@Test
	public void webPageWithoutMediaIsRetriedOnceThenReportedAsErrorAndClosed() throws Exception {
		OnlinePlayerActivity activity = start(MediaSource.MEDIA_SOURCE_MicroEyeshot, mBase + "/web/none.html", 0);
		waitFor(activity::isFinishing);
		assertEquals(List.of("ERROR", "EXIT"), names(mStates));
		// The page is fetched exactly twice, one try and one retry, before the error and exit are
		// reported.
		assertEquals(2, Collections.frequency(mRequests, "GET /web/none.html "));
	}

	@Test
	public void fileUrlWithoutJsonClosesTheNewPlayer() {
		// Text that is not JSON from this source makes the new player finish at once.
		assertTrue(start(MediaSource.MEDIA_SOURCE_MicroEyeshot, "not a json text", 0).isFinishing());
	}

	@Test
	public void episodePageWithoutMediaShowsTheErrorPanel() throws Exception {
		videoInfo("/epg/bvp.js", "优酷", "/epg/yk_p1.js");
		episodes("/epg/yk_p1.js", true, "/web/none.html");
		OnlinePlayerActivity activity = start(MediaSource.MEDIA_SOURCE_MicroEyeshot, episode("/epg/bvp.js", "v1", 0, "1", "/web/none.html"), 0);
		waitFor(() -> activity.findViewById(R.id.on_relative_error_warn).isShown());
		// The error panel's text must be the analysis error string.
		assertEquals(activity.getString(R.string.error_info_analysis), ((TextView) activity.findViewById(R.id.on_txt_error_info)).getText().toString());
	}

	@Test
	public void episodeListPlaysTheChosenEpisodeReportsHistoryAndMovesOn() throws Exception {
		videoInfo("/epg/bvp.js", "优酷", "/epg/yk_p1.js");
		episodes("/epg/yk_p1.js", false, "/web/ep1.html", "/web/ep2.html");
		episodes("/epg/yk_p2.js", true, "/web/ep3.html");
		// Entry 1 plays ep2. The reported URL is the episode JSON with &mm appended, at 0 of
		// 600000.
		OnlinePlayerActivity activity = start(MediaSource.MEDIA_SOURCE_MicroEyeshot, episode("/epg/bvp.js", "v1", 1, "2", "/web/ep2.html"), 0);
		waitFor(() -> (mBase + "/media/ep2.m3u8").equals(video(activity).getVideoPath()));
		prepare(activity, 600000);
		String state = mStates.get(mStates.size() - 1);
		assertTrue(state, state.startsWith("PLAY|{") && state.contains("\"currentPlayNumber\":1") && state.endsWith("&mm|0/600000"));

		Intent history = nextHistory();
		assertTrue(mRequests.contains("GET /time "));
		// The service is run by hand with the history intent and posts it. total_time 00:10:00 is
		// the 600000 ms duration. The sign is the MD5 of userid, videoid and key.
		Robolectric.buildService(PersonalHistoryService.class, history).create().startCommand(0, 1);
		String sign = ButlerMD5Util.MD5Encode("userid=u1&videoid=v1&key=SIGN_KEY_PLACEHOLDER");
		waitFor(() -> mRequests.stream().anyMatch(r -> r.startsWith("POST /addwatchhistory userid=u1&videoid=v1&episodenum=1&total_time=00:10:00&play_time=00:00:00&watch_date=")
				&& r.endsWith("&episode_title=2&episode_url=" + mBase + "/web/ep2.html&site=优酷&sign=" + sign)));

		// ep2 ends page 1, whose tail is false, so completion moves to ep3 from page 2. The
		// episode list then holds all 3 entries.
		video(activity).getOnCompletionListener().onCompletion(new MediaPlayer());
		waitFor(() -> (mBase + "/media/ep3.m3u8").equals(video(activity).getVideoPath()));
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertTrue(activity.findViewById(R.id.on_relative_select_works).isShown());
		assertEquals(3, ((RecyclerView) activity.findViewById(R.id.on_recyclerView)).getAdapter().getItemCount());
	}

	private static void pressRight(PopupWindow popup, int id, int times) {
		View row = popup.getContentView().findViewById(id);
		row.requestFocus();
		for (int i = 0; i < times; i++) {
			row.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		idle();
	}

	private OnlinePlayerActivity playFirstEpisode() throws InterruptedException {
		videoInfo("/epg/bvp.js", "优酷", "/epg/yk_p1.js");
		episodes("/epg/yk_p1.js", true, "/web/ep1.html", "/web/ep2.html");
		OnlinePlayerActivity activity = start(MediaSource.MEDIA_SOURCE_MicroEyeshot, episode("/epg/bvp.js", "v1", 0, "1", "/web/ep1.html"), 0);
		waitFor(() -> (mBase + "/media/ep1.m3u8").equals(video(activity).getVideoPath()));
		prepare(activity, 600000);
		return activity;
	}

	@Test
	public void menuChangesScaleSkipAndQualityAndKeepsThem() throws Exception {
		OnlinePlayerActivity activity = playFirstEpisode();
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
		assertTrue(popup.isShowing());

		// Three presses on the scale row give a 4:3 view: width is height * 4 / 3, e.g. 1080 high
		// gives 1440 wide.
		pressRight(popup, R.id.on_txt_scale_name, 3);
		idleFor(100);
		View videoView = activity.findViewById(R.id.online_videoview);
		assertEquals(videoView.getMeasuredHeight() * 4 / 3, videoView.getMeasuredWidth());

		SharedPreferences prefs = activity.getSharedPreferences("wsj_setting_info", Context.MODE_PRIVATE);
		// Settings are kept in the wsj_setting_info preferences; one press sets skip_title to 1.
		pressRight(popup, R.id.on_txt_skip_name, 1);
		assertEquals(1, prefs.getInt("skip_title", 0));

		pressRight(popup, R.id.on_txt_quality_name, 1);
		// The quality change applies after the looper runs 2 s ahead. The HD link from the page is
		// then played, and video_quality is stored as 1.
		idleFor(2000);
		waitFor(() -> (mBase + "/media/ep1_hd.m3u8").equals(video(activity).getVideoPath()));
		assertEquals(1, prefs.getInt("video_quality", -1));
	}

	@Test
	public void on801BoxesTheYoukuPlaylistIsSavedAndServedFromTheFilesFolder() throws Exception {
		// On this product the fetched playlist is saved as wkdum3u8 in the files folder. It is
		// then played from port 8086 on a local address.
		ShadowBuild.setProduct("selnolix_801");
		mPages.put("/web/youku.html", "<video src=\"/media/ep1.m3u8?youku\"></video>");
		OnlinePlayerActivity activity = start(MediaSource.MEDIA_SOURCE_MicroEyeshot, mBase + "/web/youku.html", 0);
		File saved = new File(activity.getFilesDir(), "wkdum3u8");
		waitFor(() -> video(activity).getVideoPath() != null || activity.findViewById(R.id.on_relative_error_warn).isShown());
		assertTrue(video(activity).getVideoPath(), video(activity).getVideoPath().matches("http://[0-9.]+:8086" + Pattern.quote(saved.getPath())));
		// The saved file must hold the served playlist unchanged.
		assertEquals(PLAYLIST, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void onM310TheSavedPlaylistGivesTheDurationTheStreamLacks() throws Exception {
		// With this brand and model, the 30000 ms of the three-segment playlist replaces the
		// stream's reported 0 ms.
		ShadowBuild.setBrand("Huawei");
		ShadowBuild.setModel("M310");
		OnlinePlayerActivity activity = start(MediaSource.MEDIA_SOURCE_MicroEyeshot, mBase + "/web/ep1.html", 0);
		waitFor(() -> video(activity).getVideoPath() != null || activity.isFinishing());
		assertEquals(mBase + "/media/ep1.m3u8", video(activity).getVideoPath());
		prepare(activity, 0);
		assertEquals("PLAY|" + mBase + "/web/ep1.html&mv|0/30000", mStates.get(mStates.size() - 1));
	}

	@Test
	public void webVideoFromThePhonePlaysLikeAWebPage() throws Exception {
		OnlinePlayerActivity activity = start(MediaSource.MEDIA_SOURCE_WEBVIDEO, mBase + "/web/ep1.html", 0);
		waitFor(() -> (mBase + "/media/ep1.m3u8").equals(video(activity).getVideoPath()));
	}

	@Test
	public void failingSourcesAreTriedInTurnUpToTheLastOne() throws Exception {
		// The first two sources list only the page without media, so the third source's ep1 ends
		// up playing.
		videoInfo("/epg/bvp3.js", "优酷", "/epg/a_p1.js", "搜狐", "/epg/b_p1.js", "腾讯", "/epg/c_p1.js");
		episodes("/epg/a_p1.js", true, "/web/none.html");
		episodes("/epg/b_p1.js", true, "/web/none.html");
		episodes("/epg/c_p1.js", true, "/web/ep1.html");
		OnlinePlayerActivity activity = start(MediaSource.MEDIA_SOURCE_MicroEyeshot, episode("/epg/bvp3.js", "v1", 0, "1", "/web/none.html"), 0);
		waitFor(() -> video(activity).getVideoPath() != null || activity.findViewById(R.id.on_relative_error_warn).isShown());
		assertEquals(mBase + "/media/ep1.m3u8", video(activity).getVideoPath());
	}

	@Test
	public void historyOfTheEpisodeLeftIsSignedWithItsOwnIds() throws Exception {
		playFirstEpisode();
		nextHistory();
		// Sending a new episode while one plays reports history for the one left. It is signed
		// with v1, not the new v2.
		send(PlayCMD.PLAY_CMD_PLAY, MediaSource.MEDIA_SOURCE_MicroEyeshot, episode("/epg/bvp.js", "v2", 1, "2", "/web/ep2.html"), 0);
		String history = nextHistory().getStringExtra("history");
		assertTrue(history, history.startsWith("userid=u1&videoid=v1&")
				&& history.endsWith("&sign=" + ButlerMD5Util.MD5Encode("userid=u1&videoid=v1&key=SIGN_KEY_PLACEHOLDER")));
	}

	@Test
	public void plainUrlAfterAWebPageStartsAtItsOwnPosition() throws Exception {
		OnlinePlayerActivity activity = start(MediaSource.MEDIA_SOURCE_MicroEyeshot, mBase + "/web/intro.html", 0);
		waitFor(() -> (mBase + "/media/intro.mp4").equals(video(activity).getVideoPath()));
		prepare(activity, 600000);
		// A plain URL after a web page starts at its own 30000, not at the intro's 90000.
		send(PlayCMD.PLAY_CMD_PLAY, MediaSource.MEDIA_SOURCE_DLNA, mBase + "/media/b.mp4", 30000);
		assertEquals(mBase + "/media/b.mp4", video(activity).getVideoPath());
		prepare(activity, 60000);
		assertEquals(30000, position(activity));
	}

	@Test
	public void positionKeptAtAQualityChangeIsNotReusedByTheNextEpisode() throws Exception {
		OnlinePlayerActivity activity = playFirstEpisode();
		((VideoView) activity.findViewById(R.id.online_videoview)).seekTo(120000);
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// After the quality change at 120000, the HD stream resumes there. When that episode
		// completes, the next one starts at 0.
		pressRight(shadowOf(mApp).getLatestPopupWindow(), R.id.on_txt_quality_name, 1);
		idleFor(2000);
		waitFor(() -> (mBase + "/media/ep1_hd.m3u8").equals(video(activity).getVideoPath()));
		prepare(activity, 600000);
		assertEquals(120000, position(activity));

		video(activity).getOnCompletionListener().onCompletion(new MediaPlayer());
		waitFor(() -> (mBase + "/media/ep2_hd.m3u8").equals(video(activity).getVideoPath()));
		prepare(activity, 600000);
		assertEquals(0, position(activity));
	}

	@Test
	public void fileUrlWithoutJsonClosesThePlayer() {
		OnlinePlayerActivity activity = start(MediaSource.MEDIA_SOURCE_DLNA, mBase + "/media/a.mp4", 0);
		// Non-JSON text from this source also closes a player that is already running.
		send(PlayCMD.PLAY_CMD_PLAY, MediaSource.MEDIA_SOURCE_MicroEyeshot, "no json here", 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void videoInfoWithoutSourcesIsRetriedThenShownAsError() throws Exception {
		videoInfo("/epg/empty.js");
		OnlinePlayerActivity activity = start(MediaSource.MEDIA_SOURCE_MicroEyeshot, episode("/epg/empty.js", "v1", 0, "1", "/web/ep1.html"), 0);
		waitFor(() -> activity.findViewById(R.id.on_relative_error_warn).isShown());
		// The empty video info is fetched twice before the error panel shows.
		assertEquals(2, Collections.frequency(mRequests, "GET /epg/empty.js "));
	}

	@Test
	public void qualityChosenIsSavedEvenWhenFocusMovesOn() throws Exception {
		OnlinePlayerActivity activity = playFirstEpisode();
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
		pressRight(popup, R.id.on_txt_quality_name, 1);
		// Focus leaves the quality row before the 2 s pass, yet the choice is still saved and
		// applied.
		popup.getContentView().findViewById(R.id.on_txt_skip_name).requestFocus();
		idleFor(2000);
		assertEquals(1, activity.getSharedPreferences("wsj_setting_info", Context.MODE_PRIVATE).getInt("video_quality", -1));
		waitFor(() -> (mBase + "/media/ep1_hd.m3u8").equals(video(activity).getVideoPath()));
	}

	@Test
	public void sourceChosenIsTheOneLoggedEvenWhenFocusMovesOn() throws Exception {
		videoInfo("/epg/bvp2.js", "优酷", "/epg/a_p1.js", "搜狐", "/epg/b_p1.js");
		episodes("/epg/a_p1.js", true, "/web/ep1.html");
		episodes("/epg/b_p1.js", true, "/web/ep1.html");
		OnlinePlayerActivity activity = start(MediaSource.MEDIA_SOURCE_MicroEyeshot, episode("/epg/bvp2.js", "v1", 0, "1", "/web/ep1.html"), 0);
		waitFor(() -> (mBase + "/media/ep1.m3u8").equals(video(activity).getVideoPath()));
		prepare(activity, 600000);
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
		pressRight(popup, R.id.on_txt_source_name, 1);
		popup.getContentView().findViewById(R.id.on_txt_scale_name).requestFocus();
		idleFor(2000);
		// The StatService log must name the source chosen with one press, the second in the list.
		assertTrue(ShadowLog.getLogsForTag("StatService").stream().anyMatch(l -> l.msg.equals("OnlinePlayerChangeSource [搜狐]")));
	}

	@Test
	public void plainUrlAfterAQualityChangeShowsItsOwnQuality() throws Exception {
		OnlinePlayerActivity activity = playFirstEpisode();
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		pressRight(shadowOf(mApp).getLatestPopupWindow(), R.id.on_txt_quality_name, 1);
		idleFor(2000);
		waitFor(() -> (mBase + "/media/ep1_hd.m3u8").equals(video(activity).getVideoPath()));
		send(PlayCMD.PLAY_CMD_PLAY, MediaSource.MEDIA_SOURCE_DLNA, mBase + "/media/b.mp4", 0);
		prepare(activity, 60000);
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		TextView quality = shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.on_txt_quality_name);
		// After a plain URL, the menu shows standard quality rather than the HD chosen for the
		// episode.
		assertEquals(activity.getString(R.string.videoquality_standard), quality.getText().toString());
	}

	@Test
	public void episodeListFromALaterPageStillStartsAtPageOne() throws Exception {
		videoInfo("/epg/bvp.js", "优酷", "/epg/yk_p2.js");
		episodes("/epg/yk_p1.js", false, "/web/ep1.html", "/web/ep2.html");
		episodes("/epg/yk_p2.js", true, "/web/ep3.html");
		// The video info names page 2, yet the list is read from page 1 on. Entry 2 is ep3, and
		// all 3 entries show.
		OnlinePlayerActivity activity = start(MediaSource.MEDIA_SOURCE_MicroEyeshot, episode("/epg/bvp.js", "v1", 2, "3", "/web/ep3.html"), 0);
		waitFor(() -> (mBase + "/media/ep3.m3u8").equals(video(activity).getVideoPath()) || activity.findViewById(R.id.on_relative_error_warn).isShown());
		assertEquals(mBase + "/media/ep3.m3u8", video(activity).getVideoPath());
		assertEquals(3, ((RecyclerView) activity.findViewById(R.id.on_recyclerView)).getAdapter().getItemCount());
	}

	@Test
	public void episodeRowsScrolledIntoViewTakeTheUnfocusedColour() throws Exception {
		videoInfo("/epg/bvp.js", "优酷", "/epg/yk_p1.js");
		// Forty episodes, more rows than fit, so scrolling brings new rows into view.
		String[] pages = new String[40];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = "/web/ep" + (i + 1) + ".html";
		}
		episodes("/epg/yk_p1.js", true, pages);
		OnlinePlayerActivity activity = start(MediaSource.MEDIA_SOURCE_MicroEyeshot, episode("/epg/bvp.js", "v1", 0, "1", "/web/ep1.html"), 0);
		waitFor(() -> (mBase + "/media/ep1.m3u8").equals(video(activity).getVideoPath()));
		prepare(activity, 600000);
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		idle();
		RecyclerView list = activity.findViewById(R.id.on_recyclerView);
		list.getChildAt(0).requestFocus();
		list.getChildAt(1).requestFocus();
		// The row focus left takes 0xffe1c151. After ten scrolls of one row height each, every
		// shown row must be 0xff008aff if it has focus and 0xffc4c4c4 if not.
		assertEquals(0xffe1c151, ((TextView) list.getChildAt(0).findViewById(R.id.on_txt_work)).getCurrentTextColor());
		for (int i = 0; i < 10; i++) {
			list.scrollBy(0, list.getChildAt(0).getHeight());
			idle();
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(list.getChildAt(i).hasFocus() ? 0xff008aff : 0xffc4c4c4, ((TextView) list.getChildAt(i).findViewById(R.id.on_txt_work)).getCurrentTextColor());
		}
	}
}
