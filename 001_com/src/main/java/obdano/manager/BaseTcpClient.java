package obdano.manager;

import java.net.InetAddress;

import obdano.network.adds.Client;
import obdano.network.adds.Connection;
import obdano.network.adds.Listener;

/**
 * Kryo TCP client that connects on its own thread and tells its TcpClientListener.
 */
public abstract class BaseTcpClient implements Runnable {
	private static final int CONNECT_TIME_OUT = 10000;
	private final String mIp;
	private final int mPort;
	private final TcpClientListener mListener;
	private volatile Client mClient = null;
	private Thread mThread = null;

	public BaseTcpClient(String ip, int tcpPort, TcpClientListener listener) {
		mIp = ip;
		mPort = tcpPort;
		mListener = listener;
	}

	public abstract void kryoRregister(Client client);

	@Override
	public void run() {
		Client client = new Client();
		client.start();
		kryoRregister(client);
		client.addListener(new Listener() {
			@Override
			public void connected(Connection connection) {
				if (mListener != null)
					mListener.connected(mIp, mPort);
			}

			@Override
			public void disconnected(Connection connection) {
				if (mListener != null)
					mListener.disconnected(mIp, mPort, mClient.getTcpErrorReason());
			}

			@Override
			public void received(Connection connection, Object object) {
				if (mListener != null)
					mListener.received(object);
			}
		});
		mClient = client;
		try {
			client.connect(CONNECT_TIME_OUT, InetAddress.getByName(mIp), mPort);
		} catch (Exception e) {
			if (mListener != null)
				mListener.disconnected(mIp, mPort, client.getTcpErrorReason());
		}
	}

	public void start(String threadName) {
		if (mThread == null) {
			mThread = new Thread(this, threadName);
			mThread.setDaemon(true);
			mThread.start();
		}
	}

	public void stop() {
		if (mClient != null)
			mClient.stop();
	}

	/** bytes sent, -352 when not connected, -373 before the client exists */
	public int sendPacketByTcp(Object packet) {
		if (mClient == null)
			return -373;
		if (!mClient.isConnected())
			return -352;
		return mClient.sendTCP(packet);
	}

	public boolean isConnect() {
		return mClient != null && mClient.isConnected();
	}
}
