/*
 * Base for fixed-layout packets. The static helpers convert ints and shorts to and from bytes in
 * an order chosen by the shared static endian flag, which every constructor recomputes. Subclasses
 * give their byte length through sizeOf, serialize into a caller's buffer with format, and render
 * a buffer as comma-separated text with printf.
 */
package com.ixravik.version;

public abstract class BaseProtocol {
	public static final short PC_TYPE = 200;
	public static final short MB_TYPE = 300;
	public static final short TV_TYPE = 100;
	public static final short OT_TYPE = 300;
	private static boolean endian = false;
	public static boolean tag = true;

	public short packetType = 0;
	public short devType = OT_TYPE;

	public BaseProtocol() {
		GetPlatformEndian();
	}

	/**
	 * Packs {1,0,0,0} most significant byte first: res goes 1, 256, 65536, then 0x01000000. That
	 * is not 1, so endian is set false, and false selects big-endian in all four helpers.
	 */
	private void GetPlatformEndian() {
		byte[] tmp = new byte[4];
		int res = 0;
		int i = 0;
		int temp;

		tmp[0] = 1;
		for (i = 0; i < 4; i++) {
			res <<= 8;
			temp = tmp[i] & 0XFF;
			res |= temp;
		}
		if (res == 1)
			endian = true;
		else
			endian = false;
	}

	/**
	 * With endian false the most significant byte goes to bt[pos], so 0x01020304 is written as 01
	 * 02 03 04; bt needs four bytes from pos.
	 */
	public static void intToByte(int i, byte[] bt, int pos) {
		if (!endian) {
			bt[pos + 3] = (byte) (i & 0xff);
			bt[pos + 2] = (byte) ((i & 0xff00) >> 8);
			bt[pos + 1] = (byte) ((i & 0xff0000) >> 16);
			bt[pos + 0] = (byte) ((i & 0xff000000) >> 24);
		} else {
			bt[pos + 0] = (byte) (i & 0xff);
			bt[pos + 1] = (byte) ((i & 0xff00) >> 8);
			bt[pos + 2] = (byte) ((i & 0xff0000) >> 16);
			bt[pos + 3] = (byte) ((i & 0xff000000) >> 24);
		}
	}

	public static int byteToInt(byte[] b) {
		int s0 = 0, s1 = 0, s2 = 0, s3 = 0;

		if (!endian) {
			s0 = b[3] & 0xFF;
			s1 = b[2] & 0xFF;
			s2 = b[1] & 0xFF;
			s3 = b[0] & 0xFF;
		} else {
			s0 = b[0] & 0xFF;
			s1 = b[1] & 0xFF;
			s2 = b[2] & 0xFF;
			s3 = b[3] & 0xFF;
		}
		s3 <<= 24;
		s2 <<= 16;
		s1 <<= 8;
		return s0 | s1 | s2 | s3;
	}

	public static void shortToByte(short s, byte b[], int pos) {
		if (endian) {
			b[pos + 1] = (byte) (s >> 8);
			b[pos + 0] = (byte) (s >> 0);
		} else {
			b[pos + 0] = (byte) (s >> 8);
			b[pos + 1] = (byte) (s >> 0);
		}
	}

	/**
	 * Reads only b[0] and b[1]; with endian false b[0] is the high byte, matching shortToByte.
	 */
	public static short byteToShort(byte[] b) {
		short s0, s1;
		if (endian) {
			s0 = (short) (b[0] & 0xFF);
			s1 = (short) (b[1] & 0xFF);
		} else {
			s0 = (short) (b[1] & 0xFF);
			s1 = (short) (b[0] & 0xFF);
		}
		s1 <<= 8;
		return (short) (s0 | s1);
	}

	public abstract int sizeOf();

	public abstract void format(byte[] b);

	public abstract String printf(byte[] b);
}
