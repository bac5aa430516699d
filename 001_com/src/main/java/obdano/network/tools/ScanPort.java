package obdano.network.tools;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * Looks on a thread for the first free port of a range on the host address; the caller polls
 * getScanRes(), reads getPort() and calls stopScan(). The port found stays held, so no other
 * scanner takes it, until the server binds it (release) or the next scan starts.
 */
public class ScanPort {
	private static ScanPort sInstance = null;
	private String mHostIp = null;
	private volatile boolean mScanRes = false;
	private volatile int mPort = -1;
	private volatile int mScanId = 0;
	private ServerSocket mHeldTcp = null;
	private DatagramSocket mHeldUdp = null;

	public static synchronized ScanPort getInstance(String hostIp) {
		if (sInstance == null)
			sInstance = new ScanPort();
		sInstance.mHostIp = hostIp;
		return sInstance;
	}

	/** the scanner in use, or null before any module scanned */
	public static synchronized ScanPort getInstance() {
		return sInstance;
	}

	/** the port of the last scan: the remote-control server's while discovery starts after it */
	public int getCanUsePort() {
		return mPort;
	}

	public synchronized void startScan(final int startPort, final int endPort) {
		stopScan();
		close();
		final int scanId = mScanId;
		final String hostIp = mHostIp;
		mScanRes = false;
		mPort = -1;
		Thread scan = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int port = startPort; port <= endPort && scanId == mScanId; port++) {
					if (hold(scanId, hostIp, port)) {
						mPort = port;
						mScanRes = true;
						return;
					}
				}
			}
		}, "ScanPort");
		scan.setDaemon(true);
		scan.start();
	}

	public boolean getScanRes() {
		return mScanRes;
	}

	public int getPort() {
		return mPort;
	}

	public synchronized void stopScan() {
		mScanId++;
	}

	/** Frees the port found, for the server about to bind it. */
	public static synchronized void release(int port) {
		if (sInstance != null && sInstance.mPort == port)
			sInstance.close();
	}

	/** holds TCP port and UDP port + 1 (the heartbeat server binds both) when both are free */
	private synchronized boolean hold(int scanId, String hostIp, int port) {
		if (scanId != mScanId)
			return false;
		try {
			mHeldTcp = new ServerSocket();
			mHeldTcp.bind(new InetSocketAddress(hostIp, port));
			mHeldUdp = new DatagramSocket(new InetSocketAddress(hostIp, port + 1));
			return true;
		} catch (IOException e) {
			close();
			return false;
		}
	}

	private synchronized void close() {
		try {
			if (mHeldTcp != null)
				mHeldTcp.close();
		} catch (IOException e) {
		}
		if (mHeldUdp != null)
			mHeldUdp.close();
		mHeldTcp = null;
		mHeldUdp = null;
	}
}
