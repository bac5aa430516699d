/*
 * Builds a device-information packet: a NetHeader of type 0x4070, then server_id at offset 4,
 * soft_version at 8, dev_type at 10 and the UTF-8 name from 12. SetDeviceInfo must run before
 * sizeOf, format or printf, since dev_name starts null.
 */
package com.ixravik.version;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class SendUdpInfoPacket extends BaseProtocol {
	private NetHeader head;
	private int server_id = 0;
	private short soft_version = 3;
	private short dev_type = 0x2FF;
	private String dev_name = null;

	/**
	 * data_len counts the bytes after the header, 8 fixed plus name_len, which should equal the
	 * name's UTF-8 length; for "box", name_len 3 gives 11 and sizeOf gives 15.
	 */
	public SendUdpInfoPacket(int name_len) {
		head = new NetHeader((short) (4 + 2 + 2 + name_len), (short) 0x4070);
	}

	public void SetDeviceInfo(int id, short version, short type, String name) {

		server_id = id;
		soft_version = version;
		dev_type = type;
		dev_name = name;

		return;
	}

	@Override
	public int sizeOf() {
		int len = 0;

		len += head.sizeOf();
		len += 4;
		len += 2;
		len += 2;
		len += dev_name.getBytes(Charset.forName("UTF-8")).length;

		return len;
	}

	@Override
	public void format(byte[] buffer) {
		byte[] arr;

		// Zeroing first leaves no stale bytes; buffer must hold at least sizeOf() bytes.
		Arrays.fill(buffer, (byte) 0);

		head.Format(buffer, 0);
		intToByte(server_id, buffer, head.sizeOf());
		shortToByte(soft_version, buffer, head.sizeOf() + 4);
		shortToByte(dev_type, buffer, head.sizeOf() + 6);

		try {
			arr = dev_name.getBytes("UTF-8");
			System.arraycopy(arr, 0, buffer, head.sizeOf() + 8, arr.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return;
	}

	@Override
	public String printf(byte[] buffer) {
		String h, t;
		short len;

		h = head.printf(buffer);
		byte[] t1 = new byte[5];
		System.arraycopy(buffer, head.sizeOf(), t1, 0, 4);
		t1[4] = 0;
		t = Integer.toString(byteToInt(t1));
		t = t + ",";

		System.arraycopy(buffer, 0, t1, 0, 2);
		t1[2] = 0;
		len = byteToShort(t1);

		System.arraycopy(buffer, head.sizeOf() + 4, t1, 0, 2);
		t1[2] = 0;
		t += Integer.toString(byteToShort(t1));
		t += ",";

		System.arraycopy(buffer, head.sizeOf() + 6, t1, 0, 2);
		t1[2] = 0;
		t += Integer.toString(byteToShort(t1));
		t += ",";

		// The name length is data_len minus 8, taken from offset 0, and it is decoded with the
		// platform default charset; a data_len below 8 makes the array size negative.
		byte[] l = new byte[len - 8];
		System.arraycopy(buffer, head.sizeOf() + 8, l, 0, len - 8);
		t += new String(l);
		return h + t;
	}
}
