/*
 * Plays pushed music end to end. A MediaPhone sends command packets, a local HttpServer serves
 * generated MP3 files, and a LyricServer answers lyric searches from two .lrc files. push sends
 * the phone's commands, then builds the started activity under Robolectric; until reads the play
 * states the phone gets back. The tests check lyric download and the current lyric line, seek, the
 * phone's control commands, and exit after playback errors. Audio.LYRIC_SERVICE_URL points at the
 * lyric server from start until stop sets it back to null.
 */
package com.selnolix.mediaSharePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.ixravik.LoopbackPhone;
import com.ixravik.media.MediaPhone;
import com.obdano.multiscreen.tv.WkdApplication;
import com.selnolix.mediaSharePlayer.common.customview.LyricView;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface;
import com.sun.net.httpserver.HttpServer;

import iapp.eric.utils.base.Audio;
import lyricservice.LyricServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import obdano.network.protocol.MediaPlayState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A phone on 127.0.0.1 pushes music; the player shows the lyrics the lyric service has for it. */
@RunWith(RobolectricTestRunner.class)
public class MusicPushTest {
	private HttpServer mHttp;
	private LyricServer mLyrics;
	private WkdApplication mApp;

	@Before
	public void start() throws Exception {
		MediaPhone.startServer();
		mApp = WkdApplication.sWkdContext;
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mHttp.start();
		File lrc = File.createTempFile("song", ".lrc");
		// The three-line lyrics have lines at 0.5 s, 5 s and 9 s, and the short lyrics one line at
		// 1 s. The tests that expect lyrics serve MP3 tags with these same titles and artists.
		Files.write(lrc.toPath(), "[ti:Test Song]\n[ar:Tester]\n[00:00.50]one\n[00:05.00]two\n[00:09.00]three\n"
				.getBytes(StandardCharsets.UTF_8));
		File shortLrc = File.createTempFile("short", ".lrc");
		Files.write(shortLrc.toPath(), "[ti:Short Song]\n[ar:Tester]\n[00:01.00]only\n".getBytes(StandardCharsets.UTF_8));
		mLyrics = new LyricServer(0, Arrays.asList(lrc, shortLrc));
		Audio.LYRIC_SERVICE_URL = mLyrics.searchUrl();
	}

	@After
	public void stop() {
		mLyrics.stop();
		Audio.LYRIC_SERVICE_URL = null;
		mHttp.stop(0);
		// Clears the doer registered with the shared PlayerInterface instance so it does not carry
		// into the next test.
		PlayerInterface.mInstance.unregisterDoer();
	}

