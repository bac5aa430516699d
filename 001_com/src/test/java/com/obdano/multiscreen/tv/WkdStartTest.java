package com.obdano.multiscreen.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.media.AudioManager;

import com.ixravik.LoopbackPhone;

import obdano.manager.SvrMgr;
import obdano.manager.TcpClientListener;
import obdano.module.media.MediaClient;
import obdano.network.protocol.Volume;
import obdano.module.heartbeatAndRemote.HeartbeatAndRemoteModule;
import obdano.network.protocol.RemoteControlInfo;
import obdano.network.tools.StrDataTool;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

/** The application starts the servers; phones on 127.0.0.1 reach them. */
@RunWith(RobolectricTestRunner.class)
public class WkdStartTest {
	static final String IP = "127.0.0.1";

	@BeforeClass
	public static void serversOn() throws Exception {
		// other tests of this sandbox may have started a server or made the handlers
		LoopbackPhone.reset("obdano.module.multiple.MultipleModule", "isHadMultipleSvr");
		LoopbackPhone.reset("com.ixravik.packethandle.MultipleMsgHandler", "mMultipleMsgHandler");
		LoopbackPhone.reset("com.ixravik.packethandle.MultipleMsgHandlerThread", "mMultipleHandlerThread");
		LoopbackPhone.reset("com.ixravik.sendpacket.MultipleSendThread", "sMultipleSendThread");
		LoopbackPhone.reset("obdano.module.media.MediaModule", "isHadMediaSvr");
		LoopbackPhone.reset("com.ixravik.packethandle.MediaMsgHandler", "mMediaMsgHandler");
		LoopbackPhone.reset("com.ixravik.packethandle.MediaMsgHandlerThread", "mMediaHandlerThread");
		LoopbackPhone.reset("com.ixravik.sendpacket.MediaSendThread", "sMediaSendThread");
		LoopbackPhone.reset("com.ixravik.media.VolumeAssist", "mVolumeAssist");
		System.setProperty("wkd.servers", "on");
		System.setProperty("wkd.upgrade.new.url", "http://127.0.0.1:9/none");
		System.setProperty("wkd.upgrade.old.url", "http://127.0.0.1:9/none");
		// Binds port 0 to learn a free UDP port, then closes it so the discovery server can bind
		// that number.
		try (DatagramSocket free = new DatagramSocket(0)) {
			SvrMgr.sDiscoveryPort = free.getLocalPort();
		}
		// A model with Chinese characters lets the discovery check read the name back as UTF-8.
		ShadowBuild.setModel("电视 盒子");
	}

	@AfterClass
	public static void serversOff() throws Exception {
		// Resets the remote and input method client singletons that this test's key path creates.
		LoopbackPhone.reset("com.obdano.parse.RemoteClient", "sRemoteClient");
		LoopbackPhone.reset("com.obdano.ime.InputMethodClient", "sInputMethodClient");
		System.setProperty("wkd.servers", "off");
		System.clearProperty("wkd.upgrade.new.url");
		System.clearProperty("wkd.upgrade.old.url");
	}

	static void await(Callable<Boolean> cond) throws Exception {
		// The condition is checked before each 50 ms sleep; once 30 s pass the test fails with
		// timed out.
		long end = System.currentTimeMillis() + 30000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	static int port(String info) {
		// Empty info gives -1, so a server without info never counts as having a port; for 5000|x
		// the result is 5000.
		return info.isEmpty() ? -1 : Integer.parseInt(info.split("\\|")[0]);
	}

	@Test
	public void serversStartAndAnswerPhones() throws Exception {
		SvrMgr mgr = WkdApplication.sWkdContext.getSvrMgr();
		// Waits until pairing has a positive port and all four servers report running.
		await(() -> port(mgr.getAuth().querySvrInfo()) > 0 && mgr.getAuth().querySvrState()
				&& mgr.getMultiple().querySvrState() && mgr.getMedia().querySvrState()
				&& mgr.getHeartBeatAndRemote().querySvrState());
		int remote = port(mgr.getHeartBeatAndRemote().querySvrInfo());
		int media = port(mgr.getMedia().querySvrInfo());
		// A plain connect and close on each port shows that it accepts TCP connections.
		for (int p : new int[] { remote, media, port(mgr.getMultiple().querySvrInfo()), port(mgr.getAuth().querySvrInfo()) })
			new Socket(IP, p).close();

		// a phone asks the volume and gets the music stream's
		List<Object> got = new CopyOnWriteArrayList<Object>();
		MediaClient client = new MediaClient(IP, media, new TcpClientListener() {
			public void connected(String ip, int p) {
			}

			public void disconnected(String ip, int p, String reason) {
			}

			public void received(Object o) {
				got.add(o);
			}
		});
		client.start();
		await(() -> client.isConnect());
		Volume ask = new Volume();
		// The request carries 0x1011, and the reply must carry 0x100F.
		ask.setCmd(0x1011);
		client.sendVolumePacket(ask);
		await(() -> !got.isEmpty());
		Volume vol = (Volume) got.get(0);
		assertEquals(0x100F, vol.getCmd());
		AudioManager am = (AudioManager) WkdApplication.sWkdContext.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), vol.getMaxVolume());
		client.stop();

