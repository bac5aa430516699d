/*
 * Subclasses override connected, disconnected and received. Client and Server register mBridge, a
 * kryonet listener that wraps each library connection in a new Connection and calls the matching
 * method of this object.
 */
package obdano.network.adds;

import com.esotericsoftware.kryonet.FrameworkMessage;

/**
 * Callbacks of a Server or Client; the library's own keep-alive messages are not handed on.
 */
public class Listener {
	public void connected(Connection connection) {
	}

	public void disconnected(Connection connection) {
	}

	public void received(Connection connection, Object object) {
	}

	com.esotericsoftware.kryonet.Listener mBridge = new com.esotericsoftware.kryonet.Listener() {
		@Override
		public void connected(com.esotericsoftware.kryonet.Connection c) {
			Listener.this.connected(new Connection(c));
		}

		@Override
		public void disconnected(com.esotericsoftware.kryonet.Connection c) {
			Listener.this.disconnected(new Connection(c));
		}

		@Override
		public void received(com.esotericsoftware.kryonet.Connection c, Object object) {
			// Library FrameworkMessage objects, such as keep-alives, are dropped here, so received
			// only gets application objects.
			if (!(object instanceof FrameworkMessage))
				Listener.this.received(new Connection(c), object);
		}
	};
}
