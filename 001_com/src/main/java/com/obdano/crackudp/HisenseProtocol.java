/*
 * Builds the text packets that HisenseClient sends and recognises its replies. Handshake and
 * heartbeat packets are fixed strings, encoded with the platform default charset. Key packets are
 * assembled in hisenseChangeIr, which numbers each one and writes its own length into the header.
 * The is... checks only look for substrings, so one reply can pass more than one of them.
 */
package com.obdano.crackudp;

import java.io.UnsupportedEncodingException;

public class HisenseProtocol extends CrackUdpProtocol {

    @Override
    public void format(byte[] pag) {

    }

    @Override
    public String printf(byte[] pag) {
        return null;
    }

    @Override
    public int sizeOf() {
        return 0;
    }

    /* handshake step 1 */
    public byte[] getRequestPag(){
        String quest = "CTCREATE\r\nID: 48224295\r\n\r\n0";
        return quest.getBytes();
    }

    /* handshake step 2 */
    public byte[] getRequestPag1(){
        String quest = "SUS\r\n\r\n0";
        return quest.getBytes();
    }

    /* handshake step 3 */
    public byte[] getRequestPag2(){
        String quest = "CTCREATE\r\nMAC: appmac_appmac_app\r\nVERSION: 0001\r\n\r\n0";
        return quest.getBytes();
    }

    /* handshake step 4 */
    public byte[] getRequestPag3(){
        String quest = "CCCREATE\r\nID: 48224295\r\n\r\n0";
        return quest.getBytes();
    }

    public byte[] getHeartBeatPag(){
        String quest = "HEA 0000\r\n\r\n0";
        return quest.getBytes();
    }

    public byte[] getConnectPag(){
        String quest = "CMD 000156\r\n1\r\n2HISENSE_DELIMITER2HISENSE_DELIMITER2HISENSE_DELIMITERSEND_DEVICE_CONNECT$2014501HISENSE_DELIMITER10HISENSE_DELIMITER0HISENSE_DELIMITER0\r\n\r\n0";
        return quest.getBytes();
    }

    public byte[] getIrCmdPag(short key){
        String control = hisenseChangeIr(key);
        return control.getBytes();
    }

    public boolean isRequestBack(String pag){
        boolean isReceive = false;
        // A port-bearing reply must contain all three markers; HisenseClient then parses the port
        // out of it with getResponPort.
        if (pag.contains("STATUS 500") && pag.contains("PORT") && pag.contains("ID")){
            isReceive = true;
        }
        return isReceive;
    }

    public boolean isCreateBack(String pag){
        boolean isReceive = false;
        if (pag.contains("STATUS 500") && pag.contains("VERSION")){
            isReceive = true;
        }
        return isReceive;
    }

    public boolean isHeartBack(String pag){
        boolean isReceive = false;
        if (pag.contains("HEA 0000")){
            isReceive = true;
        }
        return isReceive;
    }

    /**
     * Sequence number for key packets. It is raised before use, so the first packet carries 1, and
     * it belongs to this protocol object and is never reset.
     */
    private int count = 0;
    private String hisenseChangeIr(short initVal){
        String keyString = "";
        String control = "";

        int allLength;
        String length1 ;
        String length2 ;
        StringBuilder stringBuilder;
        String startStr;
        byte[] startStrByte = {67,77,68,32,48,48,48};
        byte[] endStrByte = {13,10};
        String endStr ;
        byte[] virtualByte = {0};

        try {
            startStr = new String(startStrByte, "UTF-8");
            endStr = new String(endStrByte, "UTF-8");

            // Maps the short key codes to command names; 102 and 8294 both give KEY_HOME, and any
            // code not listed is sent as "00".
            switch (initVal) {
                case 103:
                    keyString = "KEY_UP";
                    break;
                case 108:
                    keyString = "KEY_DOWN";
                    break;
                case 106:
                    keyString = "KEY_RIGHT";
                    break;
                case 105:
                    keyString = "KEY_LEFT";
                    break;
                case 28:
                    keyString = "KEY_OK";
                    break;
                case 158:
                    keyString = "KEY_RETURNS";
                    break;
                case 116:
                    keyString = "KEY_POWER";
                    break;
                case 115:
                    keyString = "KEY_VOLUMEUP";
                    break;
                case 114:
                    keyString = "KEY_VOLUMEDOWN";
                    break;
                case 102:
                case 8294:
                    keyString = "KEY_HOME";
                    break;
                case 139:
                    keyString = "KEY_MENU";
                    break;
                case 3:
                    keyString = "KEY_3";
                    break;
                default:
                    keyString = "00";
                    break;

            }
            // The body is the endStrByte separator, the counter, the separator again, the fields
            // joined by HISENSE_DELIMITER, two separators, and then the virtualByte string.
            control =  endStr + ++count + endStr + "1" + "HISENSE_DELIMITER2HISENSE_DELIMITER2HISENSE_DELIMITER"
                    + keyString + "HISENSE_DELIMITER10HISENSE_DELIMITER0HISENSE_DELIMITER0"
                    + endStr + endStr + new String(virtualByte, "UTF-8");
            // The header length counts its own digits. If the prefix and body total 120
            // characters, length1 is "120", three digits, so length2 is "123", which is the length
            // of the finished string.
            allLength = startStr.length() + control.length();
            length1 = "" + allLength;
            length2 = allLength + length1.length() + "";
            stringBuilder = new StringBuilder();
            stringBuilder.append(startStr).append(length2).append(control);
            control = stringBuilder.toString();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return control;
    }
}
