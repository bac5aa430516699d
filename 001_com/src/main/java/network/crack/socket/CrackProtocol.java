/*
 * Base for fixed-layout binary packets, with helpers that write and read ints and shorts in the
 * byte order chosen by the shared static endian flag. Each constructor call runs
 * GetPlatformEndian, which resets that flag for every instance.
 */
package network.crack.socket;

public abstract class CrackProtocol {
	public static boolean endian = false;
	public static int codeBack = 0x1df3;

	public CrackProtocol() {
		GetPlatformEndian();
	}

	/**
	 * The loop packs tmp most significant byte first: with tmp = {1,0,0,0}, res goes 1, 0x100,
	 * 0x10000, 0x1000000, so res is never 1 and endian is always set false.
	 */
	private void GetPlatformEndian() {
		byte[] tmp = new byte[4];
		tmp[0] = 1;
		int res = 0;
		int mask = 0xFF;
		for (int i = 0; i < 4; ++i) {
			res <<= 8;
			int temp = tmp[i] & mask;
			res |= temp;
		}
		if (res == 1)
			endian = true;
		else
			endian = false;
	}

	// signed int
	public void intToByte(int i, byte[] bt, int pos) {
		// With endian false the most significant byte goes first, so 0x0001FD07 becomes 00 01 FD
		// 07 at pos..pos+3.
		if (!endian) {

			bt[pos + 3] = (byte) (i & 0xFF);
			bt[pos + 2] = (byte) ((i & 0xFF00) >> 8);
			bt[pos + 1] = (byte) ((i & 0xFF0000) >> 16);
			bt[pos + 0] = (byte) ((i & 0xFF000000) >> 24);
		} else {

			bt[pos + 0] = (byte) (i & 0xFF);
			bt[pos + 1] = (byte) ((i & 0xFF00) >> 8);
			bt[pos + 2] = (byte) ((i & 0xFF0000) >> 16);
			bt[pos + 3] = (byte) ((i & 0xFF000000) >> 24);
		}
	}

	/**
	 * Reads only b[0..3], so a longer array with a trailing zero gives the same value.
	 */
	public int byteToInt(byte[] b) {
		int s0;
		int s1;
		int s2;
		int s3;
		if (!endian) {
			s0 = b[3] & 0xff;// 最低位
			s1 = b[2] & 0xff;
			s2 = b[1] & 0xff;
			s3 = b[0] & 0xff;// 最高位
		} else {
			s0 = b[0] & 0xff;// 最低位
			s1 = b[1] & 0xff;
			s2 = b[2] & 0xff;
			s3 = b[3] & 0xff;// 最高位
		}
		s3 <<= 24;
		s2 <<= 16;
		s1 <<= 8;
		return s0 | s1 | s2 | s3;
	}

	/**
	 * Static, so it uses whatever value endian holds; that value is false even before any instance
	 * exists.
	 */
	public static void shortToByte(short s, byte[] bt, int pos) {
		if (endian) {
			bt[pos + 1] = (byte) (s >> 8);
			bt[pos + 0] = (byte) (s >> 0);
		} else {
			bt[pos + 0] = (byte) (s >> 8);
			bt[pos + 1] = (byte) (s >> 0);
		}
	}

	public static short byteToShort(byte[] b) {
		short s0;
		short s1;
		if (endian) {
			s0 = (short) (b[0] & 0xff);// 最低位
			s1 = (short) (b[1] & 0xff);
		} else {
			s0 = (short) (b[1] & 0xff);// 最低位
			s1 = (short) (b[0] & 0xff);
		}
		s1 <<= 8;
		return (short) (s0 | s1);
	}

	public abstract int PraseData(byte[] buff, int len);

	public abstract void format(byte[] buffer);

	public abstract String printf(byte[] buffer);

	public abstract int sizeOf();
}
