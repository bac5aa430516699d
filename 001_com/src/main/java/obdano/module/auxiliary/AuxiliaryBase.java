/*
 * Provides a UDP endpoint that both receives and sends. start creates the socket and registers the
 * subclass's Kryo classes, then runs a daemon thread that loops on receive and hands each datagram
 * longer than 4 bytes to ParseUdpDataPacket with the sender's IP, port and length. Sends either
 * Kryo-serialize an object or send a raw byte array, and every send goes through one static lock.
 * start must be called before any send, since the socket exists only after it.
 */
package obdano.module.auxiliary;

import com.esotericsoftware.kryo.Kryo;

import obdano.manager.UdpClientListener;
import obdano.network.adds.KryoSerialization;
import obdano.network.adds.Serialization;
import obdano.network.udp.multicast.internal.NetWorkInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

abstract class AuxiliaryBase implements Runnable {
	private static final int SO_TIME_OUT = 1000; // 毫秒
	/**
	 * Static, so sends from every instance are serialized against each other.
	 */
	private static Object threadLock = new Object();
	private DatagramSocket mSocket;
	private int mPort = -1;
	private boolean mRunning = true;
	protected UdpClientListener mListener = null;
	private Thread recvThread = null;
	private String errorInfo = "";
	/**
	 * A fresh 1024-byte array is used per datagram. Longer datagrams are cut to 1024 bytes by
	 * DatagramSocket.
	 */
	private byte[] receiveByte = null;

	public AuxiliaryBase(int port , UdpClientListener listener) {
		mPort = port;
		mListener = listener;
		// Classes are registered later, in start, through kryoRregister.
		mSerialization = new KryoSerialization(true);
	}

	protected Serialization mSerialization = null;
	
	protected Kryo getKryo() {
		return ((KryoSerialization) mSerialization).getKryo();
	}

	@Override
	public void run() {
		// A null socket means creation failed, and the thread ends at once.
		if (mSocket == null) {
			System.err.println("AuxiliaryBase CreateBroadUdpSocket failed, reason: " + errorInfo);
			return;
		}
		while (mRunning) {
			try {
				Thread.sleep(10);
				receiveByte = new byte[1024];
				DatagramPacket datagramPacket = new DatagramPacket(receiveByte,
						receiveByte.length);
				// Blocks for at most 1000 ms; on timeout the catch below ignores it and the loop
				// runs again.
				mSocket.receive(datagramPacket);
				if (datagramPacket != null) {
					int length = datagramPacket.getLength();
					// Datagrams of 4 bytes or fewer are dropped. A 5-byte datagram is passed on.
					if(length > 4){
						// InetAddress.toString gives "hostname/literal", so the part after the
						// slash is the IP literal.
						String ip = datagramPacket.getAddress().toString()
								.split("/")[1];
						ParseUdpDataPacket(ip, datagramPacket.getPort(), length,
								receiveByte);
					}
						
					receiveByte = null;
				}
			} catch (SocketTimeoutException e) {

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the first call has any effect; later calls neither remake the socket nor start another
	 * thread.
	 */
	public void start(String threadName) {
		if (recvThread == null) {
			// Made before the thread starts, so a send right after start() has its socket and
			// classes.
			// Reads time out every 1000 ms so the loop wakes up and checks mRunning again.
			mSocket = NetWorkInfo.CreateBroadUdpSocket(mPort, SO_TIME_OUT, errorInfo);
			kryoRregister();
			recvThread = new Thread(this, threadName);
			recvThread.setDaemon(true);
			recvThread.start();
		}
	}

	/**
	 * Returns 0 after a send and -1 if it failed; a type that matches neither case also returns 0
	 * without sending.
	 */
	public int sendAuxiliaryPacket(Object packet, AuxiliaryModule.UdpDataType dataType,
			String ip, int port) {
		int ret = 0;
		switch (dataType) {
		case KRYO:
			ret = sendKryoPacket(packet, ip, port);
			break;
		case BIN:
			ret = sendBinPacket(packet, ip, port);
			break;
		default:
			ret = 0;
			break;
		}
		return ret;
	}

	/**
	 * A Kryo packet has to serialize into this many bytes.
	 */
	private static final int WRITE_BUFFER_SIZE = 2048;

	private int sendKryoPacket(Object packet, String ip, int port) {
		int ret = 0;
		try {
			ByteBuffer buffer = ByteBuffer.allocateDirect(WRITE_BUFFER_SIZE);
			mSerialization.write(buffer, packet);
			((Buffer) buffer).flip();
			// After flip, limit equals the number of bytes written, so the datagram holds exactly
			// the serialized packet.
			byte[] send = new byte[buffer.limit()];
			buffer.get(send);
			DatagramPacket sendPacket = new DatagramPacket(send, send.length,
					InetAddress.getByName(ip), port);
			synchronized (threadLock) {
				mSocket.send(sendPacket);
				ret = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	private int sendBinPacket(Object packet, String ip, int port) {
		int ret = 0;
		try {
			// BIN packets must already be byte arrays; any other type throws here and the method
			// returns -1.
			byte[] send = (byte[]) packet;
			DatagramPacket sendPacket = new DatagramPacket(send, send.length,
					InetAddress.getByName(ip), port);
			synchronized (threadLock) {
				mSocket.send(sendPacket);
				ret = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	public abstract void kryoRregister();

	/**
	 * Called on the receive thread. Only the first length bytes of receiveByte are valid.
	 */
	public abstract void ParseUdpDataPacket(String ip, int port, int length,
			byte[] receiveByte);
}
