/*
 * Builds an order-result packet from raw bytes, with no string encoding step. setFileListStr
 * creates a RESFILELIST header whose length counts the 4-byte operType, the 2-byte CMD and the
 * bytes. format writes CMD at offset 4, operType at offset 6 and the bytes from head.sizeOf()+6.
 * printf reports only the header and the shorts at offsets 2 and 4.
 */
package com.dallator.tvbutlerfortv.protocol;

import com.ixravik.version.BaseProtocol;
import com.ixravik.version.NetHeader;

import java.util.Arrays;

public class SendOrderResult extends BaseProtocol{
	public final static int RESFILELIST  = 0x6000;
	public final static int CMD          = 0x6007;
	
	public NetHeader 	head;	//包头信息
	private byte[] 		fileList; 
	private int			operType;  //操作行为
	
	public void setFileListStr(byte[] fileListBytes, int type){
			// The caller's array is kept itself, not copied, so changes made to it before format
			// show up in the packet; a null array fails on the next line.
			fileList = fileListBytes;
			head = new NetHeader((short)(4 + 2 + fileList.length), (short)RESFILELIST);
			operType = type;
	}
	
	@Override
	public int sizeOf() {
		// For 5 payload bytes this is head.sizeOf() + 11, matching the header length of 11.
		return head.sizeOf() + 4 + 2 + fileList.length;
	}

	@Override
	public void format(byte[] buffer){	
		Arrays.fill(buffer, (byte)0);
		head.Format(buffer, 0);
		shortToByte((short)CMD, buffer, 4);
		intToByte(operType, buffer, 6);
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
		

		return h + " " + CMD + " " + NUM;
	}
}
