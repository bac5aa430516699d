/*
 * Turns key codes and mouse events into small JSON commands for LetvClient, each carrying a
 * CONTROL_ACTION field. They are encoded with the platform default charset.
 */
package com.obdano.crackudp;

import org.json.JSONException;
import org.json.JSONObject;

public class LetvProtocol extends CrackUdpProtocol {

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

    public byte[] getRequestPag(){
        String quest = "{\"action\":\"getDeviceInfo\"}\n";
        byte[] buff = quest.getBytes();
        System.out.println("getRequestPag   " + quest);
        return buff;
    }

    public byte[] getIrCmdPag(short key){
        String control = letvChangeIr(key);
        return control.getBytes();
    }

    public byte[] getMousePag(int... inData){
        String control = letvChangeMouse(inData);
        return control.getBytes();
    }

    private String letvChangeIr(Short insVal){
        String keyString = "";
        // 102 and 8294 both give "home". There is no default case, so an unlisted code leaves
        // keyString empty and the JSON sent is {"CONTROL_ACTION":""}.
        switch (insVal){
            case 103:
                keyString = "up";
                break;
            case 108:
                keyString = "down";
                break;
            case 106:
                keyString = "right";
                break;
            case 105:
                keyString = "left";
                break;
            case 28:
                keyString = "ok";
                break;
            case 158:
                keyString = "return";
                break;
            case 116:
                keyString = "power";
                break;
            case 115:
                keyString = "volume_up";
                break;
            case 114:
                keyString = "volume_down";
                break;
            case 102:
            case 8294:
                keyString = "home";
                break;
            case 139:
                keyString = "menu";
                break;
        }

        JSONObject irJson = new JSONObject();
        try {
            irJson.put("CONTROL_ACTION", keyString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return irJson.toString();
    }

    private String letvChangeMouse(int... inData){
        // Reads the first four values, so fewer than four throws. Each is cast to short, so an x
        // of 70000 becomes 4464.
        short action = (short)inData[0];
        short xPosition = (short)inData[1];
        short yPosition = (short)inData[2];
        short heightRatioCoy = (short)inData[3];

        JSONObject mouseJson = new JSONObject();
        // Action 1 sends a move with both positions, action 11 a press with no position, and any
        // other action gives an empty object "{}".
        if (action == 1){
            try {
                mouseJson.put("CONTROL_ACTION", "mouse");
                mouseJson.put("XPosition", xPosition);
                mouseJson.put("YPosition", yPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == 11){
            try {
                mouseJson.put("CONTROL_ACTION", "mouse_press");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mouseJson.toString();
    }
}
