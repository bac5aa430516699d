package com.ixravik.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.ixravik.LoopbackPhone;
import com.ixravik.data.ConnectAssist;
import com.obdano.multiscreen.tv.WkdApplication;
import com.selnolix.mediaSharePlayer.ImagePlayerActivity;
import com.selnolix.mediaSharePlayer.R;
import com.selnolix.mediaSharePlayer.common.customview.TouchImageView;
import com.selnolix.mediaSharePlayer.net.HttpDownload;
import com.selnolix.mediaSharePlayer.playerinterface.PlayCmdData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayStateData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.MediaType;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.PlayCMD;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.PlayState;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;

import javax.imageio.ImageIO;

import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.Volume;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Phones on 127.0.0.1 push images, volume and live channels to the TV's media server. */
@RunWith(RobolectricTestRunner.class)
public class MediaPushTest {
	private WkdApplication mApp;
	private HttpServer mHttp;

	@Before
	public void startMediaServer() throws Exception {
		MediaPhone.startServer();
		mApp = WkdApplication.sWkdContext;
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mHttp.start();
	}

	@After
	public void stop() {
		mHttp.stop(0);
		PlayerInterface.mInstance.unregisterDoer();
	}

	private Intent nextActivity() throws Exception {
		Intent[] next = new Intent[1];
		LoopbackPhone.await(() -> (next[0] = shadowOf(mApp).getNextStartedActivity()) != null);
		return next[0];
	}

	private static float[] shown(ImagePlayerActivity act) throws Exception {
		Field f = TouchImageView.class.getDeclaredField("matrix");
		f.setAccessible(true);
		float[] v = new float[9];
		((Matrix) f.get(act.findViewById(R.id.imageView))).getValues(v);
		return v;
	}

	private static void assertState(int state, String url, MediaPlayState got) {
		assertEquals(state + " " + url, got.getPlayState() + " " + got.getPlayUrl());
	}

