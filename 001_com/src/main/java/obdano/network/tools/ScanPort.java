package obdano.network.tools;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * Looks on a thread for the first free TCP port of a range on the host address; the caller polls
 * getScanRes() and then reads getPort().
 */
public class ScanPort {
	private static ScanPort sInstance = null;
	private String mHostIp = null;
	private volatile boolean mScanRes = false;
	private volatile int mPort = -1;
	private volatile int mScanId = 0;

	public static synchronized ScanPort getInstance(String hostIp) {
		if (sInstance == null)
			sInstance = new ScanPort();
		sInstance.mHostIp = hostIp;
		return sInstance;
	}

	public synchronized void startScan(final int startPort, final int endPort) {
		final int scanId = ++mScanId;
		final String hostIp = mHostIp;
		mScanRes = false;
		mPort = -1;
		Thread scan = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int port = startPort; port <= endPort && scanId == mScanId; port++) {
					if (isFree(hostIp, port)) {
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

	private static boolean isFree(String hostIp, int port) {
		ServerSocket socket = null;
		try {
			socket = new ServerSocket();
			socket.bind(new InetSocketAddress(hostIp, port));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
			}
		}
	}
}
