/*
 * Keeps one TCP/UDP client connection to a given host and port alive on its own daemon thread, and
 * reports connects, disconnects and received objects to a HeartbeatListener. start launches run,
 * which builds the connection on its first pass, retries through reConnect after that, and polls
 * the link every three seconds while connected. mTcpConnnectState is written both by this loop and
 * by the network listener callbacks. stop only raises a flag, so the loop thread closes the
 * connection the next time it checks shutDown.
 */
package obdano.module.heartbeatAndRemote;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.minlog.Log;

import obdano.network.adds.Client;
import obdano.network.adds.Connection;
import obdano.network.adds.Listener;
import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.CommonTool;
import obdano.network.protocol.FeedbackTVInfo;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.RemoteControlInfo;
import obdano.network.protocol.StateHold;
import obdano.network.protocol.Volume;
import obdano.network.udp.multicast.internal.NetWorkInfo;

import java.net.InetAddress;

/**
 * 控制心跳&远程控制客户端
 * 
 */
class HeartbeatAndRemoteClient implements Runnable {
	private Thread updateThread = null;
	/**
	 * Volatile so the loop thread sees a stop requested from another thread.
	 */
	private volatile boolean shutDown = false;
	private int mPort = -1;
	private String mIP = null;
	private HeartbeatListener mCaller = null;
	private boolean mTcpConnnectState = false;
	private Client mTcpClient = null;
	private Listener mListener = null;

	public HeartbeatAndRemoteClient(String IP, int port, HeartbeatListener listener) {
		this.mIP = IP;
		mPort = port;
		mCaller = listener;
	}

	public void run() {
		while (!shutDown) {
			// A null client means no connection was ever built; after that the same client object
			// is reused for every reconnect.
			if (!mTcpConnnectState) {
				if (mTcpClient == null) {
					buildConnect();
				} else {
					reConnect();
				}
			} else {
				try {
					Thread.sleep(3000);
					// Re-reading the state here sends the next pass into reConnect once the link
					// has dropped.
					mTcpConnnectState = mTcpClient.isConnected();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (Log.INFO) {
			Log.info("HeartbeatClient", "HeartbeatClient:"
					+ updateThread.getName() + " quit!");
		}
		// Runs once after the loop ends, on the loop thread, so the client is disposed on the
		// thread that created it.
		closeConnect();
	}

	public void start() {
		if (updateThread == null) {
			updateThread = new Thread(this, "HeartbeatClient" + hashCode());
			updateThread.setDaemon(true);
			updateThread.start();
		}
	}

	public void stop() {
		if (!shutDown) {
			shutDown = true;
			// Dropping the caller stops later callbacks from reaching it while the thread winds
			// down.
			mCaller = null;
		}
	}

	public void reConnect() {
		String exInfo = "";
		if (!shutDown) {
			if (mTcpClient != null) {
				try {
					// Each attempt waits three seconds first, so a host that keeps failing is
					// retried about every three seconds.
					Thread.sleep(3000);
					mTcpClient.reconnect();
					mTcpConnnectState = true;
				} catch (Exception e) {
					if (mCaller != null) {
						mCaller.disconnected(mIP, mPort, e.getMessage());
					}
					mTcpConnnectState = false;
					exInfo = NetWorkInfo.decideActionFromSocketError(e.getMessage());
				}
				// exInfo stays empty on success, so the extra nine-second wait applies only after
				// a failed attempt whose error maps to a result containing "research".
				if (exInfo.contains("research")) {
					try {
						Thread.sleep(9000);
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	/**
	 * 远程控制命令执行状态通知
	 */
	public int sendRemotePacketByUDP(Object info) {
		try {
			// Returns the client's sendUDP result when connected, -352 when a client exists but is
			// not connected, and -373 when no client has been built or sending threw.
			if (mTcpClient != null) {
				if (mTcpClient.isConnected()) {
					return mTcpClient.sendUDP(info);
				}
				return -352;
			}
		} catch (Exception e) {
		}
		return -373;
	}

	private void closeConnect() {
		if (mTcpClient != null) {
			try {
				if (mListener != null)
					mTcpClient.removeListener(mListener);
				mTcpClient.stop();
				mTcpClient.dispose();
				mTcpClient = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void buildConnect() {
		mTcpClient = new Client();
		mTcpClient.setTcpKeepAlive(true);
		mTcpClient.start();

		Kryo kryo = mTcpClient.getKryo();
		// Registered in the same order as in HeartbeatAndRemoteSvr, since Kryo assigns class IDs
		// by registration order and both ends must agree.
		kryo.register(RemoteControlInfo.class);
		kryo.register(Volume.class);
		kryo.register(AppOperationResult.class);
		kryo.register(MediaPlayState.class);
		kryo.register(StateHold.class);
		kryo.register(CommonTool.class);
		kryo.register(FeedbackTVInfo.class);
		try {
			mListener = new Listener() {
				@Override
				public void connected(Connection connection) {
					if (connection != null) {
						mTcpConnnectState = true;
						try {
							if (mCaller != null)
								mCaller.connected(mIP, mPort);
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void disconnected(Connection connection) {
					if (connection != null) {
						mTcpConnnectState = false;
						try {
							if (mCaller != null)
								mCaller.disconnected(mIP, mPort,
										mTcpClient.getTcpErrorReason());
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void received(Connection connection, Object object) {
					try {
						if (object != null && connection != null) {
							if (mCaller != null)
								mCaller.receive(object);
						}
					} catch (Exception e) {
					}
				}
			};
			mTcpClient.addListener(mListener);
			// Uses a 10-second timeout, with mPort for TCP and mPort + 1 for UDP to match the
			// server's bind; for example, port 8601 means UDP on 8602.
			mTcpClient.connect(10000, InetAddress.getByName(mIP), mPort,
					mPort + 1);
			mTcpConnnectState = true;
		} catch (Exception e) {
			// On failure the client is kept, so the next loop pass goes to reConnect instead of
			// building a new one.
			if (mCaller != null)
				mCaller.disconnected(mIP, mPort, e.getMessage());
			mTcpConnnectState = false;
			e.printStackTrace();
		}
	}

}
