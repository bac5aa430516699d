/*
 * Turns dotted IPv4 text into its 32-bit value, kept in a long so the high octet never makes it
 * negative.
 */
package obdano.network.tools;

/**
 * String conversions of network data.
 */
public class StrDataTool {
	/** "192.168.1.2" gives 3232235778 */
	public static long getStringIpToLong(String ip) {
		String[] parts = ip.trim().split("\\.");
		long value = 0;
		for (int i = 0; i < 4; i++)
			value = (value << 8) | Integer.parseInt(parts[i]);
		return value;
	}
}
