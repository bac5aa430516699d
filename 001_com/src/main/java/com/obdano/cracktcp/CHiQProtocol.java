/*
 * Builds fixed byte packets for one TV protocol. The constructor fills three templates: heartbeat
 * (0x4d = 77 bytes), key (0x55 = 85) and power (0x4b = 75). Each starts with three 0xa5 bytes and
 * holds its own length in byte 3. getIrCmdPag returns the power template for key 116. For any
 * other key it copies the key template and overlays two 4-byte fields from CHiQChangeIr and a
 * 4-byte code from CHiQIrAttrCode. Keys missing from those tables give null. hreatModule and
 * IRPower are handed out by reference, so every caller shares the same arrays.
 */
package com.obdano.cracktcp;

/**
 * CHiQ 电视 Protocol 编码
 */

public class CHiQProtocol extends ACrackTcpProtocol {
    // 每次固定指令
    public byte[] hreatModule  ;
    /**
     * Template that buildIrPag copies for every non-power key.
     */
    private byte[] IRmodule ;
    private byte[] IRPower ;

    public CHiQProtocol() {


        // 心跳包
        hreatModule = new byte[0x4d];
        // Byte 3 repeats the array length 0x4d. Bytes 0x32 to 55 (50 to 55) and the final byte 76
        // carry fixed content; everything else stays zero.
        hreatModule[0] = (byte) 0xa5;
        hreatModule[1] = (byte) 0xa5;
        hreatModule[2] = (byte) 0xa5;
        hreatModule[3] = (byte) 0x4d;

        hreatModule[0x32] = (byte) 0xee;
        hreatModule[51]   = 0x48;
        hreatModule[52]   = 0x45;
        hreatModule[53]   = 0x41;
        hreatModule[54]   = 0x52;
        hreatModule[55]   = 0x54;
        hreatModule[76]   = (byte) 0x9e;

        // 发送键值包
        IRmodule = new byte[0x55];
        // Bytes 52 to 55, byte 59 and byte 84 of this template are overwritten by buildIrPag for
        // every mapped key.
        IRmodule[0]  = (byte) 0xa5;
        IRmodule[1]  = (byte) 0xa5;
        IRmodule[2]  = (byte) 0xa5;
        IRmodule[3] = (byte) 0x55;

        IRmodule[0x32] =  0x07;
        IRmodule[51]   =  0x09;
        IRmodule[52]   =  0x01;
        IRmodule[53]   =  0x02;
        IRmodule[54]   =  0x05;
        IRmodule[55]   =  0x14;
        IRmodule[59]   =  0x05;
        IRmodule[60]   =  (byte) 0xff;
        IRmodule[61]   =  (byte) 0xff;
        IRmodule[62]   =  (byte) 0xff;
        IRmodule[63]   =  (byte) 0xff;
        IRmodule[84]   =  (byte) 0x70;

         // 开关机键
        IRPower = new byte[0x4b];
        // Byte 3 repeats the length 0x4b. Bytes 50 to 52 and the final byte 0x4a (74) are set; the
        // rest is zero.
        IRPower[0]  = (byte) 0xa5;
        IRPower[1]  = (byte) 0xa5;
        IRPower[2]  = (byte) 0xa5;
        IRPower[3]  = (byte) 0x4b;

        IRPower[0x32] = 0x05;
        IRPower[51]   = 0x01;
        IRPower[52]   = 0x01;

        IRPower[0x4a]= (byte) 0x41;

    }
    /**
     * 构建遥控器包
     */
    public byte[] getIrCmdPag(short key){
        // Key 116 bypasses the lookup tables and returns the shared IRPower array.
        if(key == 116 ){
            return  IRPower;
        }else {
            // Filled in by CHiQChangeIr as a second output alongside its return value.
            byte[] IR_attrData = new byte[4];
            byte[] IR_changeData = CHiQChangeIr(key,IR_attrData);
            byte[] IR_AttrCode = CHiQIrAttrCode(key);
            // Example for key 103: bytes 52..55 become 01 02 05 13, 56..59 become 00 00 00 05, and
            // 81..84 become 00 00 00 70.
            return buildIrPag(IR_changeData,IR_AttrCode,IR_attrData);
        }
    }

