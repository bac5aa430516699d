/*
 * Bare holder grouping a command number, a byte payload and a socket.
 */
package network.NetIO.packetwriter;

import network.Interface.NIOSocket;

public class CmdPacketWriter {
	public int cmd;
	public byte[] mBuffer;
	public NIOSocket sock;

}
