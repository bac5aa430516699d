/*
 * Wraps one kryonet connection so listener code never sees the library type, and passes each call
 * straight on. A new wrapper is made for each callback or lookup, so compare peers with getID(),
 * not by object identity.
 */
package obdano.network.adds;

import java.net.InetSocketAddress;

/**
 * One peer of a Server or Client, handed to the Listener callbacks.
 */
public class Connection {
	final com.esotericsoftware.kryonet.Connection mConnection;

	Connection(com.esotericsoftware.kryonet.Connection connection) {
		mConnection = connection;
	}

	public int getID() {
		return mConnection.getID();
	}

	public boolean isConnected() {
		return mConnection.isConnected();
	}

	public InetSocketAddress getRemoteAddressTCP() {
		return mConnection.getRemoteAddressTCP();
	}

	public int sendTCP(Object object) {
		return mConnection.sendTCP(object);
	}

	public int sendUDP(Object object) {
		return mConnection.sendUDP(object);
	}

	public void close() {
		mConnection.close();
	}
}
