package com.ixravik.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Looper;

import com.ixravik.LoopbackPhone;
import com.ixravik.data.ConnectAssist;
import com.ixravik.packethandle.MediaMsgHandler;
import com.ixravik.packethandle.MediaMsgHandlerThread;
import com.obdano.multiscreen.tv.WkdApplication;
import com.selnolix.mediaSharePlayer.ImagePlayerActivity;
import com.selnolix.mediaSharePlayer.R;
import com.selnolix.mediaSharePlayer.common.customview.TouchImageView;
import com.selnolix.mediaSharePlayer.playerinterface.PlayStateData;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.MediaType;
import com.selnolix.mediaSharePlayer.playerinterface.PlayerInterface.PlayState;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import obdano.manager.TcpClientListener;
import obdano.module.media.MediaClient;
import obdano.module.media.MediaModule;
import obdano.network.protocol.MediaPlay;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.Volume;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Phones on 127.0.0.1 push media to the TV's media server. */
@RunWith(RobolectricTestRunner.class)
public class MediaPushTest {
	private WkdApplication mApp;
	private int mPort;
	private final List<MediaClient> mPhones = new CopyOnWriteArrayList<MediaClient>();
	private HttpServer mHttp;

	/** A phone that keeps what the TV sends it. */
	static class Phone implements TcpClientListener {
		final List<Object> got = new CopyOnWriteArrayList<Object>();

		public void connected(String ip, int port) {
		}

		public void disconnected(String ip, int port, String reason) {
		}

		public void received(Object o) {
			got.add(o);
		}

		/** Waits for the next play state the TV sends and takes it. */
		MediaPlayState state() throws Exception {
			LoopbackPhone.await(() -> got.stream().anyMatch(o -> o instanceof MediaPlayState));
			Object o = got.stream().filter(x -> x instanceof MediaPlayState).findFirst().get();
			got.remove(o);
			return (MediaPlayState) o;
		}
	}

	@Before
	public void startMediaServer() throws Exception {
		LoopbackPhone.reset("obdano.module.media.MediaModule", "isHadMediaSvr");
		LoopbackPhone.reset("com.ixravik.packethandle.MediaMsgHandler", "mMediaMsgHandler");
		LoopbackPhone.reset("com.ixravik.packethandle.MediaMsgHandlerThread", "mMediaHandlerThread");
		LoopbackPhone.reset("com.ixravik.sendpacket.MediaSendThread", "sMediaSendThread");
		LoopbackPhone.reset("com.ixravik.media.MediaAssist", "mMediaAssist");
		LoopbackPhone.reset("com.ixravik.media.VolumeAssist", "mVolumeAssist");
		ConnectAssist.getMapMediaId().clear();
		ConnectAssist.getMapMediaIp().clear();
		mApp = WkdApplication.sWkdContext;
		MediaModule media = mApp.getSvrMgr().getMedia();
		assertEquals(0, media.startMediaSvr("127.0.0.1", MediaMsgHandler.getInstance(mApp)));
		LoopbackPhone.await(() -> media.querySvrState());
		LoopbackPhone.await(() -> MediaMsgHandlerThread.getInstance(mApp).getHandler() != null);
		mPort = Integer.parseInt(media.querySvrInfo());
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mHttp.start();
	}

	@After
	public void stopPhones() {
		for (MediaClient c : mPhones) {
			c.stop();
		}
		mHttp.stop(0);
	}

	private MediaClient connect(Phone phone) throws Exception {
		int known = ConnectAssist.getMapMediaId().size();
		MediaClient client = new MediaClient("127.0.0.1", mPort, phone);
		client.start();
		mPhones.add(client);
		LoopbackPhone.await(() -> client.isConnect() && ConnectAssist.getMapMediaId().size() > known);
		return client;
	}

