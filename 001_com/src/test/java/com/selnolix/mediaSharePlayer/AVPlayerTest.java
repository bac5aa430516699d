package com.selnolix.mediaSharePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.widget.VideoView;

import com.selnolix.mediaSharePlayer.common.customview.LyricView;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.MediaType;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.PlayCMD;

import iapp.eric.utils.base.Audio;
import lyricservice.LyricServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AVPlayerTest extends PlayerTestSupport {
	private LyricServer mLyrics;

	@Before
	public void startLyricService() throws Exception {
		File lrc = File.createTempFile("song", ".lrc");
		Files.write(lrc.toPath(), "[ti:Test Song]\n[ar:Tester]\n[00:00.50]one\n[00:05.00]two\n[00:09.00]three\n"
				.getBytes(StandardCharsets.UTF_8));
		mLyrics = new LyricServer(0, Collections.singletonList(lrc));
		Audio.LYRIC_SERVICE_URL = mLyrics.searchUrl();
	}

	@After
	public void stopLyricService() {
		mLyrics.stop();
		Audio.LYRIC_SERVICE_URL = null;
	}

	/** An MP3: ID3v2.3 tag (TIT2 in Latin-1, TPE1 in UTF-16), one frame of silence, an ID3v1 tag. */
	private static byte[] mp3(String title, String artist) throws Exception {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		frame(frames, "TIT2", 0, title.getBytes(StandardCharsets.ISO_8859_1));
		frame(frames, "TPE1", 1, artist.getBytes(StandardCharsets.UTF_16));
		int n = frames.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) (n >> 21 & 0x7f), (byte) (n >> 14 & 0x7f),
				(byte) (n >> 7 & 0x7f), (byte) (n & 0x7f) });
		frames.writeTo(out);
		out.write(new byte[] { (byte) 0xff, (byte) 0xfb, (byte) 0x90, 0 });
		out.write(new byte[413]);
		byte[] v1 = new byte[128];
		System.arraycopy("TAG".getBytes(StandardCharsets.ISO_8859_1), 0, v1, 0, 3);
		out.write(v1);
		return out.toByteArray();
	}

	private static void frame(ByteArrayOutputStream out, String id, int enc, byte[] text) throws Exception {
		int n = text.length + 1;
		out.write(id.getBytes(StandardCharsets.ISO_8859_1));
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n, 0, 0, (byte) enc });
		out.write(text);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o instanceof Class ? null : o);
	}

	private void send(PlayCMD c, int pos) {
		PlayerInterface.mInstance.sendData(cmd(MediaType.MEDIA_TYPE_MUSIC, c, null, pos));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last state reported; its position at most a timer period (1 s) past the one given. */
	private void assertState(String state, int pos, int duration, String url) {
		shadowOf(Looper.getMainLooper()).idle();
		String last = mStates.get(mStates.size() - 1);
		String[] f = last.split("[ /]", 4);
		assertEquals(last, state + " " + duration + " " + url, f[0] + " " + f[2] + " " + f[3]);
		assertTrue(mStates.toString(), Integer.parseInt(f[1]) >= pos && Integer.parseInt(f[1]) < pos + 1000);
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private MusicPlayerActivity startMusic(String url) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 10));
		PlayerInterface.mInstance.sendData(cmd(MediaType.MEDIA_TYPE_MUSIC, PlayCMD.PLAY_CMD_PLAY, url, 0));
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<MusicPlayerActivity> ctl = Robolectric.buildActivity(MusicPlayerActivity.class, intent).create();
		ctl.get().mAnimCD = new AlphaAnimation(1, 1); // an endless spin would keep moving the looper's clock
		MusicPlayerActivity act = ctl.start().postCreate(null).resume().visible().get();
		idleFor(200);
		return act;
	}

	@Test
	public void pushedMusicPlaysWithLyricsAndObeysThePhone() throws Exception {
		String url = serve("/music/a.mp3", mp3("Test Song", "Tester"));
		MusicPlayerActivity act = startMusic(url);
		LyricView lyrics = (LyricView) act.findViewById(R.id.lyric_view);
		File lrc = new File(mApp.getFilesDir(), "a.lrc");
		((Thread) field(lyrics, "mDownLyricThread")).join(5000);
		assertTrue(lrc.exists());
		idleFor(1000);
		assertState("PLAY_STATE_PLAY", 1000, 30000, url);
		assertEquals(0, field(lyrics, "lrcIndex"));

		send(PlayCMD.PLAY_CMD_SEEK, 5000);
		idleFor(1000);
		assertState("PLAY_STATE_PLAY", 5000, 30000, url);
		assertEquals(1, field(lyrics, "lrcIndex"));
		send(PlayCMD.PLAY_CMD_PAUSE, 0);
		assertState("PLAY_STATE_PAUSE", 5000, 30000, url);
		send(PlayCMD.PLAY_CMD_RESUME, 0);
		assertState("PLAY_STATE_PLAY", 5000, 30000, url);
		send(PlayCMD.PLAY_CMD_STOP, 0);
		assertState("PLAY_STATE_STOP", 0, 0, url);
		send(PlayCMD.PLAY_CMD_EXIT, 0);
		assertState("PLAY_STATE_EXIT", 0, 0, url);
		assertTrue(act.isFinishing());
	}

	@Test
	public void unknownSongShowsNoLyricsAndAPlaybackErrorExits() throws Exception {
		String url = serve("/music/b.mp3", mp3("Other Song", "Nobody"));
		MusicPlayerActivity act = startMusic(url);
		waitFor("PLAY_STATE_PLAY 0/30000 " + url);
		LyricView lyrics = (LyricView) act.findViewById(R.id.lyric_view);
		((Thread) field(lyrics, "mDownLyricThread")).join(5000);
		assertEquals(0, field(LyricView.class, "showTextFlag"));
		assertTrue(field(lyrics, "mLrcList") == null);
		assertFalse(new File(mApp.getFilesDir(), "b.lrc").exists());

		shadowOf((MediaPlayer) field(act, "mPlayer")).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		waitFor("PLAY_STATE_ERROR");
		waitFor("PLAY_STATE_EXIT");
		assertTrue(act.isFinishing());
	}

	@Test
	public void videoScreenPlaysReportsAndExits() throws Exception {
		String url = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/video/v.mp4";
		Intent intent = new Intent(mApp, VideoPlayerActivity.class).putExtra("MediaType", MediaType.MEDIA_TYPE_VIDEO.ordinal())
				.putExtra("PlayCMD", PlayCMD.PLAY_CMD_PLAY.ordinal()).putExtra("FileURL", url);
		VideoPlayerActivity act = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		VideoView view = (VideoView) act.findViewById(R.id.video_view);
		assertEquals(url, shadowOf(view).getVideoURIString());
		shadowOf(view).getOnPreparedListener().onPrepared(null);
		waitFor("PLAY_STATE_PLAY");
		PlayerInterface.mInstance.sendData(cmd(MediaType.MEDIA_TYPE_VIDEO, PlayCMD.PLAY_CMD_EXIT, "", 0));
		waitFor("PLAY_STATE_EXIT 0/");
		assertTrue(act.isFinishing());
	}
}
