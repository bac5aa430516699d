/*
 * Runs the heartbeat and remote-control server: it binds TCP on mPort and UDP on mPort + 1,
 * records each connected peer's IP with its connection, and passes received RemoteControlInfo
 * objects to the MsgHandler together with the connection ID. The table mClients is guarded by
 * IPIDLock; the network listener fills and cleans it, and queryOnlineResult and the UDP send
 * methods read it. start must be called first, because mTcpServer stays null until run creates it,
 * and until then the query and send methods return their default results.
 */
package obdano.module.heartbeatAndRemote;

import obdano.manager.MsgHandler;
import obdano.network.adds.Connection;
import obdano.network.adds.Listener;
import obdano.network.adds.Server;
import obdano.network.protocol.AppOperationResult;
import obdano.network.protocol.CommonTool;
import obdano.network.protocol.FeedbackTVInfo;
import obdano.network.protocol.MediaPlayState;
import obdano.network.protocol.RemoteControlInfo;
import obdano.network.protocol.StateHold;
import obdano.network.protocol.Volume;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 控制心跳&远程控制服务器
 * 
 */
class HeartbeatAndRemoteSvr implements Runnable {
	private Thread updateThread = null;
	private boolean shutDown = false;
	private Server mTcpServer = null;
	private int mPort = -1;
	private MsgHandler mHandler = null;
	private Object IPIDLock = new Object();
	private List<IPIDTable> mClients = new ArrayList<IPIDTable>();
	/**
	 * True until the first connection arrives, so onConnected fires only once in the server's
	 * lifetime.
	 */
	private boolean upgradeTag = true;

	/**
	 * One row per live connection; a device with several connections has several rows with the
	 * same IP.
	 */
	private class IPIDTable {
		String mIp;
		Connection mConnection;

		public IPIDTable(String ip, Connection connection) {
			mIp = ip;
			mConnection = connection;
		}
	}

	public HeartbeatAndRemoteSvr(int port, MsgHandler handler) {
		this.mPort = port;
		mHandler = handler;
	}

	@Override
	public void run() {
		mTcpServer = new Server();
		mTcpServer.start();
		try {
			// Same classes in the same order as in HeartbeatAndRemoteClient, since Kryo IDs follow
			// registration order.
			mTcpServer.getKryo().register(RemoteControlInfo.class);
			mTcpServer.getKryo().register(Volume.class);
			mTcpServer.getKryo().register(AppOperationResult.class);
			mTcpServer.getKryo().register(MediaPlayState.class);
			mTcpServer.getKryo().register(StateHold.class);
			mTcpServer.getKryo().register(CommonTool.class);
			mTcpServer.getKryo().register(FeedbackTVInfo.class);
			// If binding throws, the catch below is reached before the listener is added, so no
			// peers are ever recorded.
			mTcpServer.bind(mPort, mPort + 1);
			mTcpServer.addListener(new Listener() {

				@Override
				public void received(Connection connection, Object object) {
					if (object != null && connection != null) {
						// Other registered types that arrive here are ignored.
						if (object instanceof RemoteControlInfo) {
							if (mHandler != null)
								mHandler.onHandler(connection.getID(), object);
						}
					}
				}

				@Override
				public void connected(Connection connection) {
					if (connection != null) {
						InetSocketAddress addr = connection
								.getRemoteAddressTCP();
						if (addr != null) {
							String ip = addr.getAddress().getHostAddress();
							if (ip != null) {
								synchronized (IPIDLock) {
									try {
										mClients.add(new IPIDTable(ip,
												connection));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if (upgradeTag && mHandler != null) {
									// Reports the peer's TCP port and connection ID along with its
									// IP.
									mHandler.onConnected(ip,
											addr.getPort(),
											connection.getID());
									upgradeTag = false;
								}
							}
						}
					}
				}

				@Override
				public void disconnected(Connection connection) {
					if (connection != null) {
						synchronized (IPIDLock) {
							try {
								for (Iterator<IPIDTable> info = mClients
										.iterator(); info.hasNext();) {
									IPIDTable i = info.next();
									if (i != null
											&& i.mConnection.getID() == connection
													.getID()) {
										info.remove();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start() {
		if (updateThread == null) {
			updateThread = new Thread(this, "HeartbeatSvr");
			updateThread.setDaemon(true);
			updateThread.start();
		}
	}

	public void stop() {
		if (!shutDown)
			shutDown = true;
	}

	public boolean querySvrState() {
		// False until run has created the server.
		return mTcpServer == null ? false : mTcpServer.getSvrRuningState();
	}

	public int queryOnlineResult(String devIp) {
		try {
			if (mTcpServer != null) {
				synchronized (IPIDLock) {
					try {
						for (Iterator<IPIDTable> info = mClients.iterator(); info
								.hasNext();) {
							IPIDTable i = info.next();
							// Returns 0 on the first row whose IP matches, ignoring case, and -372
							// if none matches or the server does not exist yet.
							if (i != null && i.mIp.equalsIgnoreCase(devIp)) {
								return 0;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
		}
		return -372;
	}

	public int sendStateRecoveryPacketByUDP(Object info) {
		try {
			if (mTcpServer != null)
				mTcpServer.sendToAllUDP(info);
			return 0;
		} catch (Exception e) {
		}
		return -373;
	}

	public int sendStateRecoveryPacketByUDP2(Object info) {
		try {
			if (mTcpServer != null) {
				synchronized (IPIDLock) {
					try {
						// Walks the IP table rather than the server's own list, so only
						// connections recorded in connected receive the packet.
						for (Iterator<IPIDTable> client = mClients.iterator(); client
								.hasNext();) {
							IPIDTable c = client.next();
							if (c != null)
								c.mConnection.sendUDP(info);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return 0;
		} catch (Exception e) {
		}
		return -373;
	}

	public int sendStateRecoveryPacketByUDP(Object info, String ip) {
		try {
			if (mTcpServer != null) {
				synchronized (IPIDLock) {
					try {
						for (Iterator<IPIDTable> client = mClients.iterator(); client
								.hasNext();) {
							IPIDTable c = client.next();
							// Sends to every connection from that IP; 0 is returned even when none
							// matches.
							if (c != null && c.mIp.equalsIgnoreCase(ip))
								c.mConnection.sendUDP(info);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return 0;
		} catch (Exception e) {
		}
		return -373;
	}

}
