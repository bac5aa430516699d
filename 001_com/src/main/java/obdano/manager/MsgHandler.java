package obdano.manager;

/**
 * Receives the packets and connection events of a server; called on the server's thread.
 */
public abstract class MsgHandler {
	public abstract void onHandler(int connectionID, Object object);

	public abstract void onDisconnected(int connectionID, String reason);

	public abstract void onConnected(String remoteIp, int remotePort, int connectionId);
}
