/*
 * Builds and inspects packets made of a 16-byte header of four ints (command, keyword, type, total
 * length) followed by a body. getRequestInfo gives the type 10000 opening packet. PraseData scans
 * replies for the attribute code, which getIrCmd (type 10500) and getHeartBeat (type 10200) need;
 * without it they return null. Each builder replaces head and body, which printf and sizeOf then
 * describe.
 */
package network.crack.socket;

public class MagicBox2Protocol extends CrackProtocol {
	private class NetHeader {
		public int Cmd;
		public int KeyWord;
		public int Type;
		public int Len;

		public NetHeader(int cmd, int keyword, int type, int len) {
			this.Cmd = cmd;
			this.KeyWord = keyword;
			this.Type = type;
			this.Len = len;
		}

		/**
		 * Writes the four fields as 4-byte ints at pos, pos+4, pos+8 and pos+12, in the order set
		 * by the inherited endian flag.
		 */
		public void format(byte[] buffer, int pos) {
			try {
				intToByte(Cmd, buffer, pos + 0);
				intToByte(KeyWord, buffer, pos + 4);
				intToByte(Type, buffer, pos + 8);
				intToByte(Len, buffer, pos + 12);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads the fields from offsets 0, 4, 8 and 12, copying each into a 5-byte array whose
		 * extra zero byte byteToInt ignores.
		 */
		public String printf(byte[] buff, int pos) {
			String buffer;
			try {

				byte[] tmp1 = new byte[5];
				System.arraycopy(buff, 0, tmp1, 0, 4);
				tmp1[4] = 0;
				buffer = Integer.toString(byteToInt(tmp1)) + ",";
				byte[] tmp2 = new byte[5];
				System.arraycopy(buff, 4, tmp2, 0, 4);
				tmp2[4] = 0;
				buffer += Integer.toString(byteToInt(tmp2)) + ",";

				byte[] tmp3 = new byte[5];
				System.arraycopy(buff, 8, tmp3, 0, 4);
				tmp3[4] = 0;
				buffer += Integer.toString(byteToInt(tmp3)) + ",";

				byte[] tmp4 = new byte[5];
				System.arraycopy(buff, 12, tmp4, 0, 4);
				tmp4[4] = 0;
				buffer += Integer.toString(byteToInt(tmp4)) + ",";
			} catch (Exception e1) {
				buffer = "printf error!";
				e1.printStackTrace();
			}
			return buffer;
		}

		public int sizeOf() {
			return 16;
		}
	}

	/**
	 * Reset by each packet builder, so they describe the last packet built, not the last one
	 * received.
	 */
	public NetHeader head = null;
	public byte[] body = null;

	public int attributeCode = -1;
	/**
	 * Heartbeat sequence number; the first heartbeat carries 1.
	 */
	private int count = 1;

	public byte[] getRequestInfo() {
		byte[] buff = new byte[67];
		try {
			head = new NetHeader(0x0001FD07, 0xFFFE02EC, 10000, 67);
			head.format(buff, 0);

			// The body is 67 - 16 = 51 bytes: a 4-byte length, 0x2f = 47, then the 47 bytes of the
			// JSON text, which fill the packet exactly.
			body = new byte[67 - head.sizeOf()];
			body[0] = 0;
			body[1] = 0;
			body[2] = 0;
			body[3] = 0x2f;
			 byte[] sendBytes =
			 "{\"client_type\":\"android\",\"name\":\"ali-tvhelper\"}"
			 .getBytes("UTF-8");
			 System.arraycopy(sendBytes, 0, body, 4, // 目的地址
			 67 - head.sizeOf() - 4);
			System.arraycopy(body, 0, buff, head.sizeOf(), 67 - head.sizeOf());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buff;
	}

	public byte[] getIrCmd(int cmd) {
		if (attributeCode == -1)
			return null;

		byte[] buff = new byte[24];
		try {
			head = new NetHeader(0x0001FD07, attributeCode, 10500, 24);
			head.format(buff, 0);
			body = new byte[24 - head.sizeOf()];

			// The 8-byte body is the command int followed by four zero bytes, giving 16 + 8 = 24.
			this.intToByte(cmd, body, 0);
			body[4] = 0;
			body[5] = 0;
			body[6] = 0;
			body[7] = 0;
			System.arraycopy(body, 0, buff, head.sizeOf(), 24 - head.sizeOf());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buff;
	}

	public byte[] getHeartBeat() {
		if (attributeCode == -1)
			return null;

		byte[] buff = new byte[20];
		try {
			head = new NetHeader(0x0001FD07, attributeCode, 10200, 20);
			head.format(buff, 0);
			body = new byte[20 - head.sizeOf()];
			// Post-increment sends the current count and advances it for the next heartbeat.
			this.intToByte(count++, body, 0);
			System.arraycopy(body, 0, buff, head.sizeOf(), 20 - head.sizeOf());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buff;
	}

	@Override
	public int PraseData(byte[] buff, int len) {
		int ret = 0;
		try {
			System.out.println("PraseData len: " + len);
			// attributeCode is set only once a scan finds a code; until then it stays -1 and each
			// call tries again. A 20-byte input returns codeBack, anything else 0.
			if (attributeCode == -1) {
				attributeCode = getAttrCode(buff, len);
			}
			if (len == 20) {
				ret = codeBack;
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				e.printStackTrace();
				ret = -1;
			}
		}
		return ret;
	}

	/**
	 * Looks for bytes 00 01 FD 07 (-3 is 0xFD as a signed byte), which is 0x0001FD07 as format
	 * writes it. It returns the next four bytes, the keyword slot of that header, as an int, and
	 * returns -1 for inputs under 20 bytes or when nothing matches.
	 */
	private int getAttrCode(byte[] buff, int len) {
		if (len >= 20) {

			for (int i = 0; i < (len - 3); i++) {
				if (buff[i] == 0 && buff[i + 1] == 1 && buff[i + 2] == -3
						&& buff[i + 3] == 7) {

					byte[] body = new byte[4];
					body[0] = buff[i + 4];
					body[1] = buff[i + 5];
					body[2] = buff[i + 6];
					body[3] = buff[i + 7];

					return byteToInt(body);
				}

			}

		}
		return -1;
	}

	@Override
	public void format(byte[] buffer) {

	}

	@Override
	public String printf(byte[] buffer) {
		String buff = "";

		try {

			// Decodes buffer using the type and length of the last built head, so buffer must hold
			// that same packet.
			if (head != null) {
				buff += head.printf(buffer, 0);
			}

			if (body != null) {
				if (head.Type == 10000) {
					// Auth Body
					byte[] auth = new byte[head.Len - head.sizeOf() + 1];
					System.arraycopy(buffer, head.sizeOf(), auth, 0,
							auth.length - 1);
					buff += new String(auth);
				} else if (head.Type == 10200) {
					// HeartBeat Body
					byte[] heartbeat = new byte[5];
					System.arraycopy(buffer, head.sizeOf(), heartbeat, 0,
							heartbeat.length - 1);
					buff += Integer.toString(byteToInt(heartbeat));
				}

				else if (head.Type == 10500) {
					// RemoteControlBody
					byte[] remotecontrol = new byte[5];
					System.arraycopy(buffer, head.sizeOf(), remotecontrol, 0,
							remotecontrol.length - 1);
					buff += Integer.toString(byteToInt(remotecontrol))
							+ ",";

					byte[] adds = new byte[5];
					System.arraycopy(buffer, (head.sizeOf() + 4), adds, 0,
							adds.length - 1);
					buff += Integer.toString(byteToInt(adds));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return buff;
	}

	/**
	 * Zero before any packet has been built.
	 */
	@Override
	public int sizeOf() {
		int size = 0;
		if (head != null) {
			size += head.sizeOf();
		}
		if (body != null) {
			size += body.length;
		}
		return size;
	}

}
