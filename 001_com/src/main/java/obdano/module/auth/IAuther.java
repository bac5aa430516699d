/*
 * Defines two fixed implementations: CLIENT starts a new AuthClient thread per request, and SERVER
 * owns at most one AuthSvr. Each returns -1200 for the operations that belong to the other role.
 */
package obdano.module.auth;

interface IAuther {
	// 发起认证
	int doAuth(String IP, int port, AuthListener listeners);

	// 启动认证服务
	int startAuthSvr(int port, String method);

	// 查询认证服务认证状态
	int queryAuthResult(String deviceIp, String verifyStr);

	// 查询认证服务状态
	boolean querySvrState();

	// 查询认证服务信息
	String querySvrInfo();

	// Client服务实例生成定义
	static IAuther CLIENT = new IAuther() {
		@Override
		public int startAuthSvr(int port, String method) {
			return -1200;
		}

		@Override
		public int queryAuthResult(String deviceIp, String verifyStr) {
			return -1200;
		}

		@Override
		public int doAuth(String IP, int port, AuthListener listener) {
			// Checks run in this order, so a port below 0x1000 gives -151 even when IP is null; 0
			// is returned once the thread starts, before any result.
			if (port < 0x1000) {
				return -151;
			}
			if (IP == null) {
				return -150;
			}
			if (listener == null) {
				return -1100;
			}
			new AuthClient(IP, port, listener).start();
			return 0;
		}

		@Override
		public String querySvrInfo() {
			return "";
		}

		@Override
		public boolean querySvrState() {
			return true;
		}
	};

	// Server服务实例生成定义
	static IAuther SERVER = new IAuther() {
		private int mPort = 0;
		private String mVerifyMethod = "";
		private AuthSvr authSvr = null;

		@Override
		public int startAuthSvr(int port, String method) {
			if (port < 0x1000)
				return -151;
			// Port and method are stored on every call, but the server is created only once. A
			// later call with another port changes querySvrInfo's "port|method" text while the
			// running server keeps its first port.
			mVerifyMethod = (method == null) ? AuthListener.MD5VerifyMethod
					: method;
			mPort = port;
			if (authSvr == null) {
				authSvr = new AuthSvr(mPort, mVerifyMethod);
				authSvr.start();
			}
			return 0;
		}

		@Override
		public int queryAuthResult(String deviceIp, String verifyStr) {
			if (authSvr == null || deviceIp == null)
				return -1100;
			return authSvr.queryAuthResult(deviceIp, verifyStr);
		}

		@Override
		public String querySvrInfo() {
			// Before any start this gives "0|".
			return (mPort + "" + "|" + mVerifyMethod);
		}

		@Override
		public int doAuth(String IP, int port, AuthListener listener) {
			return -1200;
		}

		@Override
		public boolean querySvrState() {
			if (authSvr == null) {
				return false;
			} else {
				return authSvr.querySvrState();
			}
		}
	};
}
