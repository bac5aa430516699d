/*
 * Pairs a phone with the MD5 auth server over loopback, then checks that a client with the wrong
 * key is turned away. The server's info string is the port and the method separated by '|'. A
 * second AuthModule performs the pairing and reports through a latch, and the stored key is then
 * checked through the shared IAuther.SERVER. A raw client next speaks the protocol by hand:
 * BIND_SVR brings a READY_BIND reply carrying a random, and a wrong BIND_KEY gets the connection
 * closed with no further reply.
 */
package obdano.module.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import obdano.network.adds.Client;
import obdano.network.adds.Connection;
import obdano.network.adds.Listener;

import org.junit.Test;

/** Pairing on loopback. */
public class AuthTest {
	static final String IP = "127.0.0.1";

	/**
	 * Builds a protocol message with the given command and description text.
	 */
	static AuthProtocol.KryoAuthProtocol cmd(String cmd, String desc) {
		AuthProtocol.KryoAuthProtocol p = new AuthProtocol.KryoAuthProtocol();
		p.cmd = cmd;
		p.descriptionStr = desc;
		return p;
	}

	@Test
	public void bindCompletesAndStoresTheKeyAndAWrongKeyIsRefused() throws Exception {
		// an answer made on this side first must not stand for the server's random
		String early = AuthMethod.getA("x1");
		assertNotEquals(early, AuthMethod.getA(AuthMethod.getR()));

		AuthModule tv = new AuthModule();
		assertEquals(0, tv.startMd5AuthSvr(IP));
		String[] info = tv.querySvrInfo().split("\\|");
		assertEquals("MD5", info[1]);
		int port = Integer.parseInt(info[0]);
		// Up to 100 tries of 50 ms, about five seconds, for the server to report that it is
		// running.
		for (int i = 0; i < 100 && !tv.querySvrState(); i++)
			Thread.sleep(50);

		CountDownLatch done = new CountDownLatch(1);
		AuthListener.MD5VerifyListener phone = new AuthListener.MD5VerifyListener() {
			public void onResult(boolean res) {
				done.countDown();
			}
		};
		assertEquals(0, new AuthModule().toMakeMd5Auth(IP, port, phone));
		assertTrue(done.await(15, TimeUnit.SECONDS));
		assertEquals(0, phone.verifyResCode);
		// the server stores the key just after its BIND_OK
		for (int i = 0; i < 100 && IAuther.SERVER.queryAuthResult(IP, phone.verifyResStr) != 0; i++)
			Thread.sleep(50);
		assertEquals(0, IAuther.SERVER.queryAuthResult(IP, phone.verifyResStr));

		List<String> replies = new CopyOnWriteArrayList<String>();
		List<String> randoms = new CopyOnWriteArrayList<String>();
		CountDownLatch closed = new CountDownLatch(1);
		Client bad = new Client();
		bad.start();
		// Registered on this raw client so it can read and write the server's messages.
		bad.getKryo().register(AuthProtocol.KryoAuthProtocol.class);
		bad.addListener(new Listener() {
			public void received(Connection c, Object o) {
				// Every received object is cast to the protocol type; its description is kept as
				// the random and its cmd as the reply name.
				randoms.add(((AuthProtocol.KryoAuthProtocol) o).descriptionStr);
				replies.add(((AuthProtocol.KryoAuthProtocol) o).cmd);
			}

			public void disconnected(Connection c) {
				closed.countDown();
			}
		});
		bad.connect(5000, InetAddress.getByName(IP), port);
		bad.sendTCP(cmd("BIND_SVR", ""));
		for (int i = 0; i < 100 && replies.isEmpty(); i++)
			Thread.sleep(50);
		// a second bind gets a random of its own, so the first phone's key does not answer it
		assertNotEquals(phone.verifyResStr, AuthMethod.getA(randoms.get(0)));
		bad.sendTCP(cmd("BIND_KEY", "wrong"));
		assertTrue(closed.await(15, TimeUnit.SECONDS));
		assertEquals("[READY_BIND]", replies.toString());
		assertEquals(-255, IAuther.SERVER.queryAuthResult(IP, "wrong"));
		bad.stop();
	}
}