	/** An MP3: ID3v2.3 tag (TIT2 in Latin-1, TPE1 in UTF-16), one frame of silence, an ID3v1 tag. */
	private String serveMp3(String path, String title, String artist) throws Exception {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		frame(frames, "TIT2", 0, title.getBytes(StandardCharsets.ISO_8859_1));
		frame(frames, "TPE1", 1, artist.getBytes(StandardCharsets.UTF_16));
		int n = frames.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Header: ID3, version 3 revision 0, no flags, then the tag size in synchsafe form, seven
		// bits per byte with the top bit clear. For n = 200 the size bytes are 0, 0, 1, 72, since
		// 1*128 + 72 = 200.
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) (n >> 21 & 0x7f), (byte) (n >> 14 & 0x7f),
				(byte) (n >> 7 & 0x7f), (byte) (n & 0x7f) });
		frames.writeTo(out);
		out.write(new byte[] { (byte) 0xff, (byte) 0xfb, (byte) 0x90, 0 });
		out.write(new byte[413]);
		// The trailing 128-byte ID3v1 tag is TAG followed by zeros, so its own title and artist
		// fields are empty.
		byte[] v1 = new byte[128];
		System.arraycopy("TAG".getBytes(StandardCharsets.ISO_8859_1), 0, v1, 0, 3);
		out.write(v1);
		byte[] body = out.toByteArray();
		// Each request gets the whole body with status 200. The returned URL uses the port the
		// server picked.
		mHttp.createContext(path, ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		return "http://127.0.0.1:" + mHttp.getAddress().getPort() + path;
	}

	private static void frame(ByteArrayOutputStream out, String id, int enc, byte[] text) throws Exception {
		// The size counts the text plus the leading encoding byte and is written as a plain
		// big-endian int. For Test Song (9 Latin-1 bytes) it is 10. The two zero bytes after it
		// are the frame flags.
		int n = text.length + 1;
		out.write(id.getBytes(StandardCharsets.ISO_8859_1));
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n, 0, 0, (byte) enc });
		out.write(text);
	}

	private static Object field(Object o, String name) throws Exception {
		// A Class argument reads a static field of that class; any other object reads an instance
		// field declared on its own class, not on a superclass.
		Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o instanceof Class ? null : o);
	}

	/** Takes the phone's play states up to the first one in this state at or past this position. */
	private static MediaPlayState until(MediaPhone phone, int state, int pos) throws Exception {
		// Has no bound of its own: it ends only when a matching state arrives or phone.state
		// throws.
		for (;;) {
			MediaPlayState s = phone.state();
			if (s.getPlayState() == state && s.getCurrentPos() >= pos) {
				return s;
			}
		}
	}

	private MusicPlayerActivity push(MediaPhone phone, String url, int seekPos) throws Exception {
		// Robolectric's media player needs media info for a data source before it can prepare it.
		// Here it gets a 30000 ms duration and a 10 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 10));
		phone.send(0x6301, null, null, 0);
		phone.send(0x2001, "music", url, seekPos);
		Intent[] next = new Intent[1];
		// Waits until the push has started an activity. The one-element array lets the lambda keep
		// the intent it found.
		LoopbackPhone.await(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null);
		assertEquals(MusicPlayerActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(seekPos, next[0].getIntExtra("Position", -1));
		ActivityController<MusicPlayerActivity> ctl = Robolectric.buildActivity(MusicPlayerActivity.class, next[0]).create();
		ctl.get().mAnimCD = new AlphaAnimation(1, 1); // an endless spin would keep moving the looper's clock
		// Runs the rest of the lifecycle so the player is started, resumed and visible before any
		// command is sent.
		return ctl.start().postCreate(null).resume().visible().get();
	}

	@Test
	public void pushedMusicPlaysWithLyricsAndObeysThePhone() throws Exception {
		MediaPhone phone = MediaPhone.connect();
		String url = serveMp3("/music/a.mp3", "Test Song", "Tester");
		MusicPlayerActivity act = push(phone, url, 5000);
		LyricView lyrics = (LyricView) act.findViewById(R.id.lyric_view);
		((Thread) field(lyrics, "mDownLyricThread")).join(5000);
		assertTrue(new File(mApp.getFilesDir(), "a.lrc").exists());
		// Playing at 5000 ms or later shows the pushed start position was applied. The reported
		// URL carries &ma after the pushed one.
		MediaPlayState playing = until(phone, 1, 5000);
		assertEquals(30000, playing.getMaxDuration());
		assertEquals(url + "&ma", playing.getPlayUrl());
		// At 5000 ms the current lyric line is index 1, the 5 s line. After the seek to 9500 it is
		// index 2, the 9 s line.
		assertEquals(1, field(lyrics, "lrcIndex"));

		phone.send(0x2003, null, null, 9500);
		until(phone, 1, 9500);
		assertEquals(2, field(lyrics, "lrcIndex"));
		// the next song's shorter lyrics are drawn from their first line
		lyrics.downLoadLyricView(act, serveMp3("/music/c.mp3", "Short Song", "Tester"));
		((Thread) field(lyrics, "mDownLyricThread")).join(5000);
		// Runs the tasks pending on the main looper before the new lyric list is read and drawn.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((java.util.List<?>) field(lyrics, "mLrcList")).size());
		lyrics.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		// Each command is followed by a wait for the state it should lead to, at or past 9500 ms
		// while the song stays loaded. The next command is only sent once the phone has seen that
		// state.
		phone.send(0x200D, null, null, 0);
		until(phone, 2, 9500);
		phone.send(0x200E, null, null, 0);
		until(phone, 1, 9500);
		phone.send(0x2002, null, null, 0);
		until(phone, 3, 0);
		phone.send(0x2004, null, null, 0);
		// The final state still reports the pushed URL with its &ma suffix, and the activity is
		// finishing.
		assertEquals(url + "&ma", until(phone, 4, 0).getPlayUrl());
		assertTrue(act.isFinishing());
	}

	@Test
	public void unknownSongShowsNoLyricsAndAPlaybackErrorExits() throws Exception {
		MediaPhone phone = MediaPhone.connect();
		String url = serveMp3("/music/b.mp3", "Other Song", "Nobody");
		MusicPlayerActivity act = push(phone, url, 0);
		LyricView lyrics = (LyricView) act.findViewById(R.id.lyric_view);
		((Thread) field(lyrics, "mDownLyricThread")).join(5000);
		// showTextFlag is static, so the class is passed to field. A flag of 0, no lyric list and
		// no b.lrc file show that no lyrics were found for this song.
		assertEquals(0, field(LyricView.class, "showTextFlag"));
		assertNull(field(lyrics, "mLrcList"));
		assertFalse(new File(mApp.getFilesDir(), "b.lrc").exists());

		until(phone, 1, 0);
		// Calls the error listener through the shadow. The phone must then see state 0 and after
		// it state 4, and the activity finishes.
		shadowOf((MediaPlayer) field(act, "mPlayer")).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		until(phone, 0, 0);
		until(phone, 4, 0);
		assertTrue(act.isFinishing());
	}

	@Test
	public void aSongThatCannotBeOpenedOrWhoseMediaServerDiesShowsTheErrorAndExits() throws Exception {
		MediaPhone phone = MediaPhone.connect();
		// An exception registered for this data source makes opening the stream fail at once;
		// nothing listens behind the URL.
		String gone = "http://127.0.0.1:9/music/gone.mp3";
		ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("unreachable"));
		MusicPlayerActivity act = push(phone, gone, 0);
		until(phone, 0, 0);
		until(phone, 4, 0);
		assertTrue(act.isFinishing());
		// The latest toast's message view must hold the load-failure string.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message);
		assertEquals(act.getString(R.string.music_load_fail), toast.getText().toString());

		// A second push on the same phone plays a served file and then raises a server-died error.
		act = push(phone, serveMp3("/music/d.mp3", "Other Song", "Nobody"), 0);
		until(phone, 1, 0);
		shadowOf((MediaPlayer) field(act, "mPlayer")).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		MediaPlayState next = phone.state();
		// Up to five further state-1 reports, sent before the error took effect, are skipped
		// before the next state must be 0.
		for (int i = 0; i < 5 && next.getPlayState() == 1; i++) {
			next = phone.state();
		}
		assertEquals(0, next.getPlayState());
		until(phone, 4, 0);
		assertTrue(act.isFinishing());
	}
}
