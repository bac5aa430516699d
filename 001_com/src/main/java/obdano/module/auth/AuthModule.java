/*
 * Front end for the MD5 auth service: startMd5AuthSvr finds a port by scanning the host and starts
 * the shared server in IAuther.SERVER, while toMakeMd5Auth launches a client attempt through
 * IAuther.CLIENT. Results reach the listener asynchronously, and the default listener only logs
 * them. isHadAuthSvr is static, so after one successful start every instance returns 0 without
 * scanning again.
 */
package obdano.module.auth;

import com.esotericsoftware.minlog.Log;

import obdano.manager.SvrModule;
import obdano.network.tools.ScanPort;

/***
 * Android设备Auth认证模块 提供基本的验证手续操作函数
 * 
 * 
 */
public class AuthModule implements SvrModule {
	private static boolean isHadAuthSvr = false;
	private AuthListener mListener = new AuthListener.MD5VerifyListener() {
		@Override
		public void onResult(boolean res) {
			if (res) {
				if (Log.INFO)
					Log.info("AuthModule", "code:" + verifyResCode + " MD5: "
							+ verifyResStr);
			} else {
				if (Log.INFO)
					Log.info("AuthModule", "code:" + verifyResCode + " ERROR: "
							+ verifyResStr);
			}
		}
	};

	/***
	 * 启动认证服务
	 * 
	 * @return 启动结果， 负数均为错误信息 0 = 服务启动成功
	 */
	public int startMd5AuthSvr(String hostIp) {
		Log.set(Log.LEVEL_DEBUG);
		int ret = 0;
		if (isHadAuthSvr) {
			ret = 0;
			return ret;
		}
		if (hostIp == null) {
			ret = -150;
			return ret;
		}

		// Polls the scan once a second for up to 30 seconds; an exception or no result leaves port
		// at -1, which returns -151.
		int port = -1;
		ScanPort scan = ScanPort.getInstance(hostIp);
		try {
			scan.startScan(7601, 8600);
			for (int i = 0; i < 30; i++) {
				Thread.sleep(1000);
				if (scan.getScanRes()) {
					port = scan.getPort();
					break;
				}
			}
			scan.stopScan();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (port < 0) {
			ret = -151;
			return ret;
		}
		ret = IAuther.SERVER.startAuthSvr(port,
				AuthListener.MD5VerifyMethod);
		if (ret != 0) {
			if (Log.ERROR) {
				Log.error("AuthModule", "startMd5AuthSvr return code:" + ret);
			}
		} else {
			isHadAuthSvr = true;
		}
		return ret;
	}

	/***
	 * 查询认证结果，当前固定返回1
	 */
	public int queryAuthResult(String verifyStr) {
		return 1;
	}
	
	public String querySvrInfo() {
		return IAuther.SERVER.querySvrInfo();
	}

	public boolean querySvrState() {
		// Before a server has started this reports true; afterwards it reflects the server's own
		// state.
		if(isHadAuthSvr){
			return IAuther.SERVER.querySvrState();
		}
		else{
			return true;	
		}
	}
	/***
	 * 生成Md5认证任务请求
	 * 
	 * @param hostIp
	 *            服务器IPv4地址
	 * @param port
	 *            服务器验证端口
	 * @param al
	 *            认证时事件回调监听
	 * @return 创建任务状态标示，负数均为错误信息 0 = 成功
	 */
	public int toMakeMd5Auth(String hostIp, int port, AuthListener al) {
		Log.set(Log.LEVEL_DEBUG);
		int ret = 0;
		if (hostIp == null) {
			ret = -150;
			return ret;
		}
		if (port < 0) {
			ret = -151;
			return ret;
		}
		// A non-null listener replaces mListener for this and all later calls. CLIENT.doAuth also
		// returns -151 for ports below 0x1000, and 0 only means the attempt's thread started.
		if (al != null) {
			mListener = null;
			mListener = al;
		}
		ret = IAuther.CLIENT.doAuth(hostIp, port, mListener);
		if (ret != 0) {
			if (Log.ERROR) {
				Log.error("AuthModule", "toMakeMd5Auth return code:" + ret
						+ " ip " + hostIp + " port " + port);
			}
		}
		return ret;
	}
}
