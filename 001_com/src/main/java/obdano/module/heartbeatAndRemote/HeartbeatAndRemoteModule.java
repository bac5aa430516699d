/*
 * Public entry point that starts one heartbeat server on a port found by ScanPort and manages the
 * heartbeat clients. startHeartbeatAndRemoteSvr scans for a port, then creates and starts
 * HeartbeatAndRemoteSvr, whose table of connected IPs backs queryOnlineResult and the
 * state-recovery sends. startHeartbeatClient replaces any running client with a new one. The
 * static client list lets sendRemotePacketByUDP reach that client without an instance.
 */
package obdano.module.heartbeatAndRemote;

import com.esotericsoftware.minlog.Log;

import obdano.manager.MsgHandler;
import obdano.manager.SvrModule;
import obdano.module.auxiliary.AuxiliaryModule;
import obdano.network.protocol.RemoteControlInfo;
import obdano.network.tools.ScanPort;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HeartbeatAndRemoteModule implements SvrModule {
	/**
	 * Static, so once any instance has started a server, later calls on any instance return 0
	 * without scanning and leave that instance with mPort -1 and no server.
	 */
	private static boolean isHadHeartbeatSvr = false; // 是否已有心跳服务器
	/**
	 * Guarded by threadLock; after startHeartbeatClient it holds exactly one client.
	 */
	private static List<HeartbeatAndRemoteClient> mClients = new ArrayList<HeartbeatAndRemoteClient>();
	private static Object threadLock = new Object();
	private int mPort = -1;
	private HeartbeatAndRemoteSvr mHeartbeatSvr = null;
	private HeartbeatListener mListener = new HeartbeatListener() {
		@Override
		public void disconnected(String destIp, int destPort, String reason) {
			if (reason != null)
				reason = reason.toLowerCase();
			if (Log.ERROR)
				Log.error("HeartbeatModule", "IP:" + destIp + " Port: "
						+ destPort + " disconnected, reason " + reason);
		}

		@Override
		public void connected(String destIp, int destPort) {
			if (Log.INFO)
				Log.info("HeartbeatModule", "IP:" + destIp + " Port: "
						+ destPort + " connected");
		}

		@Override
		public void receive(Object object) {
		}
	};

	/**
	 * 启动心跳服务器（已调用此方法，无需重复调用）
	 * 
	 * @param hostIp
	 *            主机IP
	 * @param handle
	 *            消息回调，用来处理状态恢复
	 * @return 错误码
	 */
	public int startHeartbeatAndRemoteSvr(String hostIp, MsgHandler handle) {
		int ret = 0;
		/** 配置log */
		Log.set(Log.LEVEL_DEBUG);
		if (!isHadHeartbeatSvr) {
			if (hostIp == null)
				return -150;
			ScanPort scan = ScanPort.getInstance(hostIp);
			try {
				// Polls the scan once a second for up to 30 seconds over ports 8601 to 9600; if
				// nothing is found, mPort stays -1 and -151 is returned.
				scan.startScan(8601, 9600);
				for (int count = 0; count < 30; count++) {
					Thread.sleep(1000);
					if (scan.getScanRes()) {
						mPort = scan.getPort();
						break;
					}
				}
				scan.stopScan();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mPort < 0) {
				ret = -151;
			} else {
				mHeartbeatSvr = new HeartbeatAndRemoteSvr(mPort, handle);
				mHeartbeatSvr.start();
				isHadHeartbeatSvr = true;
			}
		}
		return ret;
	}

	/**
	 * 查询远程控制服务器信息
	 * 
	 * @return "tcp端口|udp端口"
	 */
	@Override
	public String querySvrInfo() {
		// For example, port 8601 gives "8601|8602", the UDP port being one above the TCP port the
		// server binds; before a successful start the result is "-1|0".
		return new StringBuilder().append(mPort).append("|").append(mPort + 1)
				.toString();
	}

	/**
	 * 查询某IP设备是否在线
	 * 
	 * @param devIp
	 *            IP地址
	 * @return 错误码,为负数时表服务未开启,为0时表在线,为-372表不在线
	 */
	public int queryOnlineResult(String devIp) {
		if (devIp == null)
			return -150;
		// -1100 means this instance holds no server; otherwise the result is the server's 0 (a
		// connection from devIp is present) or -372.
		return mHeartbeatSvr == null ? -1100 : mHeartbeatSvr
				.queryOnlineResult(devIp);
	}

	/**
	 * 服务是否已开启成功
	 */
	@Override
	public boolean querySvrState() {
		// True when no server has been started in the process; otherwise the server's running
		// state, or false for an instance that holds no server.
		return isHadHeartbeatSvr ? mHeartbeatSvr == null ? false
				: mHeartbeatSvr.querySvrState() : true;
	}

	/**
	 * 通知状态恢复
	 */
	public int sendStateRecoveryPacketByUDP(Object packet) {
		return mHeartbeatSvr == null || packet == null ? -1100
				: mHeartbeatSvr.sendStateRecoveryPacketByUDP(packet);
	}

	/**
	 * 通知状态恢复
	 */
	public int sendStateRecoveryPacketByUDP(Object packet, String ip) {
		// Negative codes (-150 for a null ip, -1100 for no server, -372 for offline) are returned
		// unchanged; only an online device gets the packet, sent through AuxiliaryModule and not
		// through this module's server.
		int ret = queryOnlineResult(ip);
		if (ret < 0) {
			if (Log.INFO)
				Log.info("HeartbeatModule", "queryOnlineResult, ret " + ret);
		} else {
			ret = new AuxiliaryModule().syncAuxiliaryPacketToMoblie(packet, ip);
		}
		return ret;
	}

	/**
	 * 启动心跳客户端（可循环开启）
	 */
	public int startHeartbeatClient(String hostIp, int port,
			HeartbeatListener listen) {
		/** 配置log */
		Log.set(Log.LEVEL_DEBUG);
		if (hostIp == null)
			return -150;
		if (port < 0)
			return -151;

		// A non-null listener replaces the default logging one and stays in use for later calls
		// that pass null.
		if (listen != null) {
			mListener = null;
			mListener = listen;
		}

		synchronized (threadLock) {
			// Stops and removes every existing client before starting the new one, so repeated
			// calls leave only one client running.
			for (Iterator<HeartbeatAndRemoteClient> it = mClients
					.iterator(); it.hasNext();) {
				HeartbeatAndRemoteClient c = it.next();
				if (c != null) {
					c.stop();
				}
				it.remove();
			}
			HeartbeatAndRemoteClient client = new HeartbeatAndRemoteClient(
					hostIp, port, mListener);
			client.start();
			mClients.add(client);
		}
		return 0;
	}

	public void stopConn() {
		if (mClients != null) {
			synchronized (threadLock) {
				for (Iterator<HeartbeatAndRemoteClient> it = mClients
						.iterator(); it.hasNext();) {
					HeartbeatAndRemoteClient c = it.next();
					if (c != null) {
						c.stop();
						it.remove();
					}
				}
			}
		}
	}

	/**
	 * 通知远程控制命令执行状态
	 */
	public static int sendRemotePacketByUDP(RemoteControlInfo info) {
		if (info != null) {
			synchronized (threadLock) {
				for (Iterator<HeartbeatAndRemoteClient> it = mClients
						.iterator(); it.hasNext();) {
					HeartbeatAndRemoteClient c = it.next();
					if (c != null) {
						// Sends through the first non-null client only and returns its code; an
						// empty list yields 0.
						return c.sendRemotePacketByUDP(info);
					}
				}
			}
		} else {
			return -1100;
		}
		return 0;
	}
}
