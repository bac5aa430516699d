/*
 * Uses the inherited ACrackTcpClient machinery to drive a remote on port 30001, turning key codes
 * into LenovoProtocol packets and keeping a heartbeat alive. create builds one shared instance
 * under a double-checked lock and calls start on it. closeInstance calls closeConnect and clears
 * the field, so the next create builds a fresh client. readData reads each reply into a reused
 * buffer, and when a reply matches the heartbeat echo it clears the heartbeat loss count. Mouse
 * and text input do nothing.
 */
package com.obdano.cracktcp;

import android.content.Context;

import com.obdano.remoteframework.IRemoteClient;

public class LenovoClient extends ACrackTcpClient implements IRemoteClient {
    private static final String TAG = "LenovoClient";
    /**
     * volatile is what makes the unlocked first null check in create see a fully built instance,
     * not a half-constructed one.
     */
    private static volatile LenovoClient mLenovoClient;
    private LenovoProtocol mProtocol = new LenovoProtocol();
    private final int PORT = 30001;
    /**
     * Stays all zero and is copied over mReadBuffer before every read, so bytes from a longer
     * earlier reply never linger past the new data.
     */
    private byte[] mZeroBuffer = new byte[10 * 1024];
    private byte[] mReadBuffer = new byte[10 * 1024];

    public LenovoClient(Context context) {
        super(context);
        mServerPort = PORT;
    }

    /**
     * If construction or start throws, the exception is printed and whatever the field holds is
     * returned; this can be an instance whose start failed.
     */
    public static LenovoClient create(Context context) {
        if (mLenovoClient == null) {
            try {
                synchronized (LenovoClient.class) {
                    if (mLenovoClient == null) {
                        mLenovoClient = new LenovoClient(context);
                        if (null != mLenovoClient) {
                            mLenovoClient.start();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return mLenovoClient;
    }

    @Override
    public IRemoteClient getInstance() {
        // Returns the shared static field rather than this, so it gives null once closeInstance
        // has run.
        return mLenovoClient;
    }

    @Override
    protected void closeInstance() {
        try {
            if (null != mLenovoClient) {
                mLenovoClient.closeConnect();
                // Clearing the field is what lets a later create build and start a new client
                // instead of returning the closed one.
                mLenovoClient = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void executeIr(Short key) {
        if (null != mLenovoClient) {
            // A null Short fails on unboxing here; for a key LenovoProtocol does not map,
            // keyPacket is null and is handed to dealData as it is.
            byte[] keyPacket = mProtocol.getIrCmdPag(key);
            dealData(keyPacket, TYPEIR);
            System.out.println("sendKeycodeData");
        }
    }

    @Override
    public void executeMouse(int... inData) {
        // not supported
    }

    @Override
    public void executeInput(int... inData) {
        // not supported
    }

    @Override
    protected boolean isNeedHeartBeat() {
        return true;
    }

    @Override
    protected int readData() {
        int ret = 0;
        try {
            int len;
            // Zeroes the whole 10 KB buffer, not just the bytes the last read used.
            System.arraycopy(mZeroBuffer, 0, mReadBuffer, 0, mReadBuffer.length);
            ret = mReader.read(mReadBuffer);
            System.out.println("readData");
            if (ret > 0) {
                len = ret;
                // The echo is only recognised when this single read returns exactly 24 bytes.
                if (mProtocol.isHeartBack(mReadBuffer, ret)) {
                    System.out.println("isHeartBack ret ：" + ret);
                    clearHeartBeatLoseCount();
                }
            } else {
                // Any non-positive read result is folded into a return value of 0.
                System.out.println("ret <= 0");
                len = 0;
            }

            ret = len;
        } catch (Exception e) {
            // Only an exception with a message stops the client through setCanRun(false); one with
            // a null message just yields -1.
            if (e.getMessage() != null) {
                e.printStackTrace();
                setCanRun(false);
            }
            ret = -1;
        }

        return ret;
    }

    @Override
    public void sendRequestData() {
        //ignore;
    }

    @Override
    public void sendHeartBeatData() {
        byte[] heartPacket = mProtocol.getHeartBeatPag();
        if (null != mLenovoClient) {
            dealData(heartPacket, TYPEHEART);
        }
    }

    @Override
    protected void setHeartBeatGap() {
        // The interval is the value 3000 handed to the base class.
        setHeartGap(3000);
    }
}
