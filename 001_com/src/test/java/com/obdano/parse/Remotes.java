package com.obdano.parse;

import com.ixravik.packethandle.RemoteMsgHandler;
import com.obdano.tools.ProtocolVerify;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import obdano.network.protocol.RemoteControlInfo;

import org.robolectric.RuntimeEnvironment;

import standin.VendorDaemon;

/** Test helper: a RemoteClient that chooses afresh, as at the app's start, and key sending with retries. */
public class Remotes {
	private static FileLock sLock;
	private static final int[] TCP_PORTS = {5555, 13510, 8801, 8888, 30001, 8001, 21367, 12321, 8080, 7766, 7778};
	private static final int[] UDP_PORTS = {1980, 60030, 9900, 43981, 43881};

	/**
	 * Starts a vendor's stand-in once the vendor ports are held against other test runs on this
	 * machine (the builds of other worktrees run these tests too), with a fresh Skyworth probe (its
	 * answer is kept for good); vendor null only holds them.
	 */
	public static VendorDaemon start(String vendor) throws IOException {
		if (sLock == null) {
			sLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "obdano-vendor-ports.lock"),
					StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
		}
		for (int i = 0; i < 30 && !vendorPortsFree(); i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		try {
			clear(ProtocolVerify.class, "sProtocolVerify");
		} catch (Exception e) {
			throw new IOException(e);
		}
		return vendor == null ? null : VendorDaemon.start(vendor);
	}

	/** True when no vendor port is taken, e.g. by the stand-ins of a test run that holds no lock. */
	private static boolean vendorPortsFree() {
		try {
			for (int port : TCP_PORTS) {
				new ServerSocket(port, 1, InetAddress.getLoopbackAddress()).close();
			}
			for (int port : UDP_PORTS) {
				new DatagramSocket(port, InetAddress.getLoopbackAddress()).close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void release(VendorDaemon daemon) throws IOException {
		if (daemon != null) {
			daemon.close();
		}
		if (sLock != null) {
			sLock.channel().close();
			sLock = null;
		}
	}

	public static RemoteClient choose() throws Exception {
		clear(RemoteClient.class, "sRemoteClient");
		RemoteClient.getInstance().init(RuntimeEnvironment.getApplication());
		return RemoteClient.getInstance();
	}

	/** A phone's remote-control packet (4099 key, 4100 mouse JSON, 4106 text) handed to the TV's handler. */
	public static void phone(int cmd, int key, String name) {
		RemoteControlInfo info = new RemoteControlInfo();
		info.setCmd(cmd);
		info.setRemotekey(key);
		info.setRemoteKeyName(name);
		RemoteMsgHandler.getInstance(RuntimeEnvironment.getApplication()).onHandler(1, info);
	}

	public static String phoneKeyUntil(VendorDaemon daemon, String expect, int key) throws InterruptedException {
		return sendUntil(daemon, expect, () -> phone(4099, key, null));
	}

	/** Drops a singleton, which would keep an earlier test's Context. */
	public static void clear(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Repeats send until the daemon prints a line containing expect (a client may drop keys until its handshake is done). */
	public static String sendUntil(VendorDaemon daemon, String expect, Runnable send) throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			send.run();
			String line = daemon.await(expect, 500);
			if (line != null) {
				return line;
			}
		}
		return null;
	}
}