	private static MediaPlay play(int cmd, String type, String url) {
		MediaPlay p = new MediaPlay();
		p.setCmd(cmd);
		p.setPlayType(type);
		p.setPlayUrl(url);
		return p;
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
		Phone phone = new Phone();
		MediaClient client = connect(phone);
		client.sendMediaPacketByTcp(play(0x2001, "image", url));
		Intent intent = nextActivity();
		assertEquals(ImagePlayerActivity.class.getName(), intent.getComponent().getClassName());
		ImagePlayerActivity act = Robolectric.buildActivity(ImagePlayerActivity.class, intent).setup().get();
		MediaPlayState shownState = phone.state();
		assertEquals(3, shownState.getPlayState());
		assertEquals(url + "&mp", shownState.getPlayUrl());

		float before = shown(act)[Matrix.MSCALE_X];
		client.sendMediaPacketByTcp(play(0x2007, null, null));
		LoopbackPhone.await(() -> shown(act)[Matrix.MSKEW_X] != 0);
		assertEquals(before, shown(act)[Matrix.MSKEW_X], 1e-3);

		client.sendMediaPacketByTcp(play(0x2006, null, null));
		MediaPlayState asked = phone.state();
		assertEquals(3, asked.getPlayState());
		assertEquals(url + "&mp", asked.getPlayUrl());

		client.sendMediaPacketByTcp(play(0x2004, null, null));
		MediaPlayState exit = phone.state();
		assertEquals(4, exit.getPlayState());
		assertEquals(url + "&mp", exit.getPlayUrl());
		assertTrue(act.isFinishing());
	}

	@Test
	public void aSecondPhoneTakingOverEndsTheFirstOnesSession() throws Exception {
		Phone first = new Phone(), second = new Phone();
		connect(first).sendMediaPacketByTcp(play(0x2001, "music", "http://127.0.0.1:9/a.mp3"));
		nextActivity();
		int firstId = ConnectAssist.getMapMediaId().keySet().iterator().next();
		MediaClient other = connect(second);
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
		assertEquals("http://127.0.0.1:9/a.mp3&ma", first.state().getPlayUrl());
		other.sendMediaPacketByTcp(play(0x2001, "image", "http://127.0.0.1:9/b.png"));
		MediaPlayState end = first.state();
		assertEquals(4, end.getPlayState());
		assertEquals("http://127.0.0.1:9/a.mp3&ma", end.getPlayUrl());
	}

	@Test
	public void volumeIsReadAndSet() throws Exception {
		Phone phone = new Phone();
		MediaClient client = connect(phone);
		Volume set = new Volume();
		set.setCmd(0x1012);
		set.setCurVolume(5);
		client.sendVolumePacket(set);
		AudioManager am = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
		LoopbackPhone.await(() -> am.getStreamVolume(AudioManager.STREAM_MUSIC) == 5);
		Volume ask = new Volume();
		ask.setCmd(0x1011);
		client.sendVolumePacket(ask);
		LoopbackPhone.await(() -> phone.got.stream().anyMatch(o -> o instanceof Volume));
		Volume vol = (Volume) phone.got.stream().filter(o -> o instanceof Volume).findFirst().get();
		assertEquals(0x100F, vol.getCmd());
		assertEquals(5, vol.getCurVolume());
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), vol.getMaxVolume());
	}

	@Test
	public void liveChannelStartsTheLiveAppOnceWithinThreeSeconds() throws Exception {
		MediaClient client = connect(new Phone());
		String hdp = "{\"platform\":\"hdpfans.com\",\"channelname\":\"CCTV1\",\"channelid\":5}";
		client.sendMediaPacketByTcp(play(0x2001, "live_video", hdp));
		Intent live = nextActivity();
		assertEquals("hdp.player.LivePlayerNew", live.getComponent().getClassName());
		assertEquals(5, live.getIntExtra("ChannelNum", -1));
		client.sendMediaPacketByTcp(play(0x2001, "live_video", hdp));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(mApp).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		client.sendMediaPacketByTcp(play(0x2001, "live_video", hdp));
		assertEquals(5, nextActivity().getIntExtra("ChannelNum", -1));

		client.sendMediaPacketByTcp(play(0x2001, "live_video",
				"{\"platform\":\"com.elinkway.tvlive2\",\"channelid\":\"17\",\"channelurl\":\"u\"}"));
		Intent home = nextActivity();
		assertEquals("com.elinkway.tvlive2.activity.ThirdLauncherSplashActivity", home.getComponent().getClassName());
		assertEquals("17", home.getStringExtra("channel_id"));
	}
}
