/*
 * Builds the three packet kinds sent to the box and reads its replies. Each packet is a 16-byte
 * NetHeader of four big-endian ints (command, keyword, type, total length), then a body: type
 * 10000 for the 67-byte request, 10200 for a 20-byte heartbeat and 10500 for a 24-byte key
 * command. The request uses a fixed keyword, while the other two need mAttributeCode, which
 * parseDate takes from a reply. Each builder overwrites mNetHeader and mBody, which printf and
 * sizeOf then describe.
 */
package com.obdano.cracktcp;

import android.view.KeyEvent;

public class AliBoxProtocol extends ACrackTcpProtocol{
	public static final int CODEBACK = 7667;
	/**
	 * Stays -1 until a reply holds the header command; heartbeat and key packets return null until
	 * then.
	 */
	private int mAttributeCode = -1;
	private NetHeader mNetHeader;
    private byte[] mBody;
    /**
     * Heartbeat sequence number, starting at 1 and incremented for each heartbeat built.
     */
    private int mHeartBeatCount = 1;
	

	public byte[] getRequestPag(){
		byte buff[] = null;
		try {
			buff = new byte[67];
		mNetHeader = new NetHeader(0x0001fd07,0xfffe02ec,10000,67);
		mNetHeader.format(buff, 0);
		mBody = new byte[67 - mNetHeader.sizeOf()];
		mBody[0]=0;
		mBody[1]=0;
		mBody[2]=0;
		// The body starts with the JSON length as a big-endian int, 0x2f = 47, so 16 header + 4
		// length + 47 text bytes = 67.
		mBody[3]=0x2f;
		byte  sendBytes[] = "{\"client_type\":\"android\",\"name\":\"ali-tvhelper\"}".getBytes("UTF-8");
		// Copies exactly 47 bytes, the UTF-8 length of the JSON text, so different text needs
		// every 67 changed too.
		System.arraycopy(sendBytes, 0, mBody, 4, 67 - mNetHeader.sizeOf() - 4);
		System.arraycopy(mBody, 0, buff, mNetHeader.sizeOf(), 67 - mNetHeader.sizeOf());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buff;
	}

	public byte[] getIrCmdPag(short key){
		if (-1 == mAttributeCode) {
			return null;
		}
		int cmd = aliBoxChangeIr(key);
		byte buff[] = null;
		try {
			buff = new byte[24];
			mNetHeader = new NetHeader(0x0001fd07, mAttributeCode, 10500, 24);
			mNetHeader.format(buff, 0);
			mBody = new byte[24 - mNetHeader.sizeOf()];
			// The eight-byte body is the mapped key code followed by four zero bytes.
			intToByte(cmd, mBody, 0);
			mBody[4] = 0;
			mBody[5] = 0;
			mBody[6] = 0;
			mBody[7] = 0;
			System.arraycopy(mBody, 0, buff, mNetHeader.sizeOf(), 24 - mNetHeader.sizeOf());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return buff;
	}
		
	public byte[] getHeartBeatPag(){
		if (-1 == mAttributeCode) {
			return null;
		}
		byte buff[] = null;
		try {
		buff = new byte[20];
		mNetHeader = new NetHeader(0x0001fd07,mAttributeCode,10200,20);
		mNetHeader.format(buff, 0);
		mBody = new byte[20 - mNetHeader.sizeOf()];
		intToByte(mHeartBeatCount++, mBody, 0);
		System.arraycopy(mBody, 0, buff, mNetHeader.sizeOf(), 20 - mNetHeader.sizeOf());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return buff;
	}

	/**
	 * Returns CODEBACK for any reply of exactly 20 bytes, otherwise 0, or -1 on an exception with
	 * a message; the attribute code is searched for on each call until found.
	 */
	public int parseDate(byte[] buff, int len) {
		int ret = 0;
		try {
		if (-1 == mAttributeCode){
			mAttributeCode = getAttributeCode(buff, len);
		}
		if (len == 20 ){
			ret = CODEBACK;
		}
		} catch (Exception x) {
			if (null != x.getMessage()){
				x.printStackTrace();
				ret = -1;
			}
		}
		return ret;
	}

	private int getAttributeCode(byte[] data, int len){
		int code = -1;
		if (len >= 20 ){
			// Scans for the header command as intToByte writes it (00 01 fd 07) and reads the next
			// four bytes as the code; replies under 20 bytes are not searched.
			for (int i = 0; i < len - 3; i++){
				if ( (data[i] == 00) && (data[i+1] == 0x01) &&
					(data[i+2] == (byte)0xfd) && (data[i+3] == 0x07)){
					byte buf[] = new byte[]{data[i+4], data[i+5], data[i+6], data[i+7]};
					code = byteToInt(buf);
					break;
				}
			}
		}
		return code;
	}

	private class NetHeader{
		public int	mHeaderCmd;
		public int 			mHeaderKeyWord;
		public int mHeaderType;
		public int   	mHeaderLen;
		
		public NetHeader (int headerCmd, int headerKeyWord, int headerType, int headerLen){
			this.mHeaderCmd = headerCmd;
			this.mHeaderKeyWord = headerKeyWord;
			this.mHeaderType = headerType;
			this.mHeaderLen = headerLen;
		}


		public void format(byte[] data, int pos) {
			try {
				intToByte(mHeaderCmd, data, pos + 0);
				intToByte(mHeaderKeyWord, data, pos + 4);
				intToByte(mHeaderType, data, pos + 8);
				intToByte(mHeaderLen, data, pos + 12);
			} catch (Exception x) {
				x.printStackTrace();
			}
		}

		public int sizeOf() {
			return 16;
		}

		/**
		 * Reads the four header ints from the start of data; each 5-byte array has a spare last
		 * byte that byteToInt ignores.
		 */
		public String printf(byte[] data, int pos) {

			try {
			byte []b1 = new byte[5];
			System.arraycopy(data, 0, b1, 0, 4);
			b1[4] = 0;
			String a1 = Integer.toString(byteToInt(b1)) + ",";

			byte []b2 = new byte[5];
			System.arraycopy(data, 1 * 4, b2, 0, 4);
			b2[4] = 0;
			String a2 = Integer.toString(byteToInt(b2)) + ",";

			byte []b3 = new byte[5];
			System.arraycopy(data, 2 * 4, b3, 0, 4);
			b3[4] = 0;
			String a3 = Integer.toString(byteToInt(b3)) + ",";

			byte []b4 = new byte[5];
			System.arraycopy(data, 3 * 4, b4, 0, 4);
			b4[4] =0;
			String a4 = Integer.toString(byteToInt(b4)) + ",";

			return "" + a1 + a2 + a3 + a4;
			} catch (Exception e) {
				e.printStackTrace();
				return "printf error!";
			}
		}
	}

	@Override
	public void format(byte[] buffer) {
	}

	@Override
	public String printf(byte[] buffer) {
		// Decodes buffer by the type of the last packet built, so output only fits that packet;
		// before any build it returns an empty string.
		String out = "";
		try {
			if (null != mNetHeader) {
				out += mNetHeader.printf(buffer, 0);
			}
			if (null != mBody) {
				if (mNetHeader.mHeaderType == 10000) {
					// The request body is shown as text in the platform default charset, with one
					// extra zero byte at the end.
					byte []b = new byte[mNetHeader.mHeaderLen - mNetHeader.sizeOf() + 1];
					System.arraycopy(buffer, mNetHeader.sizeOf(), b, 0, b.length - 1);
					out += new String(b);
				} else if (mNetHeader.mHeaderType == 10200) {
					byte []b = new byte[5];
					System.arraycopy(buffer, mNetHeader.sizeOf(), b, 0, b.length - 1);
					out += Integer.toString(byteToInt(b));
				} else if (mNetHeader.mHeaderType == 10500) {
					byte []b = new byte[5];
					System.arraycopy(buffer, mNetHeader.sizeOf(), b, 0, b.length - 1);
					out += Integer.toString(byteToInt(b)) + ",";

					byte []c = new byte[5];
					System.arraycopy(buffer, mNetHeader.sizeOf() + 4, c, 0, c.length - 1);
					out += Integer.toString(byteToInt(c));
				}
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
		return out;
	}


	@Override
	public int sizeOf() {
		// Length of the last packet built, or 0 before any.
		int size = 0;
		if (null != mNetHeader)
			{
			size += mNetHeader.sizeOf();
			}
		if (null != mBody) {
			size += mBody.length;
			}
		return size;
	}

	// maps incoming key codes to the key codes the box expects
	private int  aliBoxChangeIr(Short initVal){
		int code;
		switch(initVal)
		{
		case 28:
			code = KeyEvent.KEYCODE_DPAD_CENTER;
			break;
		case 102:
			code = KeyEvent.KEYCODE_HOME;
			break;
		case 103:
			code = KeyEvent.KEYCODE_DPAD_UP;
			break;
		case 105:
			code = KeyEvent.KEYCODE_DPAD_LEFT;
			break;
		case 106:
			code = KeyEvent.KEYCODE_DPAD_RIGHT;
			break;
		case 108:
			code = KeyEvent.KEYCODE_DPAD_DOWN;
			break;
		case 114:
			code = KeyEvent.KEYCODE_VOLUME_DOWN;
			break;
		case 115:
			code = KeyEvent.KEYCODE_VOLUME_UP;
			break;
		case 116:
			code = KeyEvent.KEYCODE_POWER;
			break;
		case 139:
			code = KeyEvent.KEYCODE_MENU;
			break;
		case 158:
			code = KeyEvent.KEYCODE_BACK;
			break;
		case 8294:
			code = KeyEvent.KEYCODE_HOME;
			break;
		// Codes with no case pass through unchanged; 102 and 8294 both give HOME.
		default:
			code = initVal;
		}
		return code;
	}
}
