package com.obdano.utility;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * One protocol packet: a 4-byte header (body length, then cmd, each two bytes) followed by the
 * body as UTF-8 JSON.
 */
public class JsonPacket {
	public static String tag = "JsonPacket";
	public int cmd;
	public JSONObject body;
	
	/**
	 * Each Ack value is its request plus 32768 (0x8000): 25088 (0x6200) pairs with 57856 (0xE200),
	 * and 24833 pairs with 57601.
	 */
	public static final int CMD_UTILITY_PrintScreen  = 25088;
	public static final int CMD_UTILITY_PrintScreenAck  = 57856;
	
	public static final int CMD_UTILITY_GetTVSystemInfo = 25104;
	public static final int CMD_UTILITY_GetTVSystemInfoAck = 57872;
	public static final int CMD_UTILITY_BeginAutoOptimizeTV = 25105;
	public static final int CMD_UTILITY_BeginAutoOptimizeTVAck = 57873;
	public static final int CMD_UTILITY_AutoOptimizeTVEnd = 25106;
	public static final int CMD_UTILITY_AbortAutoOptimizeTV  = 25107;
	
	public static final int CMD_UTILITY_BeginScanTVStorage = 25120; 
	public static final int CMD_UTILITY_BeginScanTVStorageAck = 57888;
	public static final int CMD_UTILITY_ScannedOneTVStorageInfo = 25121;
	public static final int CMD_UTILITY_ScanTVStorageEnd = 25122;
	public static final int CMD_UTILITY_AbortScanTVStorage = 25123;
	public static final int CMD_UTILITY_BeginSendClearInfo = 25124;
	public static final int CMD_UTILITY_SendOneClearInfo = 25125;
	public static final int CMD_UTILITY_EndSendClearInfo = 25126;	
	public static final int CMD_UTILITY_BeginClearTVStorage = 25127;
	public static final int CMD_UTILITY_ClearedOneTVStorage = 25128;
	public static final int CMD_UTILITY_EndClearTVStorage = 25129;
	public static final int CMD_UTILITY_AbortClearTVStorage = 25130;
	
	public static final int CMD_UTILITY_BeginGetOptimizeApkList = 25136;
	public static final int CMD_UTILITY_BeginGetOptimizeApkListAck = 57904;
	public static final int CMD_UTILITY_GetOneOptimizeApk = 25137;
	public static final int CMD_UTILITY_EndGetOptimizeApkList = 25138;
	public static final int CMD_UTILITY_AbortGetOptimizeApkList = 25139;
	
	public static final int CMD_UTILITY_GetWhiteList  = 25140;
	public static final int CMD_UTILITY_GetWhiteListAck = 57908;
	public static final int CMD_UTILITY_SendOneWhiteList  = 25142;
	public static final int CMD_UTILITY_EndSendWhiteList  = 25143;
	public static final int CMD_UTILITY_ChangeOneWhiteList = 25144;
	public static final int CMD_UTILITY_ChangeOneWhiteListAck = 57912;
	
	public static final int CMD_UTILITY_BeginSendOptimizeApk = 25145;
	public static final int CMD_UTILITY_SendOneOptimizeApk = 25146;
	public static final int CMD_UTILITY_EndSendOptimizeApk = 25147;
	public static final int CMD_UTILITY_BeginOptimize  = 25148;
	public static final int CMD_UTILITY_OptimizedOneApk  = 25149;
	public static final int CMD_UTILITY_OptimizeEnd  = 25150;
	public static final int CMD_UTILITY_AbortOptimize  = 25151;
	
	public static final int CMD_UTILITY_GetAddWhiteList  = 25152;
	public static final int CMD_UTILITY_GetAddWhiteListAck  = 57920;
	public static final int CMD_UTILITY_SendOneAddWhiteList  = 25153;
	public static final int CMD_UTILITY_EndSendAddWhiteList  = 25154;
	
	public static final int CMD_UTILITY_GetAutoStartApkList  = 25168;
	public static final int CMD_UTILITY_GetAutoStartApkListAck  = 57936;
	public static final int CMD_UTILITY_SendOneAutoStartApk = 25169;
	public static final int CMD_UTILITY_EndSendAutoStartApk = 25170;
	public static final int CMD_UTILITY_SetOneApkIsAutoStart = 25171;
	public static final int CMD_UTILITY_SetOneApkIsAutoStartAck = 57939;
	
