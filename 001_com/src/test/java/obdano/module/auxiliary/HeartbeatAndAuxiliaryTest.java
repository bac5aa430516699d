/*
 * Exercises the heartbeat-and-remote server, which is started once for the class, using a
 * phone-side heartbeat client and raw clients. Before the server starts, two free UDP ports are
 * found by binding and closing sockets, and they are written into AuxiliaryModule's static ports.
 * The first test sends remote keys by UDP and by TCP, pushes a tool packet to the heartbeat peers,
 * and watches the online state drop to -372 when the phone disconnects. The second test times the
 * state-recovery send: it is slow with no mobile listening and quick once an AuxiliaryMobile
 * answers.
 */
package obdano.module.auxiliary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import obdano.manager.MsgHandler;
import obdano.module.heartbeatAndRemote.HeartbeatAndRemoteModule;
import obdano.module.heartbeatAndRemote.HeartbeatListener;
import obdano.network.adds.Client;
import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.CommonTool;
import obdano.network.protocol.FeedbackTVInfo;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.RemoteControlInfo;
import obdano.network.protocol.StateHold;
import obdano.network.protocol.Volume;

import org.junit.BeforeClass;
import org.junit.Test;

/** The remote-control server and the auxiliary channel, phone side on loopback. */
public class HeartbeatAndAuxiliaryTest {
	static final String IP = "127.0.0.1";
	/**
	 * Static because the handler is installed once and both tests read it; entries keep their
	 * order of arrival.
	 */
	static final List<Object> handled = new CopyOnWriteArrayList<Object>();
	static HeartbeatAndRemoteModule tv = new HeartbeatAndRemoteModule();
	static int port;

	static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Closing the sockets at the end of the try frees both ports for the modules to bind.
		try (DatagramSocket mobile = new DatagramSocket(0); DatagramSocket box = new DatagramSocket(0)) {
			AuxiliaryModule.sMobilePort = mobile.getLocalPort();
			AuxiliaryModule.sTvBoxPort = box.getLocalPort();
		}
		assertEquals(0, tv.startHeartbeatAndRemoteSvr(IP, new MsgHandler() {
			public void onHandler(int id, Object o) {
				handled.add(o);
			}

			public void onDisconnected(int id, String reason) {
			}

			public void onConnected(String ip, int p, int id) {
			}
		}));
		// The info string is the TCP port, a '|', and the UDP port one higher.
		port = Integer.parseInt(tv.querySvrInfo().split("\\|")[0]);
		await(() -> tv.querySvrState());
	}

	static RemoteControlInfo key(int k) {
		RemoteControlInfo info = new RemoteControlInfo();
		info.setCmd(4099);
		info.setRemotekey(k);
		return info;
	}

	@Test
	public void remoteKeysByTcpAndUdpAndOnlineState() throws Exception {
		assertEquals(port + "|" + (port + 1), tv.querySvrInfo());
		List<Object> pushed = new CopyOnWriteArrayList<Object>();
		HeartbeatAndRemoteModule phone = new HeartbeatAndRemoteModule();
		assertEquals(0, phone.startHeartbeatClient(IP, port, new HeartbeatListener() {
			public void disconnected(String ip, int p, String reason) {
			}

			public void connected(String ip, int p) {
			}

			public void receive(Object o) {
				pushed.add(o);
			}
		}));
		await(() -> tv.queryOnlineResult(IP) == 0);
		// Repeats the UDP send until it reports more than zero.
		await(() -> HeartbeatAndRemoteModule.sendRemotePacketByUDP(key(21)) > 0);
		// a tool reply falling back to the heartbeat peers keeps the connection
		CommonTool tool = new CommonTool();
		tool.setCmd(0xE210);
		assertEquals(0, tv.sendStateRecoveryPacketByUDP(tool));
		await(() -> pushed.size() == 1);
		assertEquals(0xE210, ((CommonTool) pushed.get(0)).getCmd());
		assertEquals(0, tv.queryOnlineResult(IP));
		Client tcp = new Client();
		tcp.start();
		for (Class<?> c : new Class<?>[] { RemoteControlInfo.class, Volume.class, AppOperationResult.class,
				MediaPlayState.class, StateHold.class, CommonTool.class, FeedbackTVInfo.class })
			tcp.getKryo().register(c);
		// Connects by TCP to the server port and by UDP to the port one above it.
		tcp.connect(5000, InetAddress.getByName(IP), port, port + 1);
		tcp.sendTCP(key(22));
		// The UDP key 21 arrived first, so it sits before the TCP key 22.
		await(() -> handled.size() >= 2);
		assertEquals(21, ((RemoteControlInfo) handled.get(0)).getRemotekey());
		assertEquals(22, ((RemoteControlInfo) handled.get(1)).getRemotekey());
		tcp.stop();
		phone.stopConn();
		await(() -> tv.queryOnlineResult(IP) == -372);
	}

	@Test
	public void stateRecoveryIsResentUntilTheMobileAcknowledges() throws Exception {
		HeartbeatAndRemoteModule phone = new HeartbeatAndRemoteModule();
		phone.startHeartbeatClient(IP, port, null);
		await(() -> tv.queryOnlineResult(IP) == 0);
		StateHold hold = new StateHold();
		hold.setStateInfo("playing");
		long t0 = System.currentTimeMillis();
		assertEquals(0, tv.sendStateRecoveryPacketByUDP(hold, IP));
		// With nothing listening on sMobilePort, the call takes at least 2.9 seconds before it
		// returns 0.
		assertTrue(System.currentTimeMillis() - t0 >= 2900);
		List<Object> got = new CopyOnWriteArrayList<Object>();
		// Listens on the mobile port and records each object it receives.
		new AuxiliaryMobile(AuxiliaryModule.sMobilePort, (ip, p, len, o) -> got.add(o)).start("mobile");
		t0 = System.currentTimeMillis();
		assertEquals(0, tv.sendStateRecoveryPacketByUDP(hold, IP));
		assertTrue(System.currentTimeMillis() - t0 < 1500);
		// Read without waiting, so the packet is expected to be recorded by the time the send
		// returns.
		assertEquals("playing", ((StateHold) got.get(0)).getStateInfo());
		phone.stopConn();
		// a phone not connected to the heartbeat server gets nothing
		assertEquals(-372, tv.sendStateRecoveryPacketByUDP(hold, "127.0.0.2"));
	}
}
