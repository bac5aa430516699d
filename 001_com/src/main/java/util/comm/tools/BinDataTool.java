/*
 * Shared stateless instance; byteToShort joins the first two bytes high-first, so {0x12, 0x34}
 * gives 0x1234.
 */
package util.comm.tools;

/**
 * Big-endian conversions of packet bytes.
 */
public class BinDataTool {
	private static final BinDataTool sInstance = new BinDataTool();

	public static BinDataTool getInstance() {
		return sInstance;
	}

	public short byteToShort(byte[] b) {
		return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
	}
}
