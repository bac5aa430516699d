package com.obdano.crackudp;

public abstract class CrackUdpProtocol {

    public abstract void format(byte[] pag);

    public abstract String printf(byte[] pag);

    public abstract int sizeOf();// obtain command length

    /**
     * mEndian is false for big endian and true for little endian.
     */
    private boolean  mEndian = false;//mEndian == false: big endian byte order,  mEndian == true: little endian byte order.

    /**
     * setPlatformEndian: set endian
     */
    public CrackUdpProtocol(){
        setPlatformEndian();
    }
    /**
     * tmp is {1,0,0,0}, so the loop gives 0x01000000, not 1. mEndian therefore stays false, and
     * every conversion below takes its big-endian branch.
     */
    private void setPlatformEndian(){
        byte[] tmp = new byte[4];
        tmp[0] = 1;
        int res=0;
        for(int i =0; i<4; i++) {
            res <<= 8;
            res |= (tmp[i] & 0xff);
        }
        mEndian = res == 1;
    }

    /**
     * integer to byte
     * @param v
     *    value to write
     * @param b
     *    target array, at least position + 4 long
     * @param position
     *    position : Write to a location in the array. Convenient for insertion in array.
     */
    protected void intToByte(final int v, byte[] b, int position) {
        // Big endian: v = 0x12345678 is written as b[position..position+3] = 12 34 56 78.
        if (!mEndian) {
            b[3 + position] = (byte) (v & 0xFF);
            b[2 + position] = (byte) ((v & 0xFF00) >> 8);
            b[1 + position] = (byte) ((v & 0xFF0000) >> 16);
            b[0 + position] = (byte) ((v & 0xFF000000) >> 24);
        } else {
            b[0 + position] = (byte) (v & 0xFF);
            b[1 + position] = (byte) ((v & 0xFF00) >> 8);
            b[2 + position] = (byte) ((v & 0xFF0000) >> 16);
            b[3 + position] = (byte) ((v & 0xFF000000) >> 24);
        }
    }

    /**
     * byte to integer
     * @param b
     *  b size is at least 4
     */
    protected int byteToInt(byte[] b) {
        int s0,s1,s2,s3;
        // Big endian: b = {0x12,0x34,0x56,0x78} gives 0x12345678. Masking with 0xFF stops sign
        // extension of negative bytes.
        if (!mEndian) {
            s0 = b[3] & 0xFF;
            s1 = b[2] & 0xFF;
            s2 = b[1] & 0xFF;
            s3 = b[0] & 0xFF;
        } else {
            s0 = b[0] & 0xFF;
            s1 = b[1] & 0xFF;
            s2 = b[2] & 0xFF;
            s3 = b[3] & 0xFF;
        }
        s3 <<= 24;
        s2 <<= 16;
        s1 <<= 8;
        return s0 | s1 | s2 | s3;
    }

    /**
     * short to byte
     * @param v
     *          value to write
     * @param b
     *          target array, at least position + 2 long
     * @param position
     */
    protected void shortToByte (short v, byte[] b, int position){
        if (mEndian) {
            b[1 + position] = (byte) (v >> 8);
            b[0 + position] = (byte) (v >> 0);
        } else {
            b[0 + position] = (byte) (v >> 8);
            b[1 + position] = (byte) (v >> 0);
        }
    }

    /**
     * byte to short
     * @param b
     *      b size is at least 2
     */
    protected short byteToShort (byte[] b){
        short s0,s1;
        // Big endian: b = {0x01,0xFF} gives 0x01FF = 511.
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
}
