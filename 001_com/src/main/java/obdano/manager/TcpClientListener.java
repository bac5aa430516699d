package obdano.manager;

/**
 * Callbacks of a BaseTcpClient, run on its network thread.
 */
public interface TcpClientListener {
	public void connected(String destIp, int destPort);

	public void disconnected(String destIp, int destPort, String reason);

	public void received(Object object);
}
