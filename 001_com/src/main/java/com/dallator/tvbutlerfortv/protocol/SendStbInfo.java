/*
 * Builds a set-top-box info packet. setFileListStr encodes the text as UTF-8 and creates a
 * RESKONKAPASS header whose length is the byte count plus 2 for CMD. format writes CMD at offset 4
 * and the bytes after it, and printf returns only the decoded text. setFileListStr must come
 * first.
 */
package com.dallator.tvbutlerfortv.protocol;

import com.ixravik.version.BaseProtocol;
import com.ixravik.version.NetHeader;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SendStbInfo extends BaseProtocol{
	public final static int RESKONKAPASS = 0x6000; 
	public final static int CMD  = 0x6002; 
	
	public NetHeader 		head;
	private   byte[] 	passInfo;
	public void setFileListStr(String info){
		try {
			passInfo = info.getBytes("UTF-8");
			// For "stb", which is 3 UTF-8 bytes, the header length is 5.
			head = new NetHeader((short)( passInfo.length + 2), (short)RESKONKAPASS);	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public int sizeOf() {
			return head.sizeOf() + 2 + passInfo.length;
	}

	@Override
	public void format(byte[] buffer){	
		Arrays.fill(buffer, (byte)0);
		head.Format(buffer, 0);
		shortToByte((short)CMD, buffer, 4);
			System.arraycopy(passInfo, 0, buffer, (head.sizeOf() + 2), passInfo.length);
	}
	
	@Override
	public String printf(byte[] buffer){
		short len, NUM;
		byte[] t = new byte[3];
		System.arraycopy(buffer, 0, t, 0, 2);
		t[2] = 0;
		len = byteToShort(t);
		
		byte[] num = new byte[3];
		System.arraycopy(buffer, 4, num, 0, 2);
		num[2] = 0;
		NUM = byteToShort(num);
		
		byte[] l = new byte[len-1];
		// The len-2 text bytes are taken from offset 6, past the header and the CMD.
		System.arraycopy(buffer, 6, l, 0, len-2);
		String info = new String(l);
		// Unlike the other packets, the result holds only the payload text, without the header
		// string or the CMD value.
		return  info;
	}
}
