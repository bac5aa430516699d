/*
 * Runs the client side of a three-step bind handshake over a Kryo TCP client. makeBind connects,
 * sends BIND_SVR and waits for READY_BIND carrying a random string, then sends BIND_KEY holding
 * AuthMethod.getA of that random and waits for BIND_OK. The caller thread and the client's
 * listener callback share taskState and randomStr under syncLock: the caller sets a waiting state
 * and sends, and the callback stores the reply, moves the state on and wakes the caller.
 */
package obdano.module.auth;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.minlog.Log;

import obdano.network.adds.Client;
import obdano.network.adds.Connection;
import obdano.network.adds.Listener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 请求者，对应手机，Pad等TVBOX的客户端
 */
abstract class Requester {
	protected String mHost = null;
	protected int mTimeOut;
	protected int mPort;
	/**
	 * Holds the exception message when connectSvr fails to resolve or connect; otherwise it stays
	 * null.
	 */
	public String mConnectErrorDetail;
	public Requester(String host, int timeout, int tcpport) {
		mHost = host;
		mTimeOut = timeout;
		mPort = tcpport;
	}

	/**
	 * Returns 0 when all three steps succeed, or the code of the first step that failed: -252
	 * connect, -253 no READY_BIND, -254 no BIND_OK. The steps must run in this order because the
	 * verify step uses the random from the bind step.
	 */
	protected int makeBind() {
		int error = 0;
		try {
			// 建立连接
			if (!connectSvr()) {
				error = -252;
				return error;
			}
			// 发送绑定请求数据包，等待响应，如果服务器没有正常响应
			if (!sendBindPacketAndWait(mTimeOut)) {
				error = -253;
				return error;
			}
			// 收到服务器的反馈，然后把A发回去。等待绑定结果
			if (!sendVerifyPacketAndWait(mTimeOut)) {
				error = -254;
				return error;
			}
		} catch (Exception e) {
			// Any exception maps to -251, for example the IllegalArgumentException that
			// Object.wait throws for a negative timeout.
			e.printStackTrace();
			error = -251;
		}
		return error;
	}

	protected abstract boolean connectSvr();

	protected abstract String getVerifyKey();

	protected abstract boolean sendBindPacketAndWait(int timeOut);

	protected abstract boolean sendVerifyPacketAndWait(int timeOut);

	/**
	 * The callback thread and the caller share taskState. Its values are 1 while waiting for
	 * READY_BIND, 2 once it has arrived, 3 while waiting for BIND_OK, 4 once bound, and -1 after a
	 * failed step.
	 */
	public static class kryonetBasicClient extends Requester {
		private Client mTcpClient = null;
		private String verifyKey = "";

		public kryonetBasicClient(String host, int timeout, int tcpport) {
			super(host, timeout, tcpport);
		}

		Object syncLock = new Object();
		int taskState = 0;
		String randomStr = null;

		@Override
		protected boolean connectSvr() {
			mTcpClient = new Client();
			mTcpClient.start();
			// 配置服务的反序列化
			Kryo kryo = mTcpClient.getKryo();
			// The server registers the same single class, so both ends assign it the same Kryo id.
			kryo.register(AuthProtocol.KryoAuthProtocol.class);
			try {
				// 等待链接
				
				mTcpClient.connect(mTimeOut, InetAddress.getByName(mHost),
						mPort);

				// 协议解析
				mTcpClient.addListener(new Listener() {
					public void received(Connection connection, Object object) {
						if ((object == null) || (connection == null))
							return;
						if (object instanceof AuthProtocol.KryoAuthProtocol) {
							AuthProtocol.KryoAuthProtocol request = (AuthProtocol.KryoAuthProtocol) object;
							// Commands are matched by substring, so any cmd that contains
							// READY_BIND or BIND_OK counts.
							if (request.cmd.indexOf("READY_BIND") >= 0) {
								// 收到服务器返回的随机数
								randomStr = request.descriptionStr;
								synchronized (syncLock) {
									try {
										if (Log.INFO)
											Log.info("kryonetBasicClient",
													"taskState3:" + taskState);
										syncLock.notify();
										taskState = 2;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else if (request.cmd
									.indexOf("BIND_OK") >= 0) {
								synchronized (syncLock) {
									try {
										if (Log.INFO)
											Log.info("kryonetBasicClient",
													"taskState4:" + taskState);
										syncLock.notify();
										taskState = 4;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				});
				return true;
			} catch (UnknownHostException e) {
				mConnectErrorDetail = e.getMessage();
				e.printStackTrace();
			} catch (IOException e) {
				mConnectErrorDetail = e.getMessage();
				e.printStackTrace();
			}
			// Reached only after an exception, with mConnectErrorDetail already set.
			return false;
		}

		@Override
		protected boolean sendBindPacketAndWait(int timeOut) {
			AuthProtocol.KryoAuthProtocol request = new AuthProtocol.KryoAuthProtocol();
			request.cmd = "BIND_SVR";
			request.descriptionStr = "";
			synchronized (syncLock) {
				// The state is set before sending so that a fast reply setting it to 2 is not
				// overwritten afterwards. With a timeOut of 0, Object.wait blocks until a reply
				// arrives.
				taskState = 1;
			}
			mTcpClient.sendTCP(request);
			synchronized (syncLock) {
				try {
					if (Log.INFO)
						Log.info("kryonetBasicClient", "taskState1:" + taskState);
					// A single timed wait, skipped when the reply has already come.
					if (taskState == 1)
						syncLock.wait(timeOut);
				} catch (InterruptedException e) {
					// After an interrupt, the check below still decides the result: it is false
					// unless the reply had already come.
					e.printStackTrace();
				}
			}
			if (Log.INFO)
				Log.info("kryonetBasicClient", "taskState:" + taskState
						+ " randomStr: " + randomStr);
			synchronized (syncLock) {
				// If the wait times out, taskState is still 1, so it becomes -1 and the method
				// returns false.
				if (taskState == 2
						&& randomStr != null) {
					return true;
				} else {
					taskState = -1;
					return false;
				}
			}

		}

		@Override
		protected boolean sendVerifyPacketAndWait(int timeOut) {
			AuthProtocol.KryoAuthProtocol request = new AuthProtocol.KryoAuthProtocol();
			request.cmd = "BIND_KEY";
			// randomStr is non-null here because the bind step only succeeds with a non-null
			// random.
			verifyKey = AuthMethod.getA(randomStr);
			request.descriptionStr = verifyKey;
			synchronized (syncLock) {
				taskState = 3;
			}
			mTcpClient.sendTCP(request);
			synchronized (syncLock) {
				try {
					if (Log.INFO)
						Log.info("kryonetBasicClient", "taskState2:" + taskState);
					if (taskState == 3)
						syncLock.wait(timeOut);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (Log.INFO)
				Log.info("kryonetBasicClient", "taskState5:" + taskState);
			boolean ret = true;
			// Success requires that the callback saw BIND_OK and set the state to 4 within the
			// timeout.
			if (taskState != 4) {
				ret = false;
				synchronized (syncLock) {
					taskState = -1;
				}
			}
			return ret;
		}

		@Override
		protected String getVerifyKey() {
			// Returns the key last sent, or "" before the verify step has run.
			return verifyKey;
		}
	}
}
