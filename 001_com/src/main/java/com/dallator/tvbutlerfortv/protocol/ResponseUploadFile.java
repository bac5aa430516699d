/*
 * Builds an upload-file response. setFileListStr encodes the text as UTF-8 and creates a
 * RESFILELIST header whose length counts a 4-byte operType, the 2-byte CMD and the text bytes.
 * format writes CMD at offset 4, operType at offset 6 and the text after them. printf decodes that
 * layout back into a line. setFileListStr must come first, because sizeOf, format and printf all
 * read head and fileList.
 */
package com.dallator.tvbutlerfortv.protocol;

import com.ixravik.version.BaseProtocol;
import com.ixravik.version.NetHeader;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class ResponseUploadFile extends BaseProtocol{
	public final static int RESFILELIST = 0x5000;
	public final static int CMD  = 0x5009;
	
	public NetHeader 	head;	//包头信息
	private byte[] 		fileList; 
	private int			operType;  //操作行为
	
	public void setFileListStr(String fileListStr, int type){
		try {
			fileList = fileListStr.getBytes("UTF-8");
			// For the text "ab", the header length is 4 + 2 + 2 = 8.
			head = new NetHeader((short)(4 + 2 + fileList.length), (short)RESFILELIST);
			operType = type;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int sizeOf() {
		return head.sizeOf() + 4 + 2 + fileList.length;
	}

	@Override
	public void format(byte[] buffer){	
		Arrays.fill(buffer, (byte)0);
		head.Format(buffer, 0);
		shortToByte((short)CMD, buffer, 4);
		intToByte(operType, buffer, 6);
		// The text starts at head.sizeOf()+6, after CMD at offsets 4–5 and operType at 6–9.
		System.arraycopy(fileList, 0, buffer, (head.sizeOf() + 6), fileList.length);
	}
	
	@Override
	public String printf(byte[] buffer){
		String h = head.printf(buffer);
		short len;
		byte[] t = new byte[3];
		System.arraycopy(buffer, 0, t, 0, 2);
		t[2] = 0;
		len = byteToShort(t);
		
		short CMD;
		byte[] cmd = new byte[3];
		// The short at offset 2, inside the header area, is shown under the name CMD; it is a
		// different value from the class constant.
		System.arraycopy(buffer, 2, cmd, 0, 2);
		cmd[2] = 0;
		CMD = byteToShort(cmd);
		
		short NUM1;
		byte[] num = new byte[3];
		System.arraycopy(buffer, 4, num, 0, 2);
		num[2] = 0;
		NUM1 = byteToShort(num);
		
		int NUM2;
		byte[] num1 = new byte[5];
		System.arraycopy(buffer, 6, num1, 0, 4);
		num1[4] = 0;
		NUM2 = byteToInt(num1);
		
		// len counts the 6 bytes of CMD and operType, so the text is the len-6 bytes from offset
		// 10; for "ab", len 8 gives 2 bytes.
		byte[] l = new byte[len - 6];
		System.arraycopy(buffer, 10, l, 0, len-6);
		String str = new String(l);
		return h + " " + CMD + " " + NUM1 + " " + NUM2 + " " + str;
	}
}
