/*
 * Reads fields out of raw command packets received as byte arrays and decodes them into ints and
 * UTF-8 strings. Numeric fields are big-endian unsigned bytes combined with shifts, each read
 * through getUnsignedFromByte. String fields take their length from getPacketLength, which reads
 * the first two bytes through BinDataTool. The string and number getters choose their offsets from
 * the two-byte command at bytes 4-5 or 2-3. Most getters catch index errors and return 0, "" or
 * null instead of throwing.
 */
package valnoVio.analysis;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import util.comm.tools.BinDataTool;

public class AnalyticPacket {

	/**
	 * Scratch buffer that getPacketLength overwrites with bytes 0 and 1 on every call, so it holds
	 * only the most recent packet's length bytes.
	 */
	byte[] headLen = new byte[2];// 包头长度
	private static final String TAG = "smartxin";
	
		
	/**
	 * @function 将一个字节转换为无符号整数
	 * @param b
	 * @return int
	 */
	public int getUnsignedFromByte(byte b) {
		// Reading the single byte through a stream gives its value as 0-255, so a byte of 0xFF
		// becomes 255 rather than -1.
		int iRet = 0;

		byte[] bTemp = new byte[1];
		bTemp[0] = b;
		ByteArrayInputStream in = new ByteArrayInputStream(bTemp);

		iRet = in.read();

		return iRet;
	}
	
