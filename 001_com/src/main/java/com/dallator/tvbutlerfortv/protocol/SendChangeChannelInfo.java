/*
 * Builds a change-channel packet. setFileListStr encodes the text as UTF-8 and creates a
 * RESFILELIST header whose length counts the 4-byte operType, the 2-byte CMD and the text. format
 * writes CMD at offset 4, operType at offset 6 and the text after them. printf reports only the
 * header and two shorts. setFileListStr has to run before sizeOf, format or printf.
 */
package com.dallator.tvbutlerfortv.protocol;

import com.ixravik.version.BaseProtocol;
import com.ixravik.version.NetHeader;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SendChangeChannelInfo extends BaseProtocol{
	public final static int RESFILELIST  = 0x6000;
	public final static int CMD          = 0x6004;
	
	public NetHeader 	head;	//包头信息
	private byte[] 		fileList; 
	private int			operType;  //操作行为
	
	public void setFileListStr(String fileListStr, int type){
		try {
			fileList = fileListStr.getBytes("UTF-8");
			// For "ch1", which is 3 UTF-8 bytes, the header length is 4 + 2 + 3 = 9.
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
		// The text goes at head.sizeOf()+6, right after the 4-byte operType that starts at offset
		// 6.
		System.arraycopy(fileList, 0, buffer, (head.sizeOf() + 6), fileList.length);
	}
	
	@Override
	public String printf(byte[] buffer){
		String h = head.printf(buffer);
		short len, NUM;
		byte[] t = new byte[3];
		System.arraycopy(buffer, 0, t, 0, 2);
		t[2] = 0;
		len = byteToShort(t);
		
		short CMD;
		byte[] cmd = new byte[3];
		System.arraycopy(buffer, 2, cmd, 0, 2);
		cmd[2] = 0;
		CMD = byteToShort(cmd);
		
		byte[] num = new byte[3];
		System.arraycopy(buffer, 4, num, 0, 2);
		num[2] = 0;
		NUM = byteToShort(num);
		

		// Only the header text, the short at offset 2 and the short at offset 4 are reported;
		// operType and the text are not read back.
		return h + " " + CMD + " " + NUM;
	}
}
