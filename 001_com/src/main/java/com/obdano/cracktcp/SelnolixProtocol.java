/*
 * Builds 6-byte key packets, 11-byte mouse-move packets and a 4-byte heartbeat, and checks 4-byte
 * replies for the heartbeat answer. Each packet has 0x10 in byte 2. Unlike OldSelnolixProtocol
 * there is no click builder, and the heartbeat reply must have 0x40 rather than 0x80 in byte 2.
 * The builders keep no state.
 */
package com.obdano.cracktcp;

/**
 * Builds Selnolix packets with 0x10 in byte 2. OldSelnolixProtocol builds the same layouts with 0x01 in
 * that byte.
 */
public class SelnolixProtocol extends ACrackTcpProtocol {

    public byte[] getIrCmdPag(short key) {
        return selnolixChangeIr(key);
    }


    public byte[] getHeartBeatPag() {
        // The 0x10 here sits in the same byte 2 that carries 0x10 in the key and mouse packets.
        byte[] buff = {0, 0, 0x10, 0};
        return buff;
    }

    public byte[] getMousePag(int... inData) {
        return selnolixChangeMouse(inData);
    }

    @Override
    public void format(byte[] buffer) {
        //未使用
    }

    @Override
    public String printf(byte[] buffer) {
        //未使用
        return null;
    }

    @Override
    public int sizeOf() {
        //未使用
        return 0;
    }


    /**
     * 将IR命令转化为konka私有协议
     *
     * @param initVal IR命令
     * @return byte[]
     */
    private byte[] selnolixChangeIr(Short initVal) {
        byte[] buff = new byte[6];
        buff[0] = 0x00; //包协议
        buff[1] = 0x02; //包长度
        buff[2] = 0x10;
        buff[3] = 0x03; //主命令
        //子功能
        switch (initVal) {
            case 28:
                buff[4] = 0x00;
                buff[5] = 0x1C;
                break;
            case 102:
                buff[4] = 0x00;
                buff[5] = 0x66;
                break;
            case 103:
                buff[4] = 0x00;
                buff[5] = 0x67;
                break;
            case 105:
                buff[4] = 0x00;
                buff[5] = 0x69;
                break;
            case 106:
                buff[4] = 0x00;
                buff[5] = 0x6A;
                break;
            case 108:
                buff[4] = 0x00;
                buff[5] = 0x6C;
                break;
            case 114:
                buff[4] = 0x00;
                buff[5] = 0x72;
                break;
            case 115:
                buff[4] = 0x00;
                buff[5] = 0x73;
                break;
            case 116:
                buff[4] = 0x00;
                buff[5] = 0x74;
                break;
            case 139:
                buff[4] = 0x00;
                buff[5] = (byte) 0x8B;
                break;
            case 158:
                buff[4] = 0x00;
                buff[5] = (byte) 0x9E;
                break;
            case 471:
                buff[4] = 0x01;
                buff[5] = (byte) 0xD7;
                break;
            case 8294:
                buff[4] = 0x20;
                buff[5] = 0x66;
                break;
            default:
                buff[4] = 0x00;
                buff[5] = 0x00;
                break;
        }

        return buff;
    }

    public boolean isHeartBack(byte[] buff, int ret) {
        boolean isReceive = false;
        if (ret == 4) {
            try {
                // 0x40 fits in a signed byte, so unlike 0x80 in OldSelnolixProtocol it needs no
                // cast. Any length other than 4 is rejected before the bytes are read.
                if (buff[2] == 0x40 && (buff[3] == 0x01)) {
                    isReceive = true;
                }
            } catch (Exception e) {
                //ignore
            }
        }
        return isReceive;
    }

    /**
     * 将鼠标命令转化为konka私有协议
     *
     * @param inData 鼠标信息[命令状态，xPos,yPos,z]
     * @return byte[]
     */
    private byte[] selnolixChangeMouse(int... inData) {

        // At least four values are needed or this throws. Each value is cut to 16 bits and motion
        // then to 8, so a motion of 300 goes out as 44.
        short motion = (short) inData[0];
        short x = (short) inData[1];
        short y = (short) inData[2];
        short z = (short) inData[3];

        byte[] buff = new byte[11];
        buff[0] = 0x00;
        buff[1] = 0x07;
        buff[2] = 0x10;
        buff[3] = 0x04;
        buff[4] = (byte) motion;

        // x, y and z take two bytes each from offsets 5, 7 and 9, which fills the 11-byte buffer
        // through index 10.
        shortToByte(x, buff, 5);

        shortToByte(y, buff, 7);

        shortToByte(z, buff, 9);

        return buff;
    }
}
