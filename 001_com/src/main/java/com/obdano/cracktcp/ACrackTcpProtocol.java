/*
 * Base class for packet builders, converting ints and shorts to and from bytes in a byte order
 * that setPlatformEndian chooses once for each instance.
 */
package com.obdano.cracktcp;

public abstract class ACrackTcpProtocol {

	private boolean mEndian = false;
	public ACrackTcpProtocol() {
		setPlatformEndian();
	}

	/**
	 * Packs tw most significant first, giving 0x01000000 (16777216) rather than 1, so mEndian
	 * always ends false and every conversion below puts the most significant byte first.
	 */
	private void setPlatformEndian() {
		byte tw[] = new byte[4];
		tw[0] = 1;
		int temp = 0;
		int byteMask = 255;
		for (int i = 0; i < 4; i++) {
			temp <<= 8;
			int y = tw[i] & byteMask;
			temp |= y;
		}
		mEndian = temp == 1;

	}

	public abstract int sizeOf();

	public abstract void format(byte buffer[]);

	public abstract String printf(byte buffer[]);

	/**
	 * Writes four bytes at offset, most significant first in the false case: 10000 (0x2710)
	 * becomes 00 00 27 10.
	 */
	protected void intToByte(int i, byte[] bt, int offset) {
		if (!mEndian) {
	        bt[offset+3] = (byte) (i & 0xff);  
	        bt[offset+2] = (byte) (i >> 8 & 0xff);  
	        bt[offset+1] = (byte) (i >> 16 & 0xff);  
	        bt[offset+0] = (byte) (i >> 24 & 0xff);  
		} else {
	        bt[offset+0] = (byte) (i & 0xff);  
	        bt[offset+1] = (byte) (i >> 8 & 0xff);  
	        bt[offset+2] = (byte) (i >> 16 & 0xff);  
	        bt[offset+3] = (byte) (i >> 24 & 0xff);  
		}
    }  
  
    /**
     * Reads only b[0..3], the inverse of intToByte, so longer scratch arrays such as 5-byte ones
     * work.
     */
    protected int byteToInt(byte[] b) {
		int s0;
		int s1;
		int s2;
		int s3;
    	if(!mEndian){
			s0 = (b[3] & 0xff);
			s1 = (b[2] & 0xff);
			s2 = (b[1] & 0xff);
			s3 = (b[0] & 0xff);
    	}else{
			s0 = (b[0] & 0xff);
			s1 = (b[1] & 0xff);
			s2 = (b[2] & 0xff);
			s3 = (b[3] & 0xff);
    	}
		{
			s3 <<=24;
			s2 <<=16;
			s1 <<=8;
		}
      return s3|s2|s1|s0;
	}

	/**
	 * Two-byte counterpart of intToByte; byteToShort reverses it.
	 */
	protected void shortToByte(short us, byte[] bt, int offset) {
		if (mEndian) {
			bt[offset + 1] = (byte) (us >> 8);
			bt[offset + 0] = (byte) (us >> 0);
		} else {
			bt[offset + 0] = (byte) (us >> 8);
			bt[offset + 1] = (byte) (us >> 0);
		}

	}

	protected short byteToShort(byte[] b) {
		short s0;
		short s1;
		if (mEndian) {
			s0 = (short) (b[0] & 0xff);
			s1 = (short) (b[1] & 0xff);
		} else {
			s0 = (short) (b[1] & 0xff);
			s1 = (short) (b[0] & 0xff);
		}
		s1 <<= 8;
		return (short) (s0 | s1);
	}

	protected void intToShort(int i, short[] st, int offset) {
		if (mEndian) {
			st[offset + 1] = (short) (i >> 8);
			st[offset + 0] = (short) (i >> 0);
		} else {
			st[offset + 0] = (short) (i >> 8);
			st[offset + 1] = (short) (i >> 0);
		}
	}
}
