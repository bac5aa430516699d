package obdano.network.udp.multicast.internal;

import java.net.DatagramSocket;

import network.udp.UdpService;

/**
 * Socket helpers of the network modules.
 */
public class NetWorkInfo {
	/** A broadcast UDP socket on port with a receive timeout in ms, or null when it cannot bind. */
	public static DatagramSocket CreateBroadUdpSocket(int port, int timeOut, String errorInfo) {
		return UdpService.CreateBroadUdpSocket(port, timeOut);
	}

	/**
	 * "research" when the peer cannot be reached (look for it again, later), else "reconnect".
	 */
	public static String decideActionFromSocketError(String error) {
		String e = error == null ? "" : error.toLowerCase();
		if (e.contains("unable to connect") || e.contains("refused") || e.contains("unreachable")
				|| e.contains("timed out"))
			return "research";
		return "reconnect";
	}
}
