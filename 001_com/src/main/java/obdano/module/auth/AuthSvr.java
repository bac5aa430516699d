/*
 * Authentication server that records each device's verify key by IP. run builds a
 * Responser.kryonetBasicSvr once on its own daemon thread and passes itself to buildSvr as the
 * listener. eventNotify stores keys in devInfoMap keyed by the IP as a long, and queryAuthResult
 * compares a presented key with the stored one. querySvrState stays false until the responder
 * exists.
 */
package obdano.module.auth;

import com.esotericsoftware.minlog.Log;

import obdano.network.tools.StrDataTool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class AuthSvr extends AuthListener implements Runnable {
	private Thread updateThread = null;
	private boolean shutDown = false;

	private int mPort = -1;
	private String mMethod = "";
	private Object mapLock = new Object();
	private Map<Long, String> devInfoMap = new ConcurrentHashMap<Long, String>();
	private Responser mResponse = null;

	public AuthSvr(int port, String method) {
		mPort = port;
		mMethod = method;
	}

	@Override
	public void run() {
		if (mResponse == null) {
			mResponse = new Responser.kryonetBasicSvr(mPort, 10000, mMethod);
			mResponse.buildSvr(this);
		}
	}

	public void start() {
		if (updateThread == null) {
			updateThread = new Thread(this, "AuthSvr");
			updateThread.setDaemon(true);
			updateThread.start();
		}
	}

	public void stop() {
		if (!shutDown) {
			shutDown = true;
		}
	}

	public boolean querySvrState() {
		if (mResponse == null) {
			return false;
		} else {
			return mResponse.querySvrState();
		}
	}

	public int queryAuthResult(String devIp, String verifyStr) {
		String val = null;
		synchronized (mapLock) {
			try {
				// A failed IP conversion is printed and leaves val null, so it reports -150 like
				// an unknown device; keys are compared ignoring case.
				val = devInfoMap.get(StrDataTool.getStringIpToLong(devIp));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// -150: unknown device address, -255: verify key mismatch
		if (val == null) {
			return -150;
		}
		if (!val.equalsIgnoreCase(verifyStr)) {
			return -255;
		}
		return 0;
	}

	/**
	 * Returns the live map rather than a copy, so changes made by callers affect later lookups.
	 */
	public Map<Long, String> GetDevInfo() {
		return devInfoMap;
	}

	/**
	 * devInfoMap: <KEYINFO:IpStr> <INFO:verifyStr>
	 * 
	 * @param deviceIp--设备Ip
	 * @param verifyKey--设备认证验证KEY
	 */
	@Override
	public void eventNotify(String deviceIp, String verifyKey) {
		// A repeated IP overwrites its earlier key; an IP that fails conversion is printed and not
		// stored.
		synchronized (mapLock) {
			try {
				devInfoMap.put(StrDataTool.getStringIpToLong(deviceIp),
						verifyKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void authError(int errorId, String errorInfo) {
		if (Log.INFO) {
			Log.info("AuthSvr", " errorId: " + errorId + " " + errorInfo);
		}
	}

	@Override
	public void authSuccess(String verifyKey) {
		if (Log.INFO) {
			Log.info("AuthSvr", " verifyKey: " + verifyKey);
		}
	}
}
