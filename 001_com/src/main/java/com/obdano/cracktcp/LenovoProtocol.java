/*
 * Builds the byte packets that LenovoClient sends, and checks replies against the heartbeat echo.
 * Heartbeats are 24 bytes and carry a rolling counter in byte 3. Key packets carry a second
 * counter in bytes 3 and 28 and come in one of three forms: a self-contained 113-byte packet for
 * key 116, a 56-byte packet made of a fixed 32-byte header and a 24-byte per-key tail for the
 * listed keys, or null. isHeartBack accepts a 24-byte reply that has the heartbeat's fixed marker
 * bytes, whatever its counter. Both counters are plain per-instance ints with no synchronisation.
 */
package com.obdano.cracktcp;

public class LenovoProtocol extends ACrackTcpProtocol {

    /**
     * Only the low byte is sent, so the counter wraps on the wire: the 256th heartbeat carries 0
     * and the 300th carries (byte) 300 = 44.
     */
    private int mHeartCount = 0;
    private int mKeyCount = 0;

    public byte[] getIrCmdPag(short key) {
        return lenovoChangeIr(key);
    }

    /**
     * Apart from the counter at byte 3, every heartbeat is the same: 2 at byte 0, 1 at byte 15,
     * and 4, 1, 2, 3, 4 at bytes 19 to 23, with all other bytes zero.
     */
    public byte[] getHeartBeatPag() {
        // Incremented before it is written, so the first heartbeat carries 1.
        mHeartCount++;
        byte[] buff = new byte[24];
        buff[0] = (byte) 0x02;
        buff[3] = (byte) mHeartCount;
        buff[15] = (byte) 0x01;
        buff[19] = (byte) 0x04;
        buff[20] = (byte) 0x01;
        buff[21] = (byte) 0x02;
        buff[22] = (byte) 0x03;
        buff[23] = (byte) 0x04;
        return buff;
    }

    @Override
    public void format(byte[] buffer) {
        //not used;
    }

    /**
     * This protocol does no text formatting: printf gives null, sizeOf gives 0 and format leaves
     * the buffer untouched.
     */
    @Override
    public String printf(byte[] buffer) {
        return null;
    }

    @Override
    public int sizeOf() {
        return 0;
    }

