/*
 * Kryo server that frees a port held by ScanPort just before binding it. It tracks its bound state
 * so getSvrRuningState can report a running server only while it is bound and its update thread is
 * alive.
 */
package obdano.network.adds;

import java.io.IOException;

import obdano.network.tools.ScanPort;

/**
 * Kryo TCP/UDP server.
 */
public class Server extends com.esotericsoftware.kryonet.Server {
	private volatile boolean mBound = false;

	@Override
	public void bind(int tcpPort) throws IOException {
		// ScanPort keeps sockets open on the port it found, so without this release the bind would
		// find the port in use.
		ScanPort.release(tcpPort);
		super.bind(tcpPort);
		mBound = true;
	}

	@Override
	public void bind(int tcpPort, int udpPort) throws IOException {
		ScanPort.release(tcpPort);
		super.bind(tcpPort, udpPort);
		mBound = true;
	}

	@Override
	public void close() {
		// The flag is cleared before closing, so a state check made during close already reports
		// not running.
		mBound = false;
		super.close();
	}

	/** true while bound and its update thread runs */
	public boolean getSvrRuningState() {
		Thread t = getUpdateThread();
		return mBound && t != null && t.isAlive();
	}

	public void addListener(Listener listener) {
		super.addListener(listener.mBridge);
	}

	public void removeListener(Listener listener) {
		super.removeListener(listener.mBridge);
	}

	public Connection getConnection(int connectionId) {
		// Linear search over the current connections; returns null when no connection has that ID.
		for (com.esotericsoftware.kryonet.Connection c : getConnections()) {
			if (c.getID() == connectionId)
				return new Connection(c);
		}
		return null;
	}
}
