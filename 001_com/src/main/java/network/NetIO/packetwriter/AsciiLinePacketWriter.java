package network.NetIO.packetwriter;

/**
 * A {@link network.Interface.PacketWriter} which uses the ascii end-of-line character (new-line
 * character) as delimiter.
 *
 */
public class AsciiLinePacketWriter extends DelimiterPacketWriter {

    /**
     * Constructs a new AsciiLinePacketWriter instance.
     */
    public AsciiLinePacketWriter() {
        // The newline byte is passed to the parent as the delimiter.
        super((byte) '\n');
    }
}