	public static final int CMD_UTILITY_GlobalSearch  = 25184;
	
	public static final int CMD_STB_GetSTBInfo = 24833;
	public static final int CMD_STB_GetSTBInfoAck = 57601;
	public static final int CMD_STB_SetSTBInfo = 24834;
	public static final int CMD_STB_SetSTBInfoAck = 57602;
	public static final int CMD_STB_GetSignalSourceList = 24835;
	public static final int CMD_STB_GetSignalSourceListAck = 57603;
	public static final int CMD_STB_SetSignalSource = 24836;
	public static final int CMD_STB_BeginStudyInfrared =  24837;
	public static final int CMD_STB_EndStudyInfrared =   24838;


	/**
	 * Serialises the packet as header plus body; returns null only when UTF-8 encoding is
	 * unavailable.
	 */
	public byte[] toBuffer(){
		byte[] buf, bf;
		int  bodyLen = 0;
		if (body != null)
		{
			try
			{
				bf = body.toString().getBytes("UTF-8");
				bodyLen = bf.length;
			}
			catch(UnsupportedEncodingException e)
			{
				Log.e(tag, "toBuffer() UnsupportedEncodingException: " + e.getMessage());
				e.printStackTrace();
				return null;
			}		
			// Reserves 4 leading bytes for the header, and the body starts at offset 4.
			buf = new byte[bodyLen + 4];
			System.arraycopy( bf, 0, buf, 4, bf.length);

		}else {
			// A null body gives a header-only packet with length 0.
			buf = new byte[4];
		}

		Log.d("glh", "JsonPacket.toBuffer() bodyLen="+bodyLen);
		// Writes the high byte first. Only the low 16 bits of bodyLen and cmd are kept, so values
		// above 65535 wrap around.
		buf[0] = (byte) ((bodyLen >> 8) & 0xFF);
		buf[1] = (byte) (bodyLen & 0xFF);
		buf[2] = (byte) ((cmd >> 8) & 0xFF);
		buf[3] = (byte) (cmd & 0xFF);
		
		return buf;
		
	}
	
	/**
	 * Parses a body-only buffer with no header. On failure it returns null, and body keeps its
	 * previous value.
	 */
	public JSONObject getBodyFromBodyBuffer(byte[] bodyBuffer)
	{
		try
		{
			body = new JSONObject(new String(bodyBuffer, "UTF-8"));
		}
		catch(Exception e)
		{
			Log.e(tag, "getBodyFromBuffer() Exception: " + e.getMessage());
            e.printStackTrace();
            return null;
		}		
		return body;
	}
	
	/**
	 * Parses a full packet, skipping the 4 header bytes. A buffer shorter than 4 bytes makes the
	 * String constructor throw, which is caught here and returns null.
	 */
	public JSONObject getBodyFromBuffer(byte[] buffer)
	{
		try
		{
			body = new JSONObject(new String(buffer, 4, buffer.length - 4, "UTF-8"));
		}
		catch(Exception e)
		{
			Log.e(tag, "getBodyFromBuffer() Exception: " + e.getMessage());
            e.printStackTrace();
            return null;
		}		
		return body;
	}
	
	public int getCmdFromeBuffer(byte[] buf)
	{
		// The cmd sits in bytes 2 and 3 of the header.
		return byteToUnsignedShort(buf, 2);
	}
	
	public int getBodylenFromeBuffer(byte[] buf)
	{
		// The body length sits in bytes 0 and 1 of the header.
		return byteToUnsignedShort(buf, 0);
	}
	
	/**
	 * Reads two bytes as an unsigned value in the range 0..65535, with b[pos] as the high byte, as
	 * toBuffer writes them. For example, {0x62, 0x10} gives 0x6210.
	 */
	static int byteToUnsignedShort( byte[] b, int pos )
	{
		// convert a 2-byte array into a integer	
		int s0 = b[ pos + 1 ] & 0xff ; // 最低位
		int s1 = b[ pos ] & 0xff ;
		s1 <<= 8 ;
	
		return s0 | s1;		// 合并	
	}
}
