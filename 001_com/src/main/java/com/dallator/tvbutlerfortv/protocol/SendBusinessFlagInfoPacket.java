/*
 * Packs a business-flag string behind a header of type 0x4201. The int constructor sets the header
 * length to the value passed in, and setBusinessInfo must set the string before sizeOf or format
 * runs. format zeroes the buffer, writes the header and copies the string's UTF-8 bytes right
 * after it. printf returns only the header text and prints the four bytes that follow it.
 */
package com.dallator.tvbutlerfortv.protocol;

import com.ixravik.version.BaseProtocol;
import com.ixravik.version.NetHeader;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SendBusinessFlagInfoPacket extends BaseProtocol{
	
	public NetHeader 	head;	// 包头信息
	public String mBusinessFlag=null;

	/**
	 * This constructor leaves head null, so sizeOf, format and printf work only after the int
	 * constructor.
	 */
	public SendBusinessFlagInfoPacket() {
	}
	public SendBusinessFlagInfoPacket( int mBF_len) {
		head = new NetHeader((short)mBF_len , (short) 0x4201);
		Log.i("SendBusinessFlagInfoPacket", "mBF_len== "+mBF_len);
	}
	public void setBusinessInfo(String mBF) {
		this.mBusinessFlag = mBF;
	}
	@Override
	public int sizeOf() {
		return (head.sizeOf() + mBusinessFlag.length());
	}
	@Override
	public void format(byte[] buffer) {
		Arrays.fill(buffer, 0, buffer.length, (byte) 0);
		head.Format(buffer, 0);// 包头信息
		try {
			byte[] arr;
			arr = mBusinessFlag.getBytes("UTF-8");
			System.arraycopy(arr, 0, buffer, head.sizeOf(), mBusinessFlag.length());
			Log.i("SendBusinessFlagInfoPacket", "arr.length == "+arr.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	@Override
	public String printf(byte[] src) {
		String h = head.printf(src);
		 byte[] t = new byte[5]; 
		 System.arraycopy(src, head.sizeOf(), t, 0, 4);
		 t[2] = 0; 
		 System.out.println("t===============" + Arrays.toString(t));
		return(h);
	}
}