	@Test
	public void pushedImageIsShownTurnedReportedAndClosed() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] body = png.toByteArray();
		mHttp.createContext("/pics/a.png", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		String url = "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/pics/a.png";
		MediaPhone phone = MediaPhone.connect();
		phone.send(0x2001, "image", url, 0);
		Intent intent = nextActivity();
		assertEquals(ImagePlayerActivity.class.getName(), intent.getComponent().getClassName());
		ImagePlayerActivity act = Robolectric.buildActivity(ImagePlayerActivity.class, intent).setup().get();
		assertState(3, url + "&mp", phone.state());

		float fitted = shown(act)[Matrix.MSCALE_X];
		phone.send(0x2007, null, null, 0);
		LoopbackPhone.await(() -> shown(act)[Matrix.MSKEW_X] != 0);
		assertEquals(fitted, shown(act)[Matrix.MSKEW_X], 1e-3);
		PlayCmdData zoom = new PlayCmdData();
		zoom.type = MediaType.MEDIA_TYPE_IMAGE;
		zoom.cmd = PlayCMD.PLAY_CMD_ZOOM_IN;
		PlayerInterface.mInstance.sendData(zoom);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(fitted * 1.25f, shown(act)[Matrix.MSKEW_X], 1e-3);
		// the control bar's zoom in enlarges like the command, zoom out shrinks
		act.findViewById(R.id.zoom_in).performClick();
		assertEquals(fitted * 1.25f * 1.25f, shown(act)[Matrix.MSKEW_X], 1e-3);
		act.findViewById(R.id.zoom_out).performClick();
		assertEquals(fitted * 1.25f, shown(act)[Matrix.MSKEW_X], 1e-3);
		// past the largest size a zoom is refused; a key then moves the image as shown
		for (int i = 0; i < 5; i++) {
			act.findViewById(R.id.zoom_in).performClick();
		}
		float[] big = shown(act);
		act.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(big[Matrix.MSKEW_X], shown(act)[Matrix.MSKEW_X], 1e-3);
		assertEquals(big[Matrix.MTRANS_Y] + 80, shown(act)[Matrix.MTRANS_Y], 1e-3);

		phone.send(0x2006, null, null, 0);
		assertState(3, url + "&mp", phone.state());
		phone.send(0x2004, null, null, 0);
		assertState(4, url + "&mp", phone.state());
		assertTrue(act.isFinishing());
	}

	@Test
	public void missingImageShowsTheErrorOnceAndAStopOpensNoPlayer() throws Exception {
		mHttp.createContext("/pics/none.png", ex -> {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		String url = "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/pics/none.png";
		MediaPhone phone = MediaPhone.connect();
		phone.send(0x2001, "image", url, 0);
		ImagePlayerActivity act = Robolectric.buildActivity(ImagePlayerActivity.class, nextActivity()).setup().get();
		assertState(0, url + "&mp", phone.state());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, act.findViewById(R.id.download_fail).getVisibility());
		phone.send(0x2004, null, null, 0);
		assertState(4, url + "&mp", phone.state());

		phone.send(0x2002, null, null, 0);
		Thread.sleep(500);
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	@Test
	public void downloadCountsPastTwentyOneMegabytesAndEndsOnAFailedConnection() throws Exception {
		byte[] body = new byte[22 << 20];
		mHttp.createContext("/big.bin", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		int[] progress = { 0, 100, 0 }; // last, lowest, errors
		File big = new File(mApp.getFilesDir(), "big.bin");
		HttpDownload down = new HttpDownload() {
			protected void onProgress(int p) {
				progress[0] = p;
				progress[1] = Math.min(progress[1], p);
			}

			protected void onError(String err) {
				progress[2]++;
			}
		};
		down.down("http://127.0.0.1:" + mHttp.getAddress().getPort() + "/big.bin", big.getPath());
		down.join(20000);
		assertEquals(100, progress[0]);
		assertTrue(progress[1] >= 0);
		assertEquals(body.length, big.length());

		down = new HttpDownload() {
			protected void onError(String err) {
				progress[2]++;
			}
		};
		down.down("http://127.0.0.1:1/none.png", new File(mApp.getFilesDir(), "none.png").getPath());
		down.join(5000);
		boolean running = down.isAlive();
		down.abortDown();
		assertFalse(running);
		assertEquals(1, progress[2]);
	}

	@Test
	public void aSecondPhoneTakingOverEndsTheFirstOnesSession() throws Exception {
		MediaPhone first = MediaPhone.connect();
		first.send(0x2001, "music", "http://127.0.0.1:9/a.mp3", 0);
		nextActivity();
		int firstId = ConnectAssist.getMapMediaId().keySet().iterator().next();
		MediaPhone second = MediaPhone.connect();
		// both phones are on 127.0.0.1 here: the second one is filed under another address
		MediaConnectInfo two = ConnectAssist.getMapMediaIp().get("127.0.0.1");
		ConnectAssist.saveMediaId(two.getConnectId(), "phone two");
		ConnectAssist.saveMediaIp("phone two", two);
		MediaConnectInfo one = new MediaConnectInfo();
		one.setConnectId(firstId);
		ConnectAssist.saveMediaIp("127.0.0.1", one);
		PlayStateData playing = new PlayStateData();
		playing.type = MediaType.MEDIA_TYPE_MUSIC;
		playing.state = PlayState.PLAY_STATE_PLAY;
		playing.fileURL = "http://127.0.0.1:9/a.mp3";
		PlayerInterface.mInstance.sendData(playing);
		assertState(1, "http://127.0.0.1:9/a.mp3&ma", first.state());
		second.send(0x2001, "image", "http://127.0.0.1:9/b.png", 0);
		assertState(4, "http://127.0.0.1:9/a.mp3&ma", first.state());
	}

	@Test
	public void volumeIsReadAndSet() throws Exception {
		MediaPhone phone = MediaPhone.connect();
		Volume set = new Volume();
		set.setCmd(0x1012);
		set.setCurVolume(5);
		phone.client.sendVolumePacket(set);
		AudioManager am = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
		LoopbackPhone.await(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 5);
		Volume ask = new Volume();
		ask.setCmd(0x1011);
		phone.client.sendVolumePacket(ask);
		LoopbackPhone.await(() -> phone.got.stream().anyMatch(o -> o instanceof Volume));
		Volume vol = (Volume) phone.got.stream().filter(o -> o instanceof Volume).findFirst().get();
		assertEquals(0x100F, vol.getCmd());
		assertEquals(5, vol.getCurVolume());
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), vol.getMaxVolume());
	}

	@Test
	public void liveChannelStartsTheLiveAppOnceWithinThreeSeconds() throws Exception {
		MediaPhone phone = MediaPhone.connect();
		String hdp = "{\"platform\":\"hdpfans.com\",\"channelname\":\"CCTV1\",\"channelid\":5}";
		phone.send(0x2001, "live_video", hdp, 0);
		Intent live = nextActivity();
		assertEquals("hdp.player.LivePlayerNew", live.getComponent().getClassName());
		assertEquals(5, live.getIntExtra("ChannelNum", -1));
		phone.send(0x2001, "live_video", hdp, 0);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(mApp).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		phone.send(0x2001, "live_video", hdp, 0);
		assertEquals(5, nextActivity().getIntExtra("ChannelNum", -1));

		phone.send(0x2001, "live_video", "{\"platform\":\"com.elinkway.tvlive2\",\"channelid\":\"17\",\"channelurl\":\"u\"}", 0);
		Intent home = nextActivity();
		assertEquals("com.elinkway.tvlive2.activity.ThirdLauncherSplashActivity", home.getComponent().getClassName());
		assertEquals("17", home.getStringExtra("channel_id"));
	}
}
