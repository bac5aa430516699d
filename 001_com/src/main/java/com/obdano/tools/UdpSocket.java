/*
 * Wraps one UDP socket that both receives on a background thread and sends. The constructor starts
 * the receive loop, which creates and binds the socket lazily and hands each received datagram to
 * the listener. It keeps polling with a one-second timeout until the stop flag is set, then closes
 * the socket and clears the thread. send reuses or creates the same socket and can restart
 * listening after a stop. A separate multicast path sends a packet to a fixed group and port with
 * its own short-lived socket.
 */
package com.obdano.tools;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class UdpSocket {
	
	private static final String TAG = UdpSocket.class.getSimpleName();
	
	/**
	 * Datagrams longer than this are cut to fit the receive buffer.
	 */
	private final int RECEIVE_BUFFER_MAXSIZE = 2048;

	private DatagramSocket m_udpSocket = null;

	/**
	 * Volatile because the receive thread reads it while other threads set it through stopListen
	 * and send.
	 */
	public volatile boolean IsThreadDisable;

	private Thread mRecvThread = null;

	public interface UdpListener {
		void receive(byte[] message, String remoteAddr, int remotePort);
	}

	private int mLocalPort;
	
	private UdpListener listener;

	/**
	 * The receive thread starts at once, so the socket is bound shortly after construction rather
	 * than on the first send.
	 */
	public UdpSocket(int localPort, UdpListener listener) {
		mLocalPort = localPort;
		this.listener = listener;
		IsThreadDisable = false;
		mRecvThread = new Thread(udpListen);
		mRecvThread.start();
	}

	public Runnable udpListen = new Runnable() {
		@Override
		public void run() {
			startListen();
		}
	};

	public void send(byte[] buffer, String remoteIP, int remotePort) {
		try {
			createSocket();
			// If listening was stopped but its loop has not finished yet, clearing the flag lets
			// that loop go on; a new thread starts only after close has cleared the old one.
			if (IsThreadDisable) {
				IsThreadDisable = false;
				if (mRecvThread == null) {
					mRecvThread = new Thread(udpListen);
					mRecvThread.start();
				}
			}
			InetAddress targetAddr = InetAddress.getByName(remoteIP);
			DatagramPacket dp = new DatagramPacket(buffer, buffer.length,
					targetAddr, remotePort);
			if (m_udpSocket != null) {
				m_udpSocket.send(dp);
				System.out.println("data had been send to [" + remoteIP + ":"+ remotePort + "],length: "	+ dp.getLength());
				System.out.println("data had been send :" + new String(dp.getData()).trim());
			} else
				System.out.println("send failed, cause by socket is null.");

		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	private void startListen() {
		createSocket();
		while (!IsThreadDisable) {
			System.out.println("wait for receive message.");
			try {
				DatagramPacket dp = new DatagramPacket(new byte[RECEIVE_BUFFER_MAXSIZE], RECEIVE_BUFFER_MAXSIZE);
				if (m_udpSocket != null) {
					m_udpSocket.receive(dp);
					if (dp.getLength() > 0) {
						// InetAddress.toString has the form hostname/address, with the hostname
						// possibly empty, so the part after the slash is the numeric address.
						String ip = dp.getAddress().toString().split("/")[1];
						int port = dp.getPort();
						System.out.println("recv packet [" + ip + ":" + port + "] " + new String(dp.getData()).trim());

						// The listener gets the whole 2048-byte buffer, not only dp.getLength()
						// bytes; each buffer is new, so bytes past the datagram are zero.
						listener.receive(dp.getData(), ip, port);	
					}
				}
			} catch (SocketTimeoutException e) {
				// receive timed out, check the stop flag again
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println("stop listen");
		close();
	}

	public void stopListen() {
		IsThreadDisable = true;
	}

	/**
	 * Synchronized because the receive thread and send can both call it; only the first call
	 * creates the socket. The socket is built unbound so address reuse can be set before bind, and
	 * port 0 binds to any free port.
	 */
	private synchronized void createSocket() {
		if (m_udpSocket == null) {
			try {
				System.out.println("create a new socket.");
				m_udpSocket = new DatagramSocket(null);
				m_udpSocket.setReuseAddress(true);
				m_udpSocket.setBroadcast(true);
				m_udpSocket.setSoTimeout(1000);

				if (mLocalPort == 0) {
					m_udpSocket.bind(null);
				} else {
					m_udpSocket.bind(new InetSocketAddress(mLocalPort));
				}
				System.out.println("local port :" + m_udpSocket.getLocalPort());
			} catch (BindException e) {
				e.printStackTrace();
				try {
					m_udpSocket.bind(null);
				} catch (SocketException e1) {
					e1.printStackTrace();
				}
            } catch (SocketException e) {
            	e.printStackTrace();
			} 
		}
	}

	/**
	 * Clears the socket, flag and thread so a later send can create a new socket and start a new
	 * receive thread.
	 */
	private void close() {
		if (m_udpSocket != null) {
			m_udpSocket.close();
			m_udpSocket = null;
			System.out.println("close udpsocket");
		}
		IsThreadDisable = true;
		mRecvThread = null;
	}

	private MulticastSocket createMulticast() {
		final String ADDRESS = "224.0.0.32";
		final int PORT = 12120;
		MulticastSocket socket = null;
		try {
			InetAddress group = InetAddress.getByName(ADDRESS);
			socket = new MulticastSocket(PORT);
			socket.setSoTimeout(2000);
			socket.joinGroup(group);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return socket;
	}

	public void sendMulticast(byte[] buffer) {
		final String ADDRESS = "224.0.0.32";
		final int PORT = 12120;
		MulticastSocket multicastSocket = createMulticast();
		try {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length,
					InetAddress.getByName(ADDRESS), PORT);
			multicastSocket.send(packet);
			// Each packet is sent twice; the multicast socket is closed after it.
			multicastSocket.send(packet);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (multicastSocket != null)
				multicastSocket.close();
		}
	}
}
