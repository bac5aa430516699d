package network.NetIO.packetwriter;

/**
 * A {@link network.Interface.PacketWriter} which uses the 0 byte as delimiter.
 * 
 */
public class ZeroDelimitedPacketWriter extends DelimiterPacketWriter {

	/**
	 * Constructs a new ZeroDelimitedPacketWriter instance.
	 */
	public ZeroDelimitedPacketWriter() {
		// The zero byte is passed to the parent as the delimiter.
		super((byte) 0);
	}
}
