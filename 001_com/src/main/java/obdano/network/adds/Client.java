/*
 * Wraps the kryonet client so callers register this package's Listener and can ask why the last
 * connect failed. A successful connect clears that reason. A failed one stores the message of
 * every throwable in the cause chain, then rethrows the same exception.
 */
package obdano.network.adds;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Kryo TCP/UDP client; keeps the reason of its last failed connect.
 */
public class Client extends com.esotericsoftware.kryonet.Client {
	private static final int KEEP_ALIVE_TCP = 8000;
	private volatile String mTcpErrorReason = "";

	public void setTcpKeepAlive(boolean on) {
		// On sends 8000 ms as the TCP keep-alive interval and off sends 0, which turns it off.
		setKeepAliveTCP(on ? KEEP_ALIVE_TCP : 0);
	}

	public String getTcpErrorReason() {
		return mTcpErrorReason;
	}

	@Override
	public void connect(int timeout, InetAddress host, int tcpPort, int udpPort) throws IOException {
		try {
			super.connect(timeout, host, tcpPort, udpPort);
			mTcpErrorReason = "";
		} catch (IOException e) {
			StringBuilder reason = new StringBuilder();
			// Each message is followed by "; ", so an IOException caused by a ConnectException
			// gives "outer message; inner message; ".
			for (Throwable t = e; t != null; t = t.getCause())
				reason.append(t.getMessage()).append("; ");
			mTcpErrorReason = reason.toString();
			throw e;
		}
	}

	public void addListener(Listener listener) {
		// The bridge belongs to the Listener object, so passing the same object to removeListener
		// removes what this call added.
		super.addListener(listener.mBridge);
	}

	public void removeListener(Listener listener) {
		super.removeListener(listener.mBridge);
	}
}
