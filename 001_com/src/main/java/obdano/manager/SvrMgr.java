package obdano.manager;

import android.content.Context;

import com.ixravik.packethandle.MediaMsgHandler;
import com.ixravik.packethandle.MultipleMsgHandler;
import com.ixravik.packethandle.RemoteMsgHandler;
import com.obdano.tools.RemoteNetwork;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import network.udp.BroadCastService;
import network.udp.UdpService;
import obdano.module.auth.AuthModule;
import obdano.module.heartbeatAndRemote.HeartbeatAndRemoteModule;
import obdano.module.media.MediaModule;
import obdano.module.multiple.MultipleModule;

/**
 * Holds the TV's server modules and the LAN discovery responder.
 */
public class SvrMgr {
	/** UDP port answering phones' device requests (0x4070) */
	public static int sDiscoveryPort = 8050;
	private static final int DEVICE_REQUEST = 0x4070;
	private volatile BroadCastService mBroadCast = null;
	private final HeartbeatAndRemoteModule mHeartBeatAndRemote = new HeartbeatAndRemoteModule();
	private final MediaModule mMedia = new MediaModule();
	private final MultipleModule mMultiple = new MultipleModule();
	private final AuthModule mAuth = new AuthModule();

	public HeartbeatAndRemoteModule getHeartBeatAndRemote() {
		return mHeartBeatAndRemote;
	}

	public MediaModule getMedia() {
		return mMedia;
	}

	public MultipleModule getMultiple() {
		return mMultiple;
	}

	public AuthModule getAuth() {
		return mAuth;
	}

	/**
	 * Starts the servers with their packet handlers on a thread (each port scan takes a second or
	 * more), on this device's address or else 127.0.0.1.
	 */
	public void startAll(final Context context) {
		Thread start = new Thread(new Runnable() {
			@Override
			public void run() {
				InetAddress local = RemoteNetwork.getInstance().getLocalIpAddr(context);
				String hostIp = local == null ? "127.0.0.1" : local.getHostAddress();
				mHeartBeatAndRemote.startHeartbeatAndRemoteSvr(hostIp, RemoteMsgHandler.getInstance(context));
				startDiscovery();
				mMedia.startMediaSvr(hostIp, MediaMsgHandler.getInstance(context));
				mMultiple.startMultipleSvr(hostIp, MultipleMsgHandler.getInstance(context));
				mAuth.startMd5AuthSvr(hostIp);
			}
		}, "SvrMgr");
		start.setDaemon(true);
		start.start();
	}

	public BroadCastService getBroadCast() {
		return mBroadCast;
	}

	/**
	 * Answers each device request with this box's device packet, on a thread. Started after the
	 * remote-control server, whose port the packet names.
	 */
	public void startDiscovery() {
		final DatagramSocket socket = UdpService.CreateBroadUdpSocket(sDiscoveryPort, 1000);
		if (socket == null)
			return;
		mBroadCast = new BroadCastService(sDiscoveryPort, 0, socket);
		Thread loop = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buff = new byte[2048];
				while (true) {
					DatagramPacket packet = new DatagramPacket(buff, buff.length);
					try {
						socket.receive(packet);
					} catch (SocketTimeoutException e) {
						continue;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					try {
						if (packet.getLength() >= 12
								&& (((buff[2] & 0xff) << 8) | (buff[3] & 0xff)) == DEVICE_REQUEST)
							mBroadCast.onReceive(Arrays.copyOf(buff, packet.getLength()), socket,
									packet.getAddress().getHostAddress(), packet.getPort());
					} catch (RuntimeException e) {
						e.printStackTrace(); // a malformed request is dropped
					}
				}
			}
		}, "Discovery");
		loop.setDaemon(true);
		loop.start();
	}
}
