/*
 * Runs a UDP command session against the device at the address the base class resolves. create()
 * builds and starts one shared instance, and the base thread then opens the socket and calls
 * sendRequestData. Each reply reaches readData on the receive thread, which either clears the
 * heartbeat loss count or feeds the three-stage handshake in connectReceive. The handshake learns
 * mPortSend, the port that heartbeats and key packets go to. All packets come from HisenseProtocol
 * and pass through dealData, which stages them for the base thread to send.
 */
package com.obdano.crackudp;

import android.content.Context;
import android.util.Log;

import com.obdano.remoteframework.IRemoteClient;

public class HisenseClient extends CrackUdpClient implements IRemoteClient {
    private static final String TAG = "HisenseClient";
    private HisenseProtocol mProtocol = new HisenseProtocol();
    private static volatile HisenseClient mHisenseClient;
    private final int PORT_REQUEST = 60030;
    private Context mContext;
    /**
     * Port learned from the handshake replies; -1 means none yet, and dealData ignores packets
     * addressed to -1, so keys pressed before the handshake are dropped, not queued.
     */
    private int mPortSend = -1;
    private String mIpString;

    public HisenseClient(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Only the first caller constructs and starts the thread. The reference is assigned before
     * start, so sendRequestData, called from the new thread, finds it non-null. Later calls return
     * the same object until closeInstance clears it.
     */
    public static HisenseClient create(Context contex){
        Log.d("wkd_remote", TAG + " creatInstance");
        if (mHisenseClient == null) {
            try {
                synchronized (HisenseClient.class) {
                    if (mHisenseClient == null) {
                        mHisenseClient = new HisenseClient(contex);
                        if (mHisenseClient != null) {
                            mHisenseClient.start();
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return mHisenseClient;
    }

    @Override
    protected void closeInstance() {
        try {
            if (mHisenseClient != null){
                Log.d("wkd_remote", TAG + " closeInstance");
                mHisenseClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IRemoteClient getInstance() {
        return mHisenseClient;
    }

    @Override
    public void executeIr(Short key) {
        if (mHisenseClient != null){
            Log.d("wkd_remote", "sexecuteIr:" + key);
            byte[] requestPacket = mProtocol.getIrCmdPag(key);
            dealData(TYPEIR, requestPacket, mPortSend);
        }
    }

    @Override
    public void executeMouse(int... inData) {

    }

    @Override
    public void executeInput(int... inData) {

    }

    @Override
    protected boolean isNeedHeartBeat() {
        // Runs inside the base constructor before the timer is scheduled, so the 1000 ms gap is
        // what Timer.schedule reads: heartbeats start after 5000 ms and then repeat each second.
        setHeartGap(1000);
        return true;
    }

    @Override
    protected int readData(String data, int port) {
        Log.d("wkd_remote", "readData" + "  port:" + port + "\ndata:" + data);
        // Heartbeat echoes reset the counter that dealData raises on each heartbeat, so more than
        // ten unanswered heartbeats in a row (the eleventh, about eleven seconds) stop the client.
        // Every other non-empty reply goes to the handshake.
        if (data.length() > 0) {
            if (mProtocol.isHeartBack(data)) {
                clearHeartBeatLoseCount();
            } else {
                connectReceive(data);
            }
        }
        return data.length();
    }

    @Override
    public void sendRequestData() {
        if (mHisenseClient != null){
            byte[] requestPacket = mProtocol.getRequestPag();
            dealData(TYPEREQUEST, requestPacket, PORT_REQUEST);
        }
    }

    @Override
    public void sendHeartBeatData() {
        if (mHisenseClient != null && mPortSend != -1){
            byte[] heartPacket = mProtocol.getHeartBeatPag();
            dealData(TYPEHEART, heartPacket, mPortSend);
        }
    }

    /**
     * Handling return messages
     * @param data
     */
    boolean mFirst = true;
    /**
     * Each reply that is not a heartbeat moves the handshake to the next stage, whether or not its
     * check passes. After the third stage all flags are false and later replies are ignored.
     */
    boolean mSecond = false;
    boolean mThree = false;
    public void connectReceive (String data){
        if (mFirst){
            mFirst = false;
            mSecond = true;
            if (mProtocol.isRequestBack(data)){
                mPortSend = getResponPort(data);
                if (mHisenseClient != null && mPortSend != -1){
                    Log.d("wkd_remote", "1---sendCreate" + " port:" + mPortSend);
                    byte[] create1 = mProtocol.getRequestPag1();
                    dealData(TYPEREQUEST, create1, mPortSend);
                    try {
                        // dealData only stages a packet in the single write buffer, which the base
                        // thread polls every 10 ms. This pause on the receive thread lets create1
                        // go out before create2 overwrites it.
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    byte[] create2 = mProtocol.getRequestPag2();
                    dealData(TYPEREQUEST, create2, mPortSend);
                }
            }
        } else if (mSecond) {
            mSecond = false;
            mThree = true;
            if (mProtocol.isCreateBack(data)){
                if (mHisenseClient != null && mPortSend != -1){
                    Log.d("wkd_remote", "2---sendCreate" + " port:" + mPortSend);
                    byte[] create3 = mProtocol.getRequestPag3();
                    dealData(TYPEREQUEST, create3, mPortSend);
                }
            }
        } else if (mThree) {
            mThree = false;
            if (mProtocol.isRequestBack(data)) {
                mPortSend = getResponPort(data);
                if (mHisenseClient != null && mPortSend != -1) {
                    Log.d("wkd_remote", "3---sendCreate" + " port:" + mPortSend);
                    byte[] create1 = mProtocol.getRequestPag1();
                    dealData(TYPEREQUEST, create1, mPortSend);
                }
            }
        }
    }


    /**
     * Takes the text between the first "PORT: " and the first ID line, drops single-quoted parts
     * and spaces, and parses the rest; "PORT: 5000" followed by an ID line gives 5000. Text that
     * does not parse gives -1.
     */
    private int getResponPort(String data){
        int i = data.indexOf("PORT: ") + "PORT: ".length();
        int j = data.indexOf("\r\nID");
        String result = data.substring(i, j);

        // Delete quoted substrings.
        result = result.replaceAll("(?s)'.*?'","");
        // delete Spaces
        result = result.replaceAll(" ","");
        int intValue;
        try {
            intValue = Integer.valueOf(result);
        }catch (Exception e){
            e.printStackTrace();
            intValue = -1;
        }
        return intValue;
    }
}
