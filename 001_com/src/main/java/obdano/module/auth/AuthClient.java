/*
 * Runs one authentication attempt on its own daemon thread: run asks a
 * Requester.kryonetBasicClient to bind, then reports the outcome to the listener on that thread. A
 * zero result passes the requester's verify key to authSuccess. Any other code goes to authError,
 * with the connect detail added for -252.
 */
package obdano.module.auth;

class AuthClient implements Runnable {

	private Thread updateThread = null;
	private boolean shutDown = false;

	private String mIP = null;
	private int mPort = -1;
	private AuthListener mCaller = null;

	public AuthClient(String IP, int port, AuthListener listener) {
		mIP = IP;
		mPort = port;
		mCaller = listener;
	}

	@Override
	public void run() {
		Requester requester = new Requester.kryonetBasicClient(mIP, 10000,
				mPort);
		int ret = requester.makeBind();
		if (ret == 0) {
			if (mCaller != null) {
				mCaller.authSuccess(requester.getVerifyKey());
			}
		} else {
			if (mCaller != null) {
				// -252: TCP connection to the auth server failed
				if (ret == -252) {
					mCaller.authError(ret, "connect failed, reason: "
							+ requester.mConnectErrorDetail);
				} else {
					mCaller.authError(ret, "auth failed, error code: " + ret);
				}
			}
		}
	}

	/**
	 * Only the first call starts a thread; later calls do nothing.
	 */
	public void start() {
		if (updateThread == null) {
			updateThread = new Thread(this, "AuthClient");
			updateThread.setDaemon(true);
			updateThread.start();
		}
	}

	public void stop() {
		if (!shutDown) {
			shutDown = true;
		}
	}

}
