/*
 * Runs the server side of the bind handshake on a Kryo TCP server. A BIND_SVR request gets a
 * READY_BIND reply carrying a fresh random from AuthMethod.getR, stored under the connection's id.
 * A later BIND_KEY takes that random back out, computes the expected key with AuthMethod.getA and
 * compares it with the client's key. On a match the server sends BIND_OK and passes the client IP
 * and key to the AuthListener; otherwise it reports error -255. The connection is then closed
 * either way, so each random can answer at most one key.
 */
package obdano.module.auth;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.minlog.Log;

import obdano.network.adds.Connection;
import obdano.network.adds.Listener;
import obdano.network.adds.Server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 响应者，对应TVBOX，TVStick等服务提供者
 * 
 */
abstract class Responser {
	protected String mMethod = "";
	protected int mPort;
	protected int mTimeOut;

	/**
	 * Server side of the bind handshake; method is stored but never read.
	 */
	public Responser(int port, int timeout, String method) {
		mPort = port;
		mTimeOut = timeout;
		mMethod = method;
	}

	protected abstract boolean buildSvr(AuthListener listener);

	public abstract boolean querySvrState();

	protected abstract boolean responseBindPacket(Connection connection);

	protected abstract boolean responseVerifyPacket(Connection connection);

	public static class kryonetBasicSvr extends Responser {

		private Server mTcpServer = null;
		/**
		 * Receives the success, event and error callbacks for every client that completes or fails
		 * the handshake.
		 */
		protected AuthListener mListener = null;
		// The random sent in READY_BIND on each connection, by connection id.
		private Map<Integer, String> mRandoms = new ConcurrentHashMap<Integer, String>();

		public kryonetBasicSvr(int port, int timeout, String method) {
			super(port, timeout, method);
		}

		@Override
		protected boolean buildSvr(AuthListener listener) {
			mListener = listener;
			mTcpServer = new Server();
			mTcpServer.start();
			// 配置服务的反序列化
			Kryo kryo = mTcpServer.getKryo();
			// Matches the client's single registration, so the Kryo ids agree.
			kryo.register(AuthProtocol.KryoAuthProtocol.class);
			try {
				// If binding the port throws, the exception is only printed, and querySvrState is
				// the way to tell whether the server is listening.
				mTcpServer.bind(mPort);

				mTcpServer.addListener(new Listener() {
					public void received(Connection connection, Object object) {
						// TCP分包，协议解析
						// 当客户端联入后，把客户端的包接受，
						// 如果是指定授权命令则进入授权步骤，然后授权，授权，结果给客户端一个反馈
						if ((object == null) || (connection == null))
							return;
						if (object instanceof AuthProtocol.KryoAuthProtocol) {
							AuthProtocol.KryoAuthProtocol request = (AuthProtocol.KryoAuthProtocol) object;
							// A repeated BIND_SVR overwrites the stored random, so only the newest
							// random on that connection can match.
							if (request.cmd.indexOf("BIND_SVR") >= 0) {
								responseBindPacket(connection);
							} else if (request.cmd
									.indexOf("BIND_KEY") >= 0) {
								String mobileKey = request.descriptionStr;
								// The expected key is worked out from the random this connection
								// got in READY_BIND; without one, no key matches.
								String random = mRandoms.remove(connection.getID());
								// Without a stored random, tvKey is null and the comparison below
								// always fails.
								String tvKey = random == null ? null : AuthMethod
										.getA(random);
								if (Log.INFO)
									Log.info("AuthSvr", "mobile key received");
								// The comparison ignores case, so "ab12" matches "AB12". A null
								// mobileKey never matches.
								if (tvKey != null && tvKey.equalsIgnoreCase(mobileKey)) {
									// 顺利绑定成功,返回
									responseVerifyPacket(connection);
									// 授权成功,来自服务管理线程中的时间回调
									if (mobileKey != null) {
										if (mListener != null
												&& connection != null) {
											// Reports the client's IP as the remote TCP peer's
											// literal address.
											String hostIp = connection
													.getRemoteAddressTCP()
													.getAddress()
													.getHostAddress();
											if (hostIp != null) {
												mListener.eventNotify(hostIp,
														mobileKey);
												mListener.authSuccess("ip:"
														+ hostIp + " key: "
														+ mobileKey);
											}
										}
									}
								} else {
									// Mismatched keys and keys sent without a prior READY_BIND
									// both end up here.
									mListener.authError(
											-255,
											mobileKey + " is not right!");
								}
								// 做完校验工作，立即断开socket
								connection.close();
							}
						}
					}

					// Drops the random when a client leaves before sending a key, so map entries
					// do not outlive their connections.
					public void disconnected(Connection connection) {
						mRandoms.remove(connection.getID());
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The return value is false on every path.
			return false;
		}

		@Override
		protected boolean responseBindPacket(Connection connection) {
			AuthProtocol.KryoAuthProtocol response = new AuthProtocol.KryoAuthProtocol();
			response.cmd = "READY_BIND";
			response.descriptionStr = AuthMethod.getR();
			// The random is stored before sending so it is already in the map when the client's
			// BIND_KEY comes back.
			mRandoms.put(connection.getID(), response.descriptionStr);
			if (Log.INFO)
				Log.info("kryonetBasicSvr", "description1:"
						+ response.descriptionStr);
			
			connection.sendTCP(response);
			return true;
		}

		@Override
		protected boolean responseVerifyPacket(Connection connection) {

			AuthProtocol.KryoAuthProtocol response = new AuthProtocol.KryoAuthProtocol();
			response.cmd = "BIND_OK";
			response.descriptionStr = "";
			connection.sendTCP(response);
			return true;
		}

		// 查询一下服务器的监听状态
		@Override
		public boolean querySvrState() {
			// Reports false until buildSvr has created the server.
			return mTcpServer == null ? false : mTcpServer.getSvrRuningState();
		}
	}
}
