/*
 * Static helpers around java.net UDP calls: resolving hosts, opening broadcast-enabled sockets
 * with a receive timeout, building packets and sending bytes with a numeric status. Most failures
 * are logged and turned into null or a negative code rather than thrown, so callers must check the
 * results. The CreateDatagramPacket overloads instead declare IOException.
 */
package network.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import util.log.CLogger;

/**
 * udp 接口定义
 */

public class UdpService {
	private static final CLogger logger = CLogger.getLogger("");

	private static final String TAG = "UdpService";

	public static InetAddress CreateInetAddress(String address){
			InetAddress  add = null;
			try {
				 add =  InetAddress.getByName(address);
			} catch (UnknownHostException e) {
				logger.debug(TAG, e.getMessage());
				e.printStackTrace();
			}



			return  add;
	}

	/**
	 * Binds on all local addresses at udp_svr_port. Returns null if binding throws.
	 */
	public static DatagramSocket CreateBroadUdpSocket(int udp_svr_port,int time_out)  {

        DatagramSocket socket = null;

		try {
			socket = new DatagramSocket(udp_svr_port);
			if (socket == null) {
				logger.error(TAG, "CreateUdpSocketV1: socket == null");
			}
			socket.setReuseAddress(true);
			// time_out is in milliseconds; receive throws SocketTimeoutException after it, and 0
			// waits forever.
			socket.setSoTimeout(time_out);
			socket.setBroadcast(true);
		} catch (IOException e) {

			logger.debug(TAG, e.getMessage());
		}

		return socket;
	}


	/**
	 * Binds to the given local address; a null address yields the wildcard address.
	 */
	public static DatagramSocket CreateBroadUdpSocket(InetAddress address,int udp_svr_port,int time_out){
        DatagramSocket socket = null;

        try {
            socket = new DatagramSocket(new InetSocketAddress(address,udp_svr_port));
            if (socket == null) {
                logger.error(TAG, "CreateUdpSocketV2: socket == null");
            }
            socket.setReuseAddress(true);
            socket.setSoTimeout(time_out);
            socket.setBroadcast(true);
        } catch (IOException e) {

            logger.debug(TAG, e.getMessage());
        }
        return socket;
	}


	/**
	 * The DatagramPacket constructor throws IllegalArgumentException, not IOException, for a
	 * length above buff.length or a port out of range.
	 */
	public static DatagramPacket CreateDatagramPacket(byte[] buff,int length,InetAddress address,int port) throws IOException {
			DatagramPacket packet = new DatagramPacket(buff, length, address, port);
			if (packet == null) {
				logger.error(TAG, "CreateDatagramPacket: packet == null");
			}
		return packet;
	}

	/**
	 * Packet without a destination, suitable for receive.
	 */
	public static DatagramPacket CreateDatagramPacket(byte[] buff,int length) throws IOException {
		DatagramPacket packet = new DatagramPacket(buff, length);
			if (packet == null) {
				logger.error(TAG, "CreateDatagramPacket: packet == null");
			}
		return packet;
	}

	/**
	 * Returns 0 after a send, -1 for a null value, -2 for a bad length and -3 when the send fails.
	 */
	public static int sendDatagramPacket(DatagramSocket s_socket, byte[] value,
			int length, InetAddress server, int Port) {
		// This default is also the result for a null value.
		int i_rtn = -1;

		if(value != null){
			// Example: value.length 10 and length 12 gives -2, as does any negative length.
			if(value.length < length || length < 0){
				i_rtn = -2;
				return i_rtn;
			}
			try {

				DatagramPacket s_packet = CreateDatagramPacket(value, length, server, Port);
				if (s_socket != null && s_packet != null) {
					s_socket.send(s_packet);
				}
				// Also reached when s_socket is null, in which case nothing is sent but 0 is still
				// returned.
				i_rtn = 0;
			} catch (Exception e) {
				logger.debug(TAG, e.getMessage());
				i_rtn = -3;
			}
		}
		return i_rtn;

	}

}
