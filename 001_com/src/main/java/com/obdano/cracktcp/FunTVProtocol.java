/*
 * Builds raw byte packets for one TV protocol and keeps no state; every call returns a new array.
 * There are two fixed start packets of 4 and 2 bytes. The key packet is 8 bytes: a fixed 6-byte
 * head, a per-key byte, and 0x1c. format, printf and sizeOf are placeholders.
 */
package com.obdano.cracktcp;

public class FunTVProtocol extends ACrackTcpProtocol {
    /**
     * Gives 00 00 00 01.
     */
    public byte[] getIrCmdStart1() {
        byte[] pagByte = new byte[4];
        pagByte[3] = 0x01;
        return pagByte;
    }

    /**
     * Gives 00 08.
     */
    public byte[] getIrCmdStart2() {
        byte[] pagByte = new byte[2];
        pagByte[1] = 0x08;
        return pagByte;
    }

    public byte[] getIrCmdPag(short key) {
        return funTVChangeIr(key);
    }

    private byte[] funTVChangeIr(Short initVal) {
        // Head is 0c 1d 00 00 03 00.
        byte[] pagStart = new byte[6];
        pagStart[0] = 0x0c;
        pagStart[1] = 0x1d;
        pagStart[4] = 0x03;

        // 包尾：键值 + 0x1c
        byte[] pagEnd;
        // Example for key 103: the head plus 13 1c gives 0c 1d 00 00 03 00 13 1c.
        switch (initVal) {
            case 28:
                pagEnd = new byte[2];
                pagEnd[0] = 0x17;
                pagEnd[1] = 0x1c;
                break;
            // Keys 102 and 8294 produce the same packet.
            case 102:
            case 8294:
                pagEnd = new byte[2];
                pagEnd[0] = 0x03;
                pagEnd[1] = 0x1c;
                break;
            case 103:
                pagEnd = new byte[2];
                pagEnd[0] = 0x13;
                pagEnd[1] = 0x1c;
                break;
            case 105:
                pagEnd = new byte[2];
                pagEnd[0] = 0x15;
                pagEnd[1] = 0x1c;
                break;
            case 106:
                pagEnd = new byte[2];
                pagEnd[0] = 0x16;
                pagEnd[1] = 0x1c;
                break;
            case 108:
                pagEnd = new byte[2];
                pagEnd[0] = 0x14;
                pagEnd[1] = 0x1c;
                break;
            case 114:
                pagEnd = new byte[2];
                pagEnd[0] = 0x19;
                pagEnd[1] = 0x1c;
                break;
            case 115:
                pagEnd = new byte[2];
                pagEnd[0] = 0x18;
                pagEnd[1] = 0x1c;
                break;
            case 116:
                pagEnd = new byte[2];
                pagEnd[0] = 0x1a;
                pagEnd[1] = 0x1c;
                break;
            case 139:
                pagEnd = new byte[2];
                pagEnd[0] = 0x52;
                pagEnd[1] = 0x1c;
                break;
            case 158:
                pagEnd = new byte[2];
                pagEnd[0] = 0x04;
                pagEnd[1] = 0x1c;
                break;
            // An unmapped key still yields a packet, with 0x00 as the key byte.
            default:
                pagEnd = new byte[2];
                pagEnd[1] = 0x1c;
                break;
        }

        // 6 + 2 = 8 bytes: head first, then tail.
        byte[] pagAll = new byte[pagStart.length + pagEnd.length];
        System.arraycopy(pagStart, 0, pagAll, 0, pagStart.length);
        System.arraycopy(pagEnd, 0, pagAll, pagStart.length, pagEnd.length);
        return pagAll;
    }


    //以下方法未使用
    @Override
    public void format(byte[] buffer) {

    }

    @Override
    public String printf(byte[] buffer) {
        // Returns null rather than a string.
        return null;
    }

    @Override
    public int sizeOf() {
        return 0;
    }
}
