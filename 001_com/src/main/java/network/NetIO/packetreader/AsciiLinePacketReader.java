package network.NetIO.packetreader;

/**
 * A packet reader implementation that simple chunks the incoming data
 * into lines separated by the Unix newline character.
 */
public class AsciiLinePacketReader extends DelimiterPacketReader {
    public AsciiLinePacketReader() {
        // 0x0a is the Unix newline byte that separates lines.
        super((byte) 0x0a);
    }

    /**
     * Same newline delimiter, with lines capped at maxLineLength.
     */
    public AsciiLinePacketReader(int maxLineLength) {
        super((byte) 0x0a, maxLineLength);
    }


}