    /**
     * Each call bumps mKeyCount once and writes it into bytes 3 and 28 of the result. The result
     * for key 116 is 113 bytes, the result for a key in the switch is 32 + 24 = 56 bytes, and any
     * other key gives null.
     */
    private byte[] lenovoChangeIr(short value) {

        byte[] pagStart;
        byte[] pagEnd = null;
        byte[] pagAll = null;
        // The counter is bumped before the key is checked, so a key that ends up returning null
        // still uses a count and opens a gap in the sequence.
        mKeyCount++;
        if (value == 116) {
            // packet carrying the intent action android.intent.action.ACTION_REQUEST_SHUTDOWN
            pagAll = new byte[113];
            // Built in place as one array rather than from pagStart and pagEnd. Every byte not
            // assigned below stays zero, because Java zero-fills new arrays.
            pagAll[0] = 11;
            pagAll[3] = (byte) mKeyCount;
            pagAll[15] = 3;
            pagAll[19] = 93;
            pagAll[20] = 3;
            pagAll[24] = 88;
            pagAll[25] = 11;
            // The same counter goes in both places, as it does in the 32-byte header of the other
            // branch.
            pagAll[28] = (byte) mKeyCount;
            pagAll[29] = 14;
            pagAll[31] = 2;
            pagAll[32] = 53;
            pagAll[33] = 8;
            pagAll[34] = 7;
            pagAll[35] = -53;
            pagAll[36] = -33;
            pagAll[37] = -8;
            pagAll[38] = -90;
            pagAll[39] = -88;
            pagAll[40] = 37;
            pagAll[41] = -78;
            pagAll[42] = -33;
            pagAll[43] = -55;
            pagAll[44] = 96;
            pagAll[45] = -69;
            pagAll[46] = -60;
            pagAll[47] = -36;
            pagAll[49] = 45;
            pagAll[50] = 97;
            pagAll[51] = 110;
            pagAll[52] = 100;
            pagAll[53] = 114;
            pagAll[54] = 111;
            pagAll[55] = 105;
            pagAll[56] = 100;
            pagAll[57] = 46;
            pagAll[58] = 105;
            pagAll[59] = 110;
            pagAll[60] = 116;
            pagAll[61] = 101;
            pagAll[62] = 110;
            pagAll[63] = 116;
            pagAll[64] = 46;
            pagAll[65] = 97;
            pagAll[66] = 99;
            pagAll[67] = 116;
            pagAll[68] = 105;
            pagAll[69] = 111;
            pagAll[70] = 110;
            pagAll[71] = 46;
            pagAll[72] = 65;
            pagAll[73] = 67;
            pagAll[74] = 84;
            pagAll[75] = 73;
            pagAll[76] = 79;
            pagAll[77] = 78;
            pagAll[78] = 95;
            pagAll[79] = 82;
            pagAll[80] = 69;
            pagAll[81] = 81;
            pagAll[82] = 85;
            pagAll[83] = 69;
            pagAll[84] = 83;
            pagAll[85] = 84;
            pagAll[86] = 95;
            pagAll[87] = 83;
            pagAll[88] = 72;
            pagAll[89] = 85;
            pagAll[90] = 84;
            pagAll[91] = 68;
            pagAll[92] = 79;
            pagAll[93] = 87;
            pagAll[94] = 78;
            // After the byte run that ends at 94, bytes 95 to 101 and 105 to 112 stay zero.
            pagAll[102] = 2;
            pagAll[103] = 123;
            pagAll[104] = 125;
        } else {

            // The header is the same for every listed key except for the counter. It differs from
            // the front of the 116 packet only at bytes 19, 24, 29, 30 and 31.
            pagStart = new byte[32];
            pagStart[0] = 11;
            pagStart[3] = (byte) mKeyCount;
            pagStart[15] = 3;
            pagStart[19] = 36;
            pagStart[20] = 3;
            pagStart[24] = 31;
            pagStart[25] = 11;
            pagStart[28] = (byte) mKeyCount;
            pagStart[29] = 1;
            pagStart[30] = 1;
            pagStart[31] = 2;

            // Keys 102 and 8294 share one tail. An unlisted key gives no packet.
            switch (value) {
                case 102:
                case 8294:
                    // Every tail has the same shape: key-specific values at bytes 0 to 15, a
                    // per-key value at byte 19, 2 at byte 23, and zeros at 16 to 18 and 20 to 22.
                    // Keys 102 and 8294 produce identical bytes.
                    pagEnd = new byte[24];
                    pagEnd[0] = 90;
                    pagEnd[1] = 27;
                    pagEnd[2] = 51;
                    pagEnd[3] = 93;
                    pagEnd[4] = 27;
                    pagEnd[5] = -40;
                    pagEnd[6] = -52;
                    pagEnd[7] = -54;
                    pagEnd[8] = -83;
                    pagEnd[9] = -41;
                    pagEnd[10] = -2;
                    pagEnd[11] = 76;
                    pagEnd[12] = -35;
                    pagEnd[13] = -106;
                    pagEnd[14] = -99;
                    pagEnd[15] = -57;
                    pagEnd[19] = 3;
                    pagEnd[23] = 2;
                    break;
                case 103:
                    pagEnd = new byte[24];
                    pagEnd[0] = 11;
                    pagEnd[1] = -7;
                    pagEnd[2] = -63;
                    pagEnd[3] = -27;
                    pagEnd[4] = -70;
                    pagEnd[5] = -3;
                    pagEnd[6] = 52;
                    pagEnd[7] = 29;
                    pagEnd[8] = 69;
                    pagEnd[9] = -116;
                    pagEnd[10] = -72;
                    pagEnd[11] = -119;
                    pagEnd[12] = -89;
                    pagEnd[13] = 122;
                    pagEnd[14] = 37;
                    pagEnd[15] = -116;
                    pagEnd[19] = 19;
                    pagEnd[23] = 2;
                    break;
                case 105:
                    pagEnd = new byte[24];
                    pagEnd[0] = -44;
                    pagEnd[1] = 7;
                    pagEnd[2] = -93;
                    pagEnd[3] = -35;
                    pagEnd[4] = 82;
                    pagEnd[5] = -49;
                    pagEnd[6] = -21;
                    pagEnd[7] = 12;
                    pagEnd[8] = -124;
                    pagEnd[9] = 24;
                    pagEnd[10] = 52;
                    pagEnd[11] = -104;
                    pagEnd[12] = -22;
                    pagEnd[13] = 84;
                    pagEnd[14] = -34;
                    pagEnd[15] = -74;
                    pagEnd[19] = 21;
                    pagEnd[23] = 2;
                    break;
                case 106:
                    pagEnd = new byte[24];
                    pagEnd[0] = -111;
                    pagEnd[1] = 69;
                    pagEnd[2] = -122;
                    pagEnd[3] = -120;
                    pagEnd[4] = 16;
                    pagEnd[5] = 26;
                    pagEnd[6] = 98;
                    pagEnd[7] = -24;
                    pagEnd[8] = 15;
                    pagEnd[9] = 119;
                    pagEnd[10] = 46;
                    pagEnd[11] = -119;
                    pagEnd[12] = 71;
                    pagEnd[13] = -92;
                    pagEnd[14] = 43;
                    pagEnd[15] = 79;
                    pagEnd[19] = 22;
                    pagEnd[23] = 2;
                    break;
                case 108:
                    pagEnd = new byte[24];
                    pagEnd[0] = 13;
                    pagEnd[1] = 110;
                    pagEnd[2] = -10;
                    pagEnd[3] = 47;
                    pagEnd[4] = 93;
                    pagEnd[5] = -12;
                    pagEnd[6] = 84;
                    pagEnd[7] = -92;
                    pagEnd[8] = -114;
                    pagEnd[9] = -68;
                    pagEnd[10] = 123;
                    pagEnd[11] = 52;
                    pagEnd[12] = -53;
                    pagEnd[13] = -99;
                    pagEnd[14] = 112;
                    pagEnd[15] = 56;
                    pagEnd[19] = 20;
                    pagEnd[23] = 2;
                    break;
                case 114:
                    pagEnd = new byte[24];
                    pagEnd[0] = 77;
                    pagEnd[1] = -16;
                    pagEnd[2] = 44;
                    pagEnd[3] = 97;
                    pagEnd[4] = 42;
                    pagEnd[5] = 46;
                    pagEnd[6] = 22;
                    pagEnd[7] = -37;
                    pagEnd[8] = -58;
                    pagEnd[9] = -124;
                    pagEnd[10] = -51;
                    pagEnd[11] = -115;
                    pagEnd[12] = 50;
                    pagEnd[13] = 111;
                    pagEnd[14] = 41;
                    pagEnd[15] = 56;
                    pagEnd[19] = 25;
                    pagEnd[23] = 2;
                    break;
                case 115:
                    pagEnd = new byte[24];
                    pagEnd[0] = -49;
                    pagEnd[1] = 46;
                    pagEnd[2] = 74;
                    pagEnd[3] = -35;
                    pagEnd[4] = -57;
                    pagEnd[5] = -74;
                    pagEnd[6] = -114;
                    pagEnd[7] = -107;
                    pagEnd[8] = 59;
                    pagEnd[9] = 66;
                    pagEnd[10] = -84;
                    pagEnd[11] = 10;
                    pagEnd[12] = -2;
                    pagEnd[13] = -69;
                    pagEnd[14] = 86;
                    pagEnd[15] = 109;
                    pagEnd[19] = 24;
                    pagEnd[23] = 2;
                    break;
                case 139:
                    pagEnd = new byte[24];
                    pagEnd[0] = -71;
                    pagEnd[1] = 51;
                    pagEnd[2] = 98;
                    pagEnd[3] = 67;
                    pagEnd[4] = -25;
                    pagEnd[5] = 9;
                    pagEnd[6] = -104;
                    pagEnd[7] = -35;
                    pagEnd[8] = -40;
                    pagEnd[9] = 47;
                    pagEnd[10] = -1;
                    pagEnd[11] = -97;
                    pagEnd[12] = -111;
                    pagEnd[13] = 23;
                    pagEnd[14] = -103;
                    pagEnd[15] = -43;
                    pagEnd[19] = 82;
                    pagEnd[23] = 2;
                    break;
                case 158:
                    pagEnd = new byte[24];
                    pagEnd[0] = 30;
                    pagEnd[1] = 58;
                    pagEnd[2] = 82;
                    pagEnd[3] = 98;
                    pagEnd[4] = -115;
                    pagEnd[5] = 4;
                    pagEnd[6] = -97;
                    pagEnd[7] = 91;
                    pagEnd[8] = 87;
                    pagEnd[9] = -95;
                    pagEnd[10] = -50;
                    pagEnd[11] = -94;
                    pagEnd[12] = -105;
                    pagEnd[13] = 113;
                    pagEnd[14] = 83;
                    pagEnd[15] = 63;
                    pagEnd[19] = 4;
                    pagEnd[23] = 2;
                    break;
                case 28:
                    pagEnd = new byte[24];
                    pagEnd[0] = -40;
                    pagEnd[1] = -61;
                    pagEnd[2] = -81;
                    pagEnd[3] = 99;
                    pagEnd[4] = -21;
                    pagEnd[5] = -14;
                    pagEnd[6] = -82;
                    pagEnd[7] = -88;
                    pagEnd[8] = -104;
                    pagEnd[9] = 51;
                    pagEnd[10] = -85;
                    pagEnd[11] = 59;
                    pagEnd[12] = 44;
                    pagEnd[13] = 14;
                    pagEnd[14] = -2;
                    pagEnd[15] = 115;
                    pagEnd[19] = 66;
                    pagEnd[23] = 2;
                    break;
            }
            // Reached for any short that is neither 116 nor one of the case labels.
            if (pagEnd == null) {
                return null;
            }
            // For example, key 103 gives a 56-byte packet with the tail starting at offset 32, so
            // tail byte 19 (value 19) ends up at index 51.
            pagAll = new byte[pagStart.length + pagEnd.length];
            System.arraycopy(pagStart, 0, pagAll, 0, pagStart.length);
            System.arraycopy(pagEnd, 0, pagAll, pagStart.length, pagEnd.length);
        }

        return pagAll;
    }

    /**
     * Requires exactly 24 bytes, so an echo that arrives joined to other data in one read (for
     * example 48 bytes) is not matched. Byte 3 is not checked, so an echo of any heartbeat counts.
     */
    public boolean isHeartBack(byte[] buff, int ret) {
        boolean isReceive = false;
        if (ret == 24) {
            try {
                if (buff[0] == 0x02
                        && buff[19] == 0x04
                        && buff[20] == 0x01
                        && buff[21] == 0x02
                        && buff[22] == 0x03
                        && buff[23] == 0x04) {
                    // The catch turns a null or too-short buffer into false instead of an
                    // exception.
                    isReceive = true;
                }
            } catch (Exception e) {
                //ignore
            }
        }
        return isReceive;
    }
}
