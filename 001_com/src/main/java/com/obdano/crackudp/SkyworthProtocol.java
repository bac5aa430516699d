/*
 * Builds and recognises the text messages of the TV protocol. Each outgoing packet is a JSONObject
 * with "cmd", "param" and "type" keys, turned into bytes with String.getBytes(). Key codes, the
 * same values as the IR_ constants in GeneralField, become key-name strings. Mouse input becomes
 * either a move or an OK click. Replies are not parsed: they are matched by substring tests on the
 * received text.
 */
package com.obdano.crackudp;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SkyworthProtocol extends CrackUdpProtocol
{
    /**
     * The "param" value is a Java string holding JSON text, so toString escapes its quotes and the
     * TV receives nested JSON as a string, not as an object. Returns null if a JSONException
     * occurs.
     */
    public byte[] getRequestPag()
    {
        byte[] buff = null;
        try
        {
            JSONObject json = new JSONObject();
            json.put("cmd", "CONNECTSP");
            json.put("param", "{\"clientName\":\"电视控\",\"servicesName\":\"ServerService\",\"version\":\"5.05.178351\"}");
            json.put("type", "connect");
            String info = json.toString();
            // getBytes() uses the platform default charset (UTF-8 on Android), which sets how the
            // non-ASCII client name is encoded.
            buff = info.getBytes();
            Log.d("wkd_remote", "getRequestPag   " + json.toString());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return buff;
    }

    public byte[] getIrCmdPag(short key)
    {
        // The short is boxed to Short for skyworthChangeIr. An unmapped code still produces a
        // packet, with an empty param.
        String sendString = skyworthChangeIr(key);
        byte[] buff = sendString.getBytes();
        Log.d("wkd_remote", "getIrCmdPag   " + sendString);
        return buff;
    }

    public byte[] getHeartBeatPag()
    {
        // Stays null, and is returned as null, if the JSON cannot be built.
        byte[] buff = null;
        try
        {
            JSONObject json = new JSONObject();
            json.put("cmd", "aliveCheck");
            json.put("param", "");
            json.put("type", "alive");

            String info = json.toString();
            buff = info.getBytes();
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return buff;
    }

    public byte[] getMousePag(int... inData)
    {
        String data = skyworthChangeMouse(inData);
        return data.getBytes();
    }
    /**
     * Maps a numeric key code to a key name. For example, 115 gives param "SKY_KEY_VOLUME_UP" with
     * cmd SKY_COMMAND_INPUT_KEY_PRESS and type "input". Both 102 and 8294 map to home. The switch
     * unboxes initVal, so a null key would throw NullPointerException.
     */
    private String skyworthChangeIr(Short initVal) {
        String skyworthKey;
        switch (initVal)
        {
            case 103:
                skyworthKey = "SKY_KEY_UP";
                break;
            case 108:
                skyworthKey = "SKY_KEY_DOWN";
                break;
            case 105:
                skyworthKey = "SKY_KEY_LEFT";
                break;
            case 106:
                skyworthKey = "SKY_KEY_RIGHT";
                break;
            case 28:
                skyworthKey = "SKY_KEY_CENTER";
                break;
            case 158:
                skyworthKey = "SKY_KEY_BACK";
                break;
            case 114:
                skyworthKey = "SKY_KEY_VOLUME_DOWN";
                break;
            case 115:
                skyworthKey = "SKY_KEY_VOLUME_UP";
                break;
            case 139:
                skyworthKey = "SKY_KEY_MENU";
                break;
            case 102:
            case 8294:
                skyworthKey = "SKY_KEY_HOME";
                break;
            case 116:
                skyworthKey = "SKY_KEY_POWER";
                break;
            default:
                // An unknown code is still sent as a key press, with an empty key name.
                skyworthKey = "";
                break;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "SKY_COMMAND_INPUT_KEY_PRESS");
            json.put("param", skyworthKey);
            json.put("type", "input");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }
    /**
     * Expects at least four values (action, x, y, extra), so fewer throws
     * ArrayIndexOutOfBoundsException. Each value is cast to short, so 40000 wraps to -25536.
     * Action 1 gives a move command and 0x0b gives an OK click.
     */
    private String skyworthChangeMouse(int... inData)
    {
        short actionType = (short) inData[0];
        short axisX = (short) inData[1];
        short axisY = (short) inData[2];
        short finger = (short) inData[3];
        JSONObject json = new JSONObject();
        if (actionType == 0x01)
        {
            try {
                json.put("cmd", "SKY_COMMAND_INPUT_MOVE");
                // For x = 120 and y = -5 this gives the string {"x":120,"y":-5} as param, again
                // JSON text stored as a string.
                json.put("param","{\"x\":"+axisX+",\"y\":"+axisY+"}");
                json.put("type", "input");
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        else if (actionType == 0x0b)
        {
            try {
                json.put("cmd","SKY_COMMAND_INPUT_MOUSE_CLICK");
                json.put("param","SKY_KEY_MOUSE_OK");
                json.put("type", "input");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For any other action type nothing was put, so the result is "{}".
        return json.toString();

    }

    public boolean isRequestBack(String data)
    {
        boolean isReceive = false;
        // All three words must appear somewhere in the text, in any order or position. No JSON
        // structure is checked.
        if (data.contains("CONNECTSP") && data.contains("response") && data.contains("accepted"))
        {
            isReceive = true;
        }
        return isReceive;
    }

    public boolean isHeartBack(String data)
    {
        boolean isReceive = false;
        // Same loose substring test as isRequestBack, here for the heartbeat reply.
        if (data.contains("aliveCheck") && data.contains("yes") && data.contains("response"))
        {
            isReceive = true;
        }
        return isReceive;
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
}
