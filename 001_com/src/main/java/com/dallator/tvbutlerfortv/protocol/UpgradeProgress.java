/*
 * Sends an upgrade position as a single 4-byte int after a header of type UPDATEPRE with length 4.
 * setData must run before sizeOf, format or printf, since all of them read head.
 */
package com.dallator.tvbutlerfortv.protocol;

import com.ixravik.version.BaseProtocol;
import com.ixravik.version.NetHeader;

import java.util.Arrays;

public class UpgradeProgress extends BaseProtocol{
	public final static int UPDATEPRE = 0x500C; 
	
	public NetHeader 	head;
	private int 		upgradePos;
	public void setData(int pos){
		head = new NetHeader((short)(4), (short)UPDATEPRE);
		upgradePos = pos;
	}
	
	@Override
	public int sizeOf() {
		return head.sizeOf() + 4;
	}

	@Override
	public void format(byte[] buffer){	
		Arrays.fill(buffer, (byte)0);
		head.Format(buffer, 0);
		// The position goes right after the header; for any pos the packet is head.sizeOf() + 4
		// bytes.
		intToByte(upgradePos, buffer, head.sizeOf());
	}
	
	@Override
	public String printf(byte[] buffer){
		String h = head.printf(buffer);
		
		short len;
		byte[] t = new byte[3];
		System.arraycopy(buffer, 0, t, 0, 2);
		t[2] = 0;
		len = byteToShort(t);
		
		int pos;
		byte[] t1 = new byte[5];
		System.arraycopy(buffer, head.sizeOf(), t1, 0, 4);
		t1[4] = 0;
		pos = byteToInt(t1);
		
	
		// pos is appended straight after the header text, with no separator.
		return h + pos;
	}
}
