package network.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import com.obdano.multiscreen.tv.WkdApplication;

import obdano.manager.MsgHandler;
import obdano.manager.SvrMgr;
import obdano.network.tools.StrDataTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** LAN discovery: a phone's device request is answered with the box's name and remote port. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

	@Test
	public void deviceRequestIsAnsweredWithTheRemoteControlPort() throws Exception {
		ShadowBuild.setModel("电视 盒子");
		SvrMgr mgr = WkdApplication.sWkdContext.getSvrMgr();
		mgr.getHeartBeatAndRemote().startHeartbeatAndRemoteSvr("127.0.0.1", new MsgHandler() {
			public void onHandler(int id, Object o) {
			}

			public void onDisconnected(int id, String reason) {
			}

			public void onConnected(String ip, int port, int id) {
			}
		});
		String remotePort = mgr.getHeartBeatAndRemote().querySvrInfo().split("\\|")[0];
		try (DatagramSocket phone = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			try (DatagramSocket free = new DatagramSocket(0)) {
				SvrMgr.sDiscoveryPort = free.getLocalPort();
			}
			mgr.startDiscovery();
			byte[] req = new byte[17];
			System.arraycopy(new byte[] { 0, 0x0d, 0x40, 0x70, 0, 0, 0, 0, 0, 3, 2, (byte) 0xff }, 0, req, 0, 12);
			System.arraycopy("Phone".getBytes(), 0, req, 12, 5);
			phone.setSoTimeout(5000);
			phone.send(new DatagramPacket(req, req.length, InetAddress.getByName("127.0.0.1"), SvrMgr.sDiscoveryPort));
			byte[] buf = new byte[256];
			DatagramPacket rsp = new DatagramPacket(buf, buf.length);
			phone.receive(rsp);
			assertEquals(0x4070, ((buf[2] & 0xff) << 8) | (buf[3] & 0xff));
			int len = ((buf[0] & 0xff) << 8) | (buf[1] & 0xff);
			assertEquals(rsp.getLength(), len + 4);
			String name = new String(buf, 12, len - 8, StandardCharsets.UTF_8);
			assertTrue(name, name.startsWith("电视") && name.endsWith("[port:" + remotePort + "]"));
			assertEquals("127.0.0.1&Phone",
					mgr.getBroadCast().GetDevInfo().get(StrDataTool.getStringIpToLong("127.0.0.1")));
		}
	}
}
