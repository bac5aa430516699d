/*
 * Drives the vendor TCP clients end to end. A test starts a local vendor daemon through Remotes
 * and lets Remotes choose the remote client. It checks that remote way 1 and the expected client
 * class were picked, then sends phone keys, mouse motions or a button click and waits for the
 * daemon to report the line it expects. The fields daemon and remote carry that state to the
 * @After step, which closes and joins the chosen client before releasing the daemon. Two tests
 * open bare loopback server sockets instead: one checks BSecondTcp's key handling against its send
 * loop, the other replaces a TcpMagicBoxClient and watches for a stray heartbeat.
 */
package com.obdano.cracktcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.obdano.parse.RemoteClient;
import com.obdano.parse.Remotes;
import com.obdano.remoteframework.MainActivity;
import com.obdano.wkdremotemodule.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import network.crack.socket.TcpMagicBoxClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import standin.VendorDaemon;

/** Phone keys and mouse through RemoteMsgHandler and RemoteClient to the vendor TCP daemons (stand-ins on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class TcpRemoteTest {
	/**
	 * Stays null in the tests that open their own server sockets, so stop passes null to release
	 * there.
	 */
	private VendorDaemon daemon;
	/**
	 * Only when this is set does stop close and join its client thread.
	 */
	private RemoteClient remote;

	@Before
	public void hold() throws Exception {
		Remotes.start(null);
	}

	@After
	public void stop() throws Exception {
		// The finally block releases the daemon even when closing or joining the client throws.
		try {
			if (remote != null) {
				ACrackTcpClient client = (ACrackTcpClient) remote.getRemoteClient();
				client.closeInstance();
				// Waits up to 15 s for the client thread to end after closeInstance.
				client.join(15000);
			}
		} finally {
			Remotes.release(daemon);
		}
	}

	/**
	 * Fails unless remote way 1 and exactly the expected class were chosen; the cast on return
	 * needs the expected class to be an ACrackTcpClient.
	 */
	private ACrackTcpClient choose(String vendor, Class<?> expected) throws Exception {
		daemon = Remotes.start(vendor);
		remote = Remotes.choose();
		assertEquals(1, remote.getCurRemoteWay());
		assertEquals(expected, remote.getRemoteClient().getClass());
		return (ACrackTcpClient) remote.getRemoteClient();
	}

	private void key(int key, String expect) throws Exception {
		// Passes only when phoneKeyUntil gives a non-null result for the expected daemon line;
		// expect also serves as the failure message.
		assertNotNull(expect, Remotes.phoneKeyUntil(daemon, expect, key));
	}

	@Test
	public void aliBoxKeysAfterHandshakeAndStaysPastReadTimeout() throws Exception {
		choose("alibox", AliBoxClient.class);
		// The client's connect request must reach the daemon before any key is tried.
		assertNotNull(daemon.await("connect {\"client_type\":\"android\"", 3000));
		key(103, "key 19");
		// Sleeps 11 s, past the read timeout the test name refers to, then expects a heartbeat and
		// a further key on the same connection.
		Thread.sleep(11000);
		assertNotNull(daemon.await("heartbeat", 100));
		// Command 4099 with key 28 is expected to arrive as key 23.
		Remotes.phone(4099, 28, null);
		assertNotNull(daemon.await("key 23", 2000));
	}

	@Test
	public void lenovoSkipsUnmappedKeyAndStaysPastReadTimeout() throws Exception {
		ACrackTcpClient client = choose("lenovo", LenovoClient.class);
		((LenovoClient) client).executeIr((short) 103);
		((LenovoClient) client).executeIr((short) 471);
		// An empty pattern takes the first line the daemon reports, which must be key 103 mapped
		// to key 19.
		assertEquals("key 19", daemon.await("", 2000));
		Thread.sleep(11000);
		assertNotNull(daemon.await("heartbeat", 100));
		Remotes.phone(4099, 28, null);
		assertNotNull(daemon.await("key 66", 2000));
	}

	@Test
	public void selnolixKeyAndMouse() throws Exception {
		// With this model string the newer client class is chosen; oldSelnolixKeyAndClick leaves
		// the model unset and gets the old one for the same daemon.
		ShadowBuild.setModel("Selnolix LED55");
		choose("selnolix", SelnolixClient.class);
		key(103, "key 103");
		// Command 4100 carries the motion as JSON; the daemon is expected to print motion, x, y
		// and z in that order.
		Remotes.phone(4100, 0, "{\"motion\":1,\"x\":5,\"y\":-3,\"z\":0}");
		assertNotNull(daemon.await("mouse 1 5 -3 0", 2000));
		Remotes.phone(4100, 0, "{\"motion\":11,\"x\":0,\"y\":0,\"z\":0}");
		assertNotNull(daemon.await("mouse 11 0 0 0", 2000));
	}

	@Test
	public void oldSelnolixKeyAndClick() throws Exception {
		choose("selnolix", OldSelnolixClient.class);
		key(103, "old key 103");
		Remotes.phone(4100, 0, "{\"motion\":11,\"x\":0,\"y\":0,\"z\":0}");
		// Motion 11 through the old client is expected as two daemon lines, the first with 3 and
		// then one with 4.
		assertEquals("old mouse 3 0 0 0", daemon.await("old mouse", 2000));
		assertEquals("old mouse 4 0 0 0", daemon.await("old mouse", 2000));
	}

	@Test
	public void chiqKeyAndPower() throws Exception {
		choose("chiq", CHiQClient.class);
		key(103, "key 19");
		// Key 116 is expected to reach the daemon as a power command.
		Remotes.phone(4099, 116, null);
		assertNotNull(daemon.await("power", 2000));
	}

	@Test
	public void funTvKey() throws Exception {
		choose("funtv", FunTVClient.class);
		key(103, "key 19");
	}

	@Test
	public void remoteframeworkVolumeUpButton() throws Exception {
		daemon = Remotes.start("funtv");
		Remotes.choose();
		// Taken from the singleton so stop closes the client that choose set up.
		remote = RemoteClient.getInstance();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button up = activity.findViewById(R.id.btn_upvol);
		// sendUntil repeats the volume-up click until the daemon reports key 24.
		assertNotNull(Remotes.sendUntil(daemon, "key 24", up::performClick));
	}

	@Test
	public void bSecondTcpTakesPacketsWhileItSends() throws Exception {
		// A free loopback port with backlog 1 for the single client connection.
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			BSecondTcp.mServerPort = peer.getLocalPort();
			// The overrides turn closeInstance, readData and sendRequestData into no-ops, leaving
			// only the send loop and dealData to run.
			BSecondTcp client = new BSecondTcp(null) {
				protected void closeInstance() {
				}

				protected int readData() {
					return 0;
				}

				protected void sendRequestData() {
				}
			};
			// Daemon threads let the JVM exit even if these threads block each other for good.
			client.setDaemon(true);
			client.start();
			try (Socket box = peer.accept()) {
				// Reads and discards all the client sends, so its writes do not stall on a full
				// socket buffer.
				Thread drain = new Thread(() -> {
					try {
						box.getInputStream().transferTo(OutputStream.nullOutputStream());
					} catch (Exception e) {
						// the box closes
					}
				});
				drain.setDaemon(true);
				drain.start();
				// Feeds 20000 packets of 64 bytes while the send loop runs; if the two wait on
				// each other, this thread is still alive after 20 s and the assertion fails.
				Thread keys = new Thread(() -> {
					for (int i = 0; i < 20000; i++)
						client.dealData(new byte[64]);
				});
				keys.setDaemon(true);
				keys.start();
				keys.join(20000);
				assertFalse("the keys and the send loop wait on each other", keys.isAlive());
				// Stops the send loop before the peer socket closes; join then waits up to 5 s.
				client.setCanRun(false);
			}
			client.join(5000);
		}
	}

	/** The bytes the old AliBox box gets on a connection until then, after its reply with the code C that starts the heartbeats. */
	private static int answer(Socket box, long until) throws Exception {
		InputStream in = box.getInputStream();
		// readNBytes returns fewer than 67 bytes only at end of stream, which the length check
		// turns into a failure.
		byte[] request = in.readNBytes(67);
		assertEquals(67, request.length);
		byte[] reply = new byte[20];
		// The reply echoes the first four request bytes and sets byte 7 to 9, with the rest zero.
		System.arraycopy(request, 0, reply, 0, 4);
		reply[7] = 9;
		box.getOutputStream().write(reply);
		// The read timeout is the time left until the deadline, at least 1 ms, because a timeout
		// of 0 would block without limit.
		box.setSoTimeout((int) Math.max(1, until - System.currentTimeMillis()));
		int got = 0;
		try {
			// Counts bytes until the peer closes or the deadline passes.
			while (in.read() >= 0)
				got++;
		} catch (SocketTimeoutException e) {
			// nothing more until then
		}
		return got;
	}

	@Test
	public void magicBoxClosedAndCreatedAgain() throws Exception {
		// Backlog 2 so the first and second clients' connections can both queue.
		try (ServerSocket peer = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			long start = System.currentTimeMillis();
			TcpMagicBoxClient first = TcpMagicBoxClient.createInstance("127.0.0.1", peer.getLocalPort());
			try (Socket box = peer.accept()) {
				// Answers the first client only until start + 1000 ms and then closes it, before
				// its heartbeat is due.
				answer(box, start + 1000);
				TcpMagicBoxClient.closeInstance();
			}
			// The second client starts after start + 1000, so its heartbeat falls after start +
			// 4000; any byte counted by start + 3700 can only come from the first client's timer.
			TcpMagicBoxClient second = TcpMagicBoxClient.createInstance("127.0.0.1", peer.getLocalPort());
			try (Socket box = peer.accept()) {
				// The first client's heartbeat was due 3 s after its start, the second's is due 3 s after its own.
				assertEquals(0, answer(box, start + 3700));
				// The first client's thread must end within 10 s, and the singleton must now be
				// the second client.
				first.join(10000);
				assertEquals(second, TcpMagicBoxClient.getInstance());
			} finally {
				// Closes and joins the second client even when an assertion fails.
				TcpMagicBoxClient.closeInstance();
				second.join(15000);
			}
		}
	}
}
