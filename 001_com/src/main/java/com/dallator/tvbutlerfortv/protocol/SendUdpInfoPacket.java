/*
 * Builds a device-info packet with header type 0x4010. After the header it carries a 4-byte server
 * ID, a 2-byte version, a 2-byte device type and the UTF-8 device name. The constructor fixes the
 * header length from the name length, SetDeviceInfo fills the fields, and format writes them in
 * that order. printf decodes the same offsets into a comma-separated line.
 */
package com.dallator.tvbutlerfortv.protocol;

import com.ixravik.version.BaseProtocol;
import com.ixravik.version.NetHeader;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class SendUdpInfoPacket extends BaseProtocol{

	private NetHeader 	head;	// 包头信息
	private int 		server_id = 0; //服务器ID
	/**
	 * These defaults are replaced by SetDeviceInfo, which must run before sizeOf or format because
	 * dev_name starts out null.
	 */
	private short 		soft_version = 3;
	private short 		dev_type = 0x02ff;		//设备类型
	private String 		dev_name = null;

	public SendUdpInfoPacket(int name_len) {
		// name_len should equal the name's UTF-8 byte count, so that the header length matches
		// sizeOf and what printf reads back; "tv" gives 4 + 2 + 2 + 2 = 10.
		head = new NetHeader((short) (4 + 2 + 2 + name_len), (short) 0x4010);
	}
	public void SetDeviceInfo(int id, short version, short type, String name){
		this.server_id = id;
		this.soft_version = version;
		this.dev_type = type;
		this.dev_name = name;
	}
	
	@Override
	public int sizeOf() {
		return head.sizeOf() + 4 + 2 + 2 + dev_name.getBytes(Charset.forName("UTF-8")).length;
	}
	@Override
	public void format(byte[] buffer){	
		Arrays.fill(buffer, (byte)0);
		head.Format(buffer, 0);// 包头信息
		// The fields follow the header at fixed steps: ID at +0, version at +4, type at +6 and the
		// name at +8.
		intToByte(server_id, buffer, head.sizeOf());// 服务器ID
		shortToByte(soft_version, buffer, (head.sizeOf() + 4));	
		shortToByte(dev_type, buffer, (head.sizeOf()+ 6));
		try {
			byte[] arr = dev_name.getBytes("UTF-8");
			System.arraycopy(arr, 0, buffer, (head.sizeOf() + 4 + 2 + 2), arr.length);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String printf(byte[] buffer){
		String h = head.printf(buffer);
		String id, version, type;
		short len;
		byte[] t = new byte[5];
		System.arraycopy(buffer, head.sizeOf(), t, 0, 4);
		t[4] = 0;
		// Each number is followed by a comma, so ID 1, version 3 and type 767 become "1,3,767,"
		// before the name.
		id = new String(Integer.toString(byteToInt(t)) + ",");
		
		byte[] t1 = new byte[3];
		System.arraycopy(buffer, 0, t1, 0, 2);
		t1[2] = 0;
		len = byteToShort(t1);
		
		byte[] t2 = new byte[3];
		System.arraycopy(buffer, (head.sizeOf() + 4), t2, 0, 2);
		t2[2] = 0;
		version = new String(Integer.toString(byteToShort(t2)) + ",");
		
		byte[] t3 = new byte[3];
		System.arraycopy(buffer, (head.sizeOf() + 6), t3, 0, 2);
		t3[2] = 0;
		type = new String(Integer.toString(byteToShort(t3)) + ",");
		
		// len counts the 8 bytes of ID, version and type, so the name is the len-8 bytes from
		// head.sizeOf()+8.
		byte[] l1 = new byte[len - 8];
		System.arraycopy(buffer, (head.sizeOf() + 8), l1, 0, (len- 8));
		String name = new String(l1);
		return h + id + version + type + name;
	}
}
