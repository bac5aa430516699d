/*
 * Four-byte packet header with data_len at offset 0 and data_type at offset 2. Each field is
 * written and read as a short through the inherited helpers, so its byte order follows the shared
 * endian flag.
 */
package com.ixravik.version;

public class NetHeader extends BaseProtocol {
	public short data_len;
	public short data_type;

	public NetHeader(short l, short t) {
		data_len = l;
		data_type = t;
	}

	public void Format(byte[] buffer, int pos) {
		shortToByte(data_len, buffer, pos + 0);
		shortToByte(data_type, buffer, pos + 2);
	}

	public void ReadIn(byte[] src, int pos) {
		byte[] t = new byte[5];

		System.arraycopy(src, pos + 0, t, 0, 2);
		t[2] = 0;
		data_len = byteToShort(t);
		System.arraycopy(src, pos + 2, t, 0, 2);
		t[2] = 0;
		data_type = byteToShort(t);
	}

	@Override
	public int sizeOf() {
		return 4;
	}

	@Override
	public void format(byte[] b) {
	}

	@Override
	public String printf(byte[] src) {
		byte[] t = new byte[5];
		String s1 = null, s2 = null;

		System.arraycopy(src, 0, t, 0, 2);
		t[2] = 0;
		s1 = Short.toString(byteToShort(t));
		s1 = s1 + ",";
		System.arraycopy(src, 2, t, 0, 2);
		t[2] = 0;
		s2 = Short.toString(byteToShort(t));
		s2 = s2 + ",";

		return s1 + s2;
	}

}
