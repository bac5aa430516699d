/*
 * Drives the media and multiple modules end to end over loopback. Each test starts a server with a
 * Recorder as its handler, parses the port from querySvrInfo, waits for the server state, and
 * connects the matching client with a second Recorder. It then sends one packet up. The
 * server-side Recorder notes which connection id delivered the packet, and that id is used to send
 * a reply back down to the client. An id 100 above it is expected to give -374. A third test holds
 * a port open and checks that the port scanner settles on a higher one.
 */
package obdano.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import obdano.manager.MsgHandler;
import obdano.manager.TcpClientListener;
import obdano.module.media.MediaClient;
import obdano.module.media.MediaModule;
import obdano.module.multiple.MultipleClient;
import obdano.module.multiple.MultipleModule;
import obdano.network.protocol.AppOperationInfo;
import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.MediaPlay;
import obdano.network.protocol.MediaPlayState;
import obdano.network.tools.ScanPort;

import org.junit.Test;

/** Media and multiple servers with their phone-side clients on loopback. */
public class MediaAndMultipleTest {
	static final String IP = "127.0.0.1";

	/**
	 * Polls the condition every 50 ms and fails the test after 15 seconds rather than hanging.
	 */
	static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** records connection ids and packets, both sides */
	static class Recorder extends MsgHandler implements TcpClientListener {
		/**
		 * Copy-on-write because network threads append while the test thread reads the size and
		 * the items.
		 */
		final List<Object> got = new CopyOnWriteArrayList<Object>();
		/**
		 * Volatile so values set on network threads are seen by the test thread; -1 and -2 differ,
		 * so the two ids compare equal only once both callbacks have run.
		 */
		volatile int connectedId = -1, packetId = -2;

		public void onHandler(int id, Object o) {
			packetId = id;
			got.add(o);
		}

		public void onDisconnected(int id, String reason) {
		}

		public void onConnected(String ip, int port, int id) {
			connectedId = id;
		}

		public void connected(String ip, int port) {
		}

		public void disconnected(String ip, int port, String reason) {
		}

		public void received(Object o) {
			got.add(o);
		}
	}

	@Test
	public void mediaPlayReachesTheHandlerAndTheStateGoesBack() throws Exception {
		Recorder tv = new Recorder(), phone = new Recorder();
		MediaModule media = new MediaModule();
		assertEquals(0, media.startMediaSvr(IP, tv));
		int port = Integer.parseInt(media.querySvrInfo());
		await(() -> media.querySvrState());
		MediaClient client = new MediaClient(IP, port, phone);
		client.start();
		await(() -> client.isConnect());
		MediaPlay play = new MediaPlay();
		play.setCmd(0x2001);
		play.setPlayType("image");
		play.setPlayUrl("http://127.0.0.1/a.jpg");
		assertTrue(client.sendMediaPacketByTcp(play) > 0);
		await(() -> tv.got.size() == 1);
		assertEquals("http://127.0.0.1/a.jpg", ((MediaPlay) tv.got.get(0)).getPlayUrl());
		// The handler's id matches the connection id, so the reply is addressed to the connection
		// that sent the packet.
		assertEquals(tv.connectedId, tv.packetId);
		MediaPlayState state = new MediaPlayState();
		state.setCurrentPos(42);
		assertTrue(media.sendMediaPacketByTCP(tv.packetId, state) > 0);
		await(() -> phone.got.size() == 1);
		assertEquals(42, ((MediaPlayState) phone.got.get(0)).getCurrentPos());
		// No connection holds this id, and the send is expected to return -374.
		assertEquals(-374, media.sendMediaPacketByTCP(tv.packetId + 100, state));
		client.stop();
	}

	@Test
	public void appOperationReachesTheHandlerAndTheResultGoesBack() throws Exception {
		Recorder tv = new Recorder(), phone = new Recorder();
		MultipleModule multiple = new MultipleModule();
		assertEquals(0, multiple.startMultipleSvr(IP, tv));
		int port = Integer.parseInt(multiple.querySvrInfo());
		await(() -> multiple.querySvrState());
		MultipleClient client = new MultipleClient(IP, port, phone);
		client.start();
		await(() -> client.isConnect());
		AppOperationInfo info = new AppOperationInfo();
		info.setCmd(0x500B);
		info.setApkPkgName("com.example.demo");
		assertTrue(client.sendAppOperationInfoPacket(info) > 0);
		await(() -> tv.got.size() == 1);
		assertEquals("com.example.demo", ((AppOperationInfo) tv.got.get(0)).getApkPkgName());
		assertEquals(tv.connectedId, tv.packetId);
		AppOperationResult result = new AppOperationResult();
		result.setCmd(0x500C);
		assertTrue(multiple.sendMultiplePacketByTCP(tv.packetId, result) > 0);
		await(() -> phone.got.size() == 1);
		assertEquals(0x500C, ((AppOperationResult) phone.got.get(0)).getCmd());
		assertEquals(-374, multiple.sendMultiplePacketByTCP(tv.packetId + 100, result));
		client.stop();
	}

	@Test
	public void portScanSkipsATakenPort() throws Exception {
		// Backlog 1 on loopback; the socket stays bound for the whole try block, so the first port
		// of the scanned range is taken.
		try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getByName(IP))) {
			int taken = held.getLocalPort();
			ScanPort scan = ScanPort.getInstance(IP);
			scan.startScan(taken, taken + 5);
			await(() -> scan.getScanRes());
			scan.stopScan();
			// Only checks that the port found lies above the held one.
			assertTrue(scan.getPort() > taken);
		}
	}
}
