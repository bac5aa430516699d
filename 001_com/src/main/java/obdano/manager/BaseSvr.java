package obdano.manager;

import java.net.InetSocketAddress;

import obdano.network.adds.Connection;
import obdano.network.adds.Listener;
import obdano.network.adds.Server;

/**
 * Kryo TCP server started on its own thread; hands every packet and connection event to its
 * MsgHandler.
 */
public abstract class BaseSvr implements Runnable {
	private final int mPort;
	private final MsgHandler mHandler;
	private volatile Server mServer = null;
	private Thread mThread = null;

	public BaseSvr(int port, MsgHandler handler) {
		mPort = port;
		mHandler = handler;
	}

	public abstract void registerKryoClass(Server server);

	@Override
	public void run() {
		Server server = new Server();
		server.start();
		registerKryoClass(server);
		try {
			server.bind(mPort);
			server.addListener(new Listener() {
				@Override
				public void received(Connection connection, Object object) {
					mHandler.onHandler(connection.getID(), object);
				}

				@Override
				public void connected(Connection connection) {
					InetSocketAddress addr = connection.getRemoteAddressTCP();
					if (addr != null)
						mHandler.onConnected(addr.getAddress().getHostAddress(), addr.getPort(),
								connection.getID());
				}

				@Override
				public void disconnected(Connection connection) {
					mHandler.onDisconnected(connection.getID(), "disconnected");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		mServer = server;
	}

	public void start(String threadName) {
		if (mThread == null) {
			mThread = new Thread(this, threadName);
			mThread.setDaemon(true);
			mThread.start();
		}
	}

	public int getPort() {
		return mPort;
	}

	public boolean querySvrState() {
		return mServer != null && mServer.getSvrRuningState();
	}

	public Connection GetDevConnection(int connectionId) {
		return mServer == null ? null : mServer.getConnection(connectionId);
	}

	public boolean closeConnectionById(int connectionId) {
		Connection connection = GetDevConnection(connectionId);
		if (connection == null)
			return false;
		connection.close();
		return true;
	}
}
