package obdano.manager;

/**
 * Receives the datagrams of an auxiliary UDP socket.
 */
public interface UdpClientListener {
	public void received(String ip, int port, int length, Object object);
}
