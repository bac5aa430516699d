package com.ixravik.media;

import com.ixravik.LoopbackPhone;
import com.ixravik.data.ConnectAssist;
import com.ixravik.packethandle.MediaMsgHandler;
import com.ixravik.packethandle.MediaMsgHandlerThread;
import com.obdano.multiscreen.tv.WkdApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import obdano.manager.TcpClientListener;
import obdano.module.media.MediaClient;
import obdano.module.media.MediaModule;
import obdano.network.protocol.MediaPlay;
import obdano.network.protocol.MediaPlayState;

/**
 * A phone on 127.0.0.1 connected to the TV's media server, which runs with this test's
 * application and fresh handler singletons (they outlive a test in Robolectric's sandbox).
 */
public class MediaPhone implements TcpClientListener {
	private static int sPort;
	public final List<Object> got = new CopyOnWriteArrayList<Object>();
	public MediaClient client;

	public static void startServer() throws Exception {
		LoopbackPhone.reset("obdano.module.media.MediaModule", "isHadMediaSvr");
		LoopbackPhone.reset("com.ixravik.packethandle.MediaMsgHandler", "mMediaMsgHandler");
		LoopbackPhone.reset("com.ixravik.packethandle.MediaMsgHandlerThread", "mMediaHandlerThread");
		LoopbackPhone.reset("com.ixravik.sendpacket.MediaSendThread", "sMediaSendThread");
		LoopbackPhone.reset("com.ixravik.media.MediaAssist", "mMediaAssist");
		LoopbackPhone.reset("com.ixravik.media.VolumeAssist", "mVolumeAssist");
		ConnectAssist.getMapMediaId().clear();
		ConnectAssist.getMapMediaIp().clear();
		WkdApplication app = WkdApplication.sWkdContext;
		MediaModule media = app.getSvrMgr().getMedia();
		media.startMediaSvr("127.0.0.1", MediaMsgHandler.getInstance(app));
		LoopbackPhone.await(() -> media.querySvrState());
		LoopbackPhone.await(() -> MediaMsgHandlerThread.getInstance(app).getHandler() != null);
		sPort = Integer.parseInt(media.querySvrInfo());
	}

	public static MediaPhone connect() throws Exception {
		int known = ConnectAssist.getMapMediaId().size();
		MediaPhone phone = new MediaPhone();
		phone.client = new MediaClient("127.0.0.1", sPort, phone);
		phone.client.start();
		LoopbackPhone.await(() -> phone.client.isConnect() && ConnectAssist.getMapMediaId().size() > known);
		return phone;
	}

	public void send(int cmd, String type, String url, int pos) {
		MediaPlay p = new MediaPlay();
		p.setCmd(cmd);
		p.setPlayType(type);
		p.setPlayUrl(url);
		p.setSeekPos(pos);
		client.sendMediaPacketByTcp(p);
	}

	/** Waits for the next play state the TV sends and takes it. */
	public MediaPlayState state() throws Exception {
		LoopbackPhone.await(() -> got.stream().anyMatch(o -> o instanceof MediaPlayState));
		Object o = got.stream().filter(x -> x instanceof MediaPlayState).findFirst().get();
		got.remove(o);
		return (MediaPlayState) o;
	}

	public void connected(String ip, int port) {
	}

	public void disconnected(String ip, int port, String reason) {
	}

	public void received(Object o) {
		got.add(o);
	}
}
