/*
 * Callback contract for heartbeat client connection events and received objects.
 */
package obdano.module.heartbeatAndRemote;

public interface HeartbeatListener {
	public void disconnected(String destIp, int destPort, String reason);

	public void connected(String destIp, int destPort);

	public void receive(Object object);
}
