/*
 * Builds the byte packets for OldSelnolixClient: 6-byte key packets, 11-byte move and click
 * packets, and a fixed 4-byte heartbeat. It also checks 4-byte replies for the heartbeat answer.
 * Every packet has 0x01 in byte 2, and the builders keep no state between calls.
 */
package com.obdano.cracktcp;

/**
 * Same layouts as SelnolixProtocol, with three differences: 0x01 instead of 0x10 in byte 2, a
 * heartbeat of 0, 0, 0, 1, and 0x80 expected in a heartbeat reply.
 */
public class OldSelnolixProtocol extends ACrackTcpProtocol {

    public byte[] getIrCmdPag(short key) {
        return selnolixChangeIr(key);
    }


    public byte[] getHeartBeatPag() {
        byte[] buff = {0, 0, 0, 1};
        return buff;
    }

    public byte[] getMousePag(int... inData) {
        return selnolixChangeMouse(inData);
    }

    /**
     * Press and release share the move packet's header (0, 7, 1, 4) and differ only in byte 4: 3
     * for press, 4 for release. Bytes 5 to 10 stay zero.
     */
    public byte[] getMouseClickPag(boolean bDown) {
        byte[] mouseBuff;
        if (bDown) {
            mouseBuff = new byte[11];
            mouseBuff[1] = 7;
            mouseBuff[2] = 1;
            mouseBuff[3] = 4;
            mouseBuff[4] = 3;
        } else {
            mouseBuff = new byte[11];
            mouseBuff[1] = 7;
            mouseBuff[2] = 1;
            mouseBuff[3] = 4;
            mouseBuff[4] = 4;
        }
        return mouseBuff;
    }

    @Override
    public void format(byte[] buffer) {

    }

    @Override
    public String printf(byte[] buffer) {
        return null;
    }

    @Override
    public int sizeOf() {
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
        buff[2] = 0x01;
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
                // The cast matters: byte values are signed, so buff[2] holds -128 for 0x80 and
                // would never equal the int 128.
                if (buff[2] == (byte) 0x80 && (buff[3] == 0x01)) {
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

        // Each value is cut to 16 bits, so x = 70000 is sent as 4464; motion is then cut to one
        // byte at index 4. Fewer than four values throws.
        short motion = (short) inData[0];
        short x = (short) inData[1];
        short y = (short) inData[2];
        short z = (short) inData[3];

        byte[] buff = new byte[11];
        buff[0] = 0x00;
        buff[1] = 0x07;
        buff[2] = 0x01;
        buff[3] = 0x04;
        buff[4] = (byte) motion;

        // Offsets 5, 7 and 9 give two bytes each to x, y and z, ending at index 10, the last byte
        // of the 11.
        shortToByte(x, buff, 5);

        shortToByte(y, buff, 7);

        shortToByte(z, buff, 9);

        return buff;
    }
}
