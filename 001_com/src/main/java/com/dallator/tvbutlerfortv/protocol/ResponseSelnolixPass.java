/*
 * Builds a connection-info response packet: setFileListStr stores the text and creates a header of
 * type RESKONKAPASS. format writes the header, then CMD at offset 4, then the UTF-8 text. sizeOf
 * reports how many bytes that takes, and printf decodes the same layout into text. head stays null
 * until setFileListStr runs, so it must come before any other call.
 */
package com.dallator.tvbutlerfortv.protocol;

import com.ixravik.version.BaseProtocol;
import com.ixravik.version.NetHeader;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

//快速获取联接信息
public class ResponseSelnolixPass extends BaseProtocol{
	public final static int RESKONKAPASS = 0x5000; 
	public final static int CMD  = 0x5004; 
	
	public NetHeader 		head;
	private   String 	passInfo;	
	public void setFileListStr(String info){
			// Header length counts the 2-byte CMD plus the string's UTF-8 bytes.
			head = new NetHeader((short)(info.getBytes(Charset.forName("UTF-8")).length + 2), (short)RESKONKAPASS);
			this.passInfo = info;
	}
	
	@Override
	public int sizeOf() {
		int len;
		try {
			// Counting UTF-8 bytes matters for non-ASCII text: "é" is two bytes, so sizeOf gives
			// head.sizeOf() + 4 and the header length is 3.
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
		// The CMD value sits between the header and the text, which starts at head.sizeOf()+2.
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
		// len comes from the first two bytes of the buffer, the length field that head.Format
		// wrote.
		len = byteToShort(t);
		
		byte[] num = new byte[3];
		System.arraycopy(buffer, 4, num, 0, 2);
		num[2] = 0;
		// NUM is the CMD value stored at offset 4, printed after the header text.
		NUM = byteToShort(num);
		
		byte[] l = new byte[len];
		// Copies len-2 bytes from offset 6, dropping the 2 CMD bytes counted in len.
		System.arraycopy(buffer, 6, l, 0, len-2);
		String info = new String(l);
		return h + " " + NUM + " " + info;
	}
}