    /**
     * Returns a new 85-byte array each time, so the IRmodule template itself is never modified.
     */
    private byte[] buildIrPag(byte[] IR_changeData, byte[] IR_AttrCode, byte[] IR_attrData) {
        byte[] buff = new byte[0x55];
        try {
            System.arraycopy(IRmodule, 0, buff, 0, IRmodule.length);
            if (IR_changeData != null) {
                // Writes the change field at 0x34 (52..55) and the aux field at 0x38 (56..59).
                // This overwrites template byte 59 with aux byte 3.
                System.arraycopy(IR_changeData, 0, buff, 0x34, 4);
                System.arraycopy(IR_attrData, 0, buff, 0x38, 4);
            }
            if (IR_AttrCode != null) {
                // The attribute code goes at 0x51 to 0x54 (81..84), so its last byte replaces
                // template byte 84.
                System.arraycopy(IR_AttrCode, 0, buff, 0x51, 4);
            }

            // Both tables list the same eleven keys, so an unmapped key makes both null and the
            // whole packet null.
            if(null == IR_changeData && null == IR_AttrCode)
                buff=null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buff;
    }
    /**
     * protocol没有使用强类型
     */
    @Override
    public void format(byte[] buffer) {

    }

    /**
     * Placeholder that returns an empty string.
     */
    @Override
    public String printf(byte[] buffer) {
        return  "";
    }

    @Override
    public int sizeOf() {
        return 0;
    }

    //按键对应的属性码，写在包尾
    private byte[] CHiQIrAttrCode(Short initVal) {
        // Only the last byte differs between keys. Keys 102 and 8294 share one value, and any
        // other key gives null.
        byte[] key = new byte[4];
        switch (initVal) {
            case 28:
                key[0] = 0x0;
                key[1] = 0x0;
                key[2] = 0x0;
                key[3] = (byte) 0x74;
                break;
            case 102:
                key[0] = 0x0;
                key[1] = 0x0;
                key[2] = 0x0;
                key[3] = (byte) 0x89;
                break;
            case 103:
                key[0] = 0x0;
                key[1] = 0x0;
                key[2] = 0x0;
                key[3] = (byte) 0x70;
                break;
            case 105:
                key[0] = 0x0;
                key[1] = 0x0;
                key[2] = 0x0;
                key[3] = (byte) 0x73;
                break;
            case 106:
                key[0] = 0x0;
                key[1] = 0x0;
                key[2] = 0x0;
                key[3] = (byte) 0x72;
                break;
            case 108:
                key[0] = 0x0;
                key[1] = 0x0;
                key[2] = 0x0;
                key[3] = (byte) 0x71;
                break;
            case 114:
                key[0] = 0x0;
                key[1] = 0x0;
                key[2] = 0x0;
                key[3] = (byte) 0x76;
                break;
            case 115:
                key[0] = 0x0;
                key[1] = 0x0;
                key[2] = 0x0;
                key[3] = (byte) 0x75;
                break;
            case 139:
                key[0] = 0x0;
                key[1] = 0x0;
                key[2] = 0x0;
                key[3] = (byte) 0xaf;
                break;
            case 158:
                key[0] = 0x0;
                key[1] = 0x0;
                key[2] = 0x0;
                key[3] = (byte) 0x61;
                break;
            case 8294:
                key[0] = 0x0;
                key[1] = 0x0;
                key[2] = 0x0;
                key[3] = (byte) 0x89;
                break;
            default:
                key=null;
                break;
        }
        return key;
    }
    /**
     * 得到遥控器 发送的 协议键值
     */
    private byte[] CHiQChangeIr(Short initVal, byte[] aux) {
        // Fills aux as a second output: 00 00 00 05 for most keys and 10 00 00 05 for 102 and
        // 8294. Those two keys end up with identical packets.
        byte[] key = new byte[4];
        switch (initVal) {
            case 28:
                key[0] = 0x01;
                key[1] = 0x02;
                key[2] = 0x05;
                key[3] = 0x17;

                aux[0] = 0x0;
                aux[1] = 0x0;
                aux[2] = 0x0;
                aux[3] = 0x05;
                break;
            case 102:
                key[0] = 0x01;
                key[1] = 0x02;
                key[2] = 0x05;
                key[3] = 0x1c;

                aux[0] = 0x10;
                aux[1] = 0x0;
                aux[2] = 0x0;
                aux[3] = 0x05;
                break;
            case 103:
                key[0] = 0x01;
                key[1] = 0x02;
                key[2] = 0x05;
                key[3] = 0x13;

                aux[0] = 0x0;
                aux[1] = 0x0;
                aux[2] = 0x0;
                aux[3] = 0x05;
                break;
            case 105:
                key[0] = 0x01;
                key[1] = 0x02;
                key[2] = 0x05;
                key[3] = 0x15;

                aux[0] = 0x0;
                aux[1] = 0x0;
                aux[2] = 0x0;
                aux[3] = 0x05;
                break;
            case 106:
                key[0] = 0x01;
                key[1] = 0x02;
                key[2] = 0x05;
                key[3] = 0x16;

                aux[0] = 0x0;
                aux[1] = 0x0;
                aux[2] = 0x0;
                aux[3] = 0x05;
                break;
            case 108:
                key[0] = 0x01;
                key[1] = 0x02;
                key[2] = 0x05;
                key[3] = 0x14;

                aux[0] = 0x0;
                aux[1] = 0x0;
                aux[2] = 0x0;
                aux[3] = 0x05;
                break;
            case 114:
                key[0] = 0x01;
                key[1] = 0x02;
                key[2] = 0x05;
                key[3] = 0x19;

                aux[0] = 0x0;
                aux[1] = 0x0;
                aux[2] = 0x0;
                aux[3] = 0x05;
                break;
            case 115:
                key[0] = 0x01;
                key[1] = 0x02;
                key[2] = 0x05;
                key[3] = 0x18;

                aux[0] = 0x0;
                aux[1] = 0x0;
                aux[2] = 0x0;
                aux[3] = 0x05;
                break;
            case 139:
                key[0] = 0x01;
                key[1] = 0x02;
                key[2] = 0x05;
                key[3] = 0x52;

                aux[0] = 0x0;
                aux[1] = 0x0;
                aux[2] = 0x0;
                aux[3] = 0x05;
                break;
            case 158:
                key[0] = 0x01;
                key[1] = 0x02;
                key[2] = 0x05;
                key[3] = 0x4;

                aux[0] = 0x0;
                aux[1] = 0x0;
                aux[2] = 0x0;
                aux[3] = 0x05;
                break;
            case 8294:
                key[0] = 0x01;
                key[1] = 0x02;
                key[2] = 0x05;
                key[3] = 0x1c;

                aux[0] = 0x10;
                aux[1] = 0x0;
                aux[2] = 0x0;
                aux[3] = 0x05;
                break;
            // For an unmapped key aux stays all zero, but null is returned, so buildIrPag never
            // uses it.
            default:
                key=null;
                break;
        }
        return key;
    }



}
