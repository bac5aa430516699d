/*
 * Sends key codes and mouse actions to a remote on port 8001 as OldSelnolixProtocol packets,
 * passing each one to the inherited dealData. It shares LenovoClient's singleton pattern: create
 * builds and starts one instance under a double-checked lock, and closeInstance closes it and
 * clears it. Text input does nothing, no heartbeat is requested, and readData returns 0 without
 * reading.
 */
package com.obdano.cracktcp;

import android.content.Context;
import android.util.Log;

import com.obdano.remoteframework.IRemoteClient;

public class OldSelnolixClient extends ACrackTcpClient implements IRemoteClient {
    private static final String TAG = "OldSelnolixClient";
    private static volatile OldSelnolixClient mOldSelnolixClient;
    private OldSelnolixProtocol mProtocol = new OldSelnolixProtocol();
    private final int PORT = 8001;
    private byte[] mZeroBuffer = new byte[10 * 1024];
    private byte[] mReadBuffer = new byte[10 * 1024];

    /**
     * Private, so create is the only way to get an instance from outside this class.
     */
    private OldSelnolixClient(Context context) {
        super(context);
        mServerPort = PORT;
    }

    public static OldSelnolixClient create(Context context) {
        Log.d("wkd_remote", "OldSelnolixClient create!");
        if (mOldSelnolixClient == null) {
            try {
                synchronized (OldSelnolixClient.class) {
                    if (mOldSelnolixClient == null) {
                        mOldSelnolixClient = new OldSelnolixClient(context);
                        if (null != mOldSelnolixClient) {
                            mOldSelnolixClient.start();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return mOldSelnolixClient;
    }

    @Override
    public IRemoteClient getInstance() {
        return mOldSelnolixClient;
    }

    @Override
    protected void closeInstance() {
        try {
            if (null != mOldSelnolixClient) {
                mOldSelnolixClient.closeConnect();
                mOldSelnolixClient = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void executeIr(Short key) {
        // Calls made after closeInstance are dropped, because the shared field is then null.
        if (null != mOldSelnolixClient) {
            Log.d("wkd_remote", "OldSelnolixClient executeIr:" + key);
            byte[] keyPacket = mProtocol.getIrCmdPag(key);
            dealData(keyPacket, TYPEIR);
        }
    }

    @Override
    public void executeMouse(int... inData) {
        if (null != mOldSelnolixClient) {
            Log.d("wkd_remote", "OldSelnolixClient executeMouse:" + inData);
            // inData[0] picks the action: 1 sends a move built from the whole array, 11 sends a
            // press then a release, and any other value sends nothing. An empty array throws here.
            if (inData[0] == 1) {
                // move
                byte[] keyPacket = mProtocol.getMousePag(inData);
                dealData(keyPacket, TYPEMOUSE);
            } else if (inData[0] == 11) {
                // click: press, short pause, release
                byte[] keyPacket1 = mProtocol.getMouseClickPag(true);
                dealData(keyPacket1, TYPEMOUSE);
                try {
                    // Blocks the caller for 50 ms between press and release. If interrupted, the
                    // stack trace is printed and the release is still sent.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                byte[] keyPacket2 = mProtocol.getMouseClickPag(false);
                dealData(keyPacket2, TYPEMOUSE);
            }
        }
    }

    @Override
    public void executeInput(int... inData) {

    }

    @Override
    protected boolean isNeedHeartBeat() {
        // Because of this false, sendHeartBeatData and setHeartBeatGap below are left empty.
        return false;
    }

    @Override
    protected int readData() {
        return 0;
    }

    @Override
    public void sendRequestData() {
        //ignore
    }

    @Override
    public void sendHeartBeatData() {
        //ignore
    }

    @Override
    protected void setHeartBeatGap() {
        //ignore
    }
}