		// a remote key from a heartbeat client reaches RemoteMsgHandler
		HeartbeatAndRemoteModule phone = new HeartbeatAndRemoteModule();
		phone.startHeartbeatClient(IP, remote, null);
		// Waits until the server lists this address as online, which queryOnlineResult reports as
		// 0.
		await(() -> mgr.getHeartBeatAndRemote().queryOnlineResult(IP) == 0);
		RemoteControlInfo key = new RemoteControlInfo();
		key.setCmd(4099);
		key.setRemotekey(21);
		// sent again until it arrives: the server can list the phone before the phone's client is connected
		await(() -> {
			HeartbeatAndRemoteModule.sendRemotePacketByUDP(key);
			// Arrival is read from the wkd_remote log tag, which must hold a line ending in
			// key:21.
			return ShadowLog.getLogsForTag("wkd_remote").stream().anyMatch(l -> l.msg.endsWith("key:21"));
		});
		phone.stopConn();

		// discovery names the remote-control port, with a Chinese device name too
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(IP))) {
			byte[] req = new byte[17];
			// Bytes 0 and 1 hold 13, the count of bytes after the first 4 in a 17-byte request;
			// the name Phone fills bytes 12 to 16.
			System.arraycopy(new byte[] { 0, 0x0d, 0x40, 0x70, 0, 0, 0, 0, 0, 3, 2, (byte) 0xff }, 0, req, 0, 12);
			System.arraycopy("Phone".getBytes(), 0, req, 12, 5);
			socket.setSoTimeout(5000);
			// a request whose length field passes its end is dropped, and the next one answered
			byte[] bad = req.clone();
			// A length of 127 runs past the 17 bytes sent.
			bad[1] = 0x7f;
			socket.send(new DatagramPacket(bad, bad.length, InetAddress.getByName(IP), SvrMgr.sDiscoveryPort));
			socket.send(new DatagramPacket(req, req.length, InetAddress.getByName(IP), SvrMgr.sDiscoveryPort));
			byte[] buf = new byte[256];
			DatagramPacket rsp = new DatagramPacket(buf, buf.length);
			socket.receive(rsp);
			// Bytes 2 and 3 of the reply must hold the same code 0x4070 as the request.
			assertEquals(0x4070, ((buf[2] & 0xff) << 8) | (buf[3] & 0xff));
			int len = ((buf[0] & 0xff) << 8) | (buf[1] & 0xff);
			// The length field counts the bytes after the first 4, so a 60-byte reply carries 56.
			assertEquals(rsp.getLength(), len + 4);
			// The name runs from byte 12 to the end of the reply, len - 8 bytes, and must end with
			// the remote port.
			String name = new String(buf, 12, len - 8, StandardCharsets.UTF_8);
			assertTrue(name, name.startsWith("电视") && name.endsWith("[port:" + remote + "]"));
			// The broadcast manager files the asking phone under its IP as a long, with its
			// address and the name it sent.
			assertEquals("127.0.0.1&Phone", mgr.getBroadCast().GetDevInfo().get(StrDataTool.getStringIpToLong(IP)));
		}
	}
}