	public int  getCmd(byte [] inPacket){
		int packetCmd = 0 ;
		try {
			// Bytes 0 and 1 as a big-endian value; for example 0x12, 0x34 gives 0x1234. A packet
			// shorter than two bytes logs the exception and returns 0.
			packetCmd = getUnsignedFromByte(inPacket[0]) << 8
					| getUnsignedFromByte(inPacket[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packetCmd;
	}
	
	
	/**
	 * @function 获取命令字(从byte中获取)
	 * @param inPacket
	 * @return int
	 */
	public int getPacketCmd(byte[] inPacket) {
		int packetCmd = 0;
		try {
			// The same big-endian rule applied to bytes 2 and 3.
			packetCmd = getUnsignedFromByte(inPacket[2]) << 8
					| getUnsignedFromByte(inPacket[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packetCmd;
	}
	

	public int getTvButlerCmd(byte[] inPacket) {
		int packetCmd = 0;
		try {
			// Bytes 4 and 5 hold the command that getPacketURL and getFilePath switch on.
			packetCmd = getUnsignedFromByte(inPacket[4]) << 8
					| getUnsignedFromByte(inPacket[5]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packetCmd;
	}

	
	public int getOperType(byte[] inPacket) {
		int operType = 0;
		// The length is taken before the try block, so a null packet throws here instead of
		// returning 0.
		int length =  inPacket.length;
		try {
			// A 32-bit big-endian value from bytes 6-9; a packet shorter than ten bytes logs its
			// length and returns 0.
			operType =  getUnsignedFromByte(inPacket[6]) << 24
					|   getUnsignedFromByte(inPacket[7]) << 16
					| getUnsignedFromByte(inPacket[8]) << 8
					| getUnsignedFromByte(inPacket[9]);
		} catch (Exception e) {
			Log.d("guard", "length = " +length);
		}
		return operType;
	}

	

	public int getOperT(byte[] inPacket) {
		int operType = 0;
		int length = inPacket.length;
		try {
			// The same 32-bit rule applied to bytes 10-13.
			operType = getUnsignedFromByte(inPacket[10]) << 24
					| getUnsignedFromByte(inPacket[11]) << 16
					| getUnsignedFromByte(inPacket[12]) << 8
					| getUnsignedFromByte(inPacket[13]);
		} catch (Exception e) {
			Log.d("guard", "length = " + length);
		}
		return operType;
	}

	
	// 带有url的命令共用的一个解析方式

	public String getPacketURL(byte[] inPacket) {
		String pathString = null;
		try {
			
			
			// In every branch the string ends at index L+4, where L is getPacketLength; for 0x5007
			// with L = 20 it reads 14 bytes from index 10 up to index 24. An unlisted command
			// returns null, and an out-of-range read returns "".
			if (getTvButlerCmd(inPacket) == 0x5007) {
				
				int mURLLength = getPacketLength(inPacket) - 6;
				pathString = new String(inPacket, 10, mURLLength, "UTF-8");
			} else if (getTvButlerCmd(inPacket) == 0x500a) {
				int mURLLength = getPacketLength(inPacket) - 6;
				Log.d("butlertv", "mURLLength = " + mURLLength);
				pathString  = new String(inPacket, 10, mURLLength, "UTF-8");
			} else if (getTvButlerCmd(inPacket) == 0x500b) {
				int mURLLength = getPacketLength(inPacket) - 6;
				Log.d("butlertv", "mURLLength = " + mURLLength);
				pathString  = new String(inPacket, 10, mURLLength, "UTF-8");
			}else if (getTvButlerCmd(inPacket) == 0x5008) {
				// Here the string starts 4 bytes later, at index 14, so 4 more bytes are taken off
				// its length.
				int mURLLength = getPacketLength(inPacket) - 10;
				Log.d("butlertv", "mURLLength = " + mURLLength);
				pathString  = new String(inPacket, 14, mURLLength, "UTF-8");
			}else if (getTvButlerCmd(inPacket) == 0x5009) {
				// Here the string starts at index 6, right after the command field.
				int mURLLength = getPacketLength(inPacket) - 2;
				Log.d("butlertv", "mURLLength = " + mURLLength);
				pathString  = new String(inPacket, 6, mURLLength, "UTF-8");
			}else if (getTvButlerCmd(inPacket) == 0x5011) {
				int mURLLength = getPacketLength(inPacket) - 6;
				Log.d("butlertv", "mURLLength = " + mURLLength);
				pathString  = new String(inPacket, 10, mURLLength, "UTF-8");
			}else if (getTvButlerCmd(inPacket) == 0x6003) {
				int mURLLength = getPacketLength(inPacket) - 6;
				Log.d("butlertv", "mURLLength = " + mURLLength);
				pathString  = new String(inPacket, 10, mURLLength, "UTF-8");
			}
			
			
		} catch (Exception e) {
			pathString = "";
		}
		return pathString ;
	}

	
	
	/**
	 * @function 获取协议中有效负载的长度
	 * @param inPacket
	 * @return int
	 */
	public int getPacketLength(byte[] inPacket) {
		int packetLen = 0;
		try {
			headLen[0] = inPacket[0];
			headLen[1] = inPacket[1];
			// Any failure, such as a packet shorter than two bytes, leaves the result at 0.
			packetLen = BinDataTool.getInstance().byteToShort(headLen);
		} catch (Exception e) {
			// 包长度无法读取时返回0
		}
		return packetLen;
	}

	/**
	 * @function 获取多媒体文件的路径
	 * @param inPacket
	 * @return String
	 */
	public String getFilePath(byte[] inPacket) {
		String pathString = null;
		try {
			if (getTvButlerCmd(inPacket) == 0x5005) {
				

				int filenamelen = getPacketLength(inPacket);
				// The name runs from index 6 to L+4; for example L = 12 reads 10 bytes. Any
				// command other than 0x5005 returns null.
				pathString = new String(inPacket, 6, filenamelen - 2, "UTF-8");
			}
		} catch (Exception e) {
			pathString = "";
		}
		return pathString;
	}

	/**
	 * The ordinals are the int codes that getPacketFileTypeString returns, so reordering these
	 * constants changes those values.
	 */
	public enum MEDIA_TYPE {
		multiscreen_null, multiscreen_photo, multiscreen_music, multiscreen_video, 
		multiscreen_seeworld ,multiscreen_bestv,multiscreen_num
	};
	
	
	/**
	 * @function 判断多媒体中文件属性
	 * @param inPacket
	 * @return int
	 */
	public int getPacketFileTypeString(byte[] inPacket) {
		int flag = 0;
		String packetFileTypeStrings = null;
		try {
			// The tag is the last 3 bytes before index L+4; for example L = 30 reads indexes
			// 31-33.
			packetFileTypeStrings = new String(inPacket,
					getPacketLength(inPacket) + 4 - 3, 3, "UTF-8");
			Log.e(TAG, "file type str1 =" +packetFileTypeStrings);
			
			// The result maps "&MP" to 1, "&MA" to 2, "&MV" to 3, "&MM" to 4 and "&mb" (lowercase)
			// to 5. Any other tag maps to 0.
			if (packetFileTypeStrings.equals("&MP")) {
				flag = MEDIA_TYPE.multiscreen_photo.ordinal();
			} else if (packetFileTypeStrings.equals("&MA")) {
				flag = MEDIA_TYPE.multiscreen_music.ordinal();
			} else if (packetFileTypeStrings.equals("&MV")) {
				flag = MEDIA_TYPE.multiscreen_video.ordinal();
			} else if (packetFileTypeStrings.equals("&mb")) {
				flag = MEDIA_TYPE.multiscreen_bestv.ordinal();
			} else if(packetFileTypeStrings.equals("&MM")){
				Log.d("superskyparse", "MM");
				flag = MEDIA_TYPE.multiscreen_seeworld.ordinal();
			}
			else {
				flag = MEDIA_TYPE.multiscreen_null.ordinal();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Log.e(TAG, "file type = " + flag);
		
		
		return flag;
	}

	
	
	
	/**
	 * @function 获取多媒体文件的名字
	 * @param inPacket
	 * @return String
	 */
	public String getPacketFileName(byte[] inPacket) {
		String filename =  null;
		try {
			if (getPacketCmd(inPacket) != 0x2005) {
				// When bytes 2-3 are not 0x2005, the name starts at index 44 and is L-43 bytes
				// long. With 0x2005 there are 4 extra header bytes, so it starts at 48 and is L-47
				// bytes long. Both end at index L+1.
				int filenamelen = getPacketLength(inPacket) - (2+32+9);
				filename = new String(inPacket, 
						2+32+9+1, filenamelen, "UTF-8");
			}else{
				int filenamelen = getPacketLength(inPacket) - (2+32+9+4);
				filename = new String(inPacket, 
						2+32+9+4+1, filenamelen, "UTF-8");
			}
			
			Log.d("smartxin", "getPacketFileName = " + filename);
			
			
			Log.d(TAG, "packe get filename :" +filename);
			
		} catch (Exception e) {
			return "";
		}
		return filename ;
	}

	
	/**
	 * @function 获取续播位置（控制，文件名，文件大小，续播位置，密码）
	 * @param inPacket
	 * @return int
	 */
	public int getPacketResumePos(byte[] inPacket) {
		int resumePos = 0;
		try {
			// A 32-bit big-endian value from bytes 12-15; a failed read returns 0.
			resumePos = getUnsignedFromByte(inPacket[12]) << 24
					| getUnsignedFromByte(inPacket[13]) << 16
					| getUnsignedFromByte(inPacket[14]) << 8
					| getUnsignedFromByte(inPacket[15]);
			
			Log.i(TAG, "packet get ResumePos:" + "0x" + Integer.toHexString(resumePos));
		} catch (Exception e) {
			// 读取失败时返回0
		}

		return resumePos;
	}

	
	
	
	/**
	 * @function 获取进度条位置
	 * @param inPacket
	 * @return int
	 */
	public int getPacketSeekBarPos(byte[] inPacket) {
		int seekBar = 0;
		try {
			// Adding the shifted bytes gives the same value as OR-ing them, because they never
			// overlap; the value comes from bytes 4-7.
			seekBar=(getUnsignedFromByte(inPacket[4])<<24)+
					(getUnsignedFromByte(inPacket[5])<<16)+
					(getUnsignedFromByte(inPacket[6])<<8)+
					getUnsignedFromByte(inPacket[7]);
			
			
			Log.i(TAG, "packet get seek bar:" + "0x" + Integer.toHexString(seekBar));
		} catch (Exception e) {
			// 读取失败时返回0
		}
		return seekBar;
	}
	
	
	
	
	
}
