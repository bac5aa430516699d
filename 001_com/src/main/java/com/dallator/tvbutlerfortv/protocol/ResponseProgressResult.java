/*
 * Builds a response packet that carries a text payload. setFileListStr stores the text and creates
 * a header of type RESKONKAPASS. sizeOf gives the buffer size that format needs, format lays out
 * the header, the 2-byte CMD and the UTF-8 text, and printf reads such a buffer back as a line of
 * text. setFileListStr must run first because the other three methods read head and passInfo.
 */
package com.dallator.tvbutlerfortv.protocol;

import com.ixravik.version.BaseProtocol;
import com.ixravik.version.NetHeader;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

//响应进度，控制状态
public class ResponseProgressResult extends BaseProtocol{
	public final static int RESKONKAPASS = 0x5000; 
	public final static int CMD  = 0x500D; 
	
	public NetHeader 		head;
	private   String 	passInfo;	
	public void setFileListStr(String info){
			// The header length is the string's char count plus 2 for CMD, so "abc" gives 5.
			head = new NetHeader((short)(info.length() + 2), (short)RESKONKAPASS);
			this.passInfo = info;
	}
	
	@Override
	public int sizeOf() {
		int len;
		try {
			// The size is the header, then 2 bytes of CMD, then the UTF-8 bytes, so "abc" needs
			// head.sizeOf() + 5.
			len = head.sizeOf() + 2 + passInfo.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			len = 0;
			e.printStackTrace();
		}
		return len;
	}

	@Override
	public void format(byte[] buffer){	
		Arrays.fill(buffer, (byte)0);
		head.Format(buffer, 0);
		// CMD is written at the fixed offset 4 while the text starts at head.sizeOf()+2, so the
		// two line up only while the header takes four bytes.
		shortToByte((short)CMD, buffer, 4);
		try {
			byte[] arr = passInfo.getBytes("UTF-8");
			System.arraycopy(arr, 0, buffer, (head.sizeOf() + 2), arr.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	public String printf(byte[] buffer){
		String h = head.printf(buffer);
		short len, NUM;
		byte[] t = new byte[3];
		System.arraycopy(buffer, 0, t, 0, 2);
		t[2] = 0;
		len = byteToShort(t);
		
		byte[] num = new byte[3];
		System.arraycopy(buffer, 4, num, 0, 2);
		num[2] = 0;
		NUM = byteToShort(num);
		
		byte[] l = new byte[len];
		// len also counts the 2 CMD bytes, which is why only len-2 text bytes are taken after
		// offset 6.
		System.arraycopy(buffer, 6, l, 0, len-2);
		String info = new String(l);
		return h + " " + NUM + " " + info;
	}
}
