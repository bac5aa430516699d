/*
 * Singleton client for port 8888. It sends each key as three packets: two fixed start packets from
 * FunTVProtocol, then the key packet. Each goes to dealData tagged TYPEIR, with 50 ms sleeps in
 * between on the caller's thread. It reads nothing, sends no heartbeat and makes no initial
 * request. closeInstance closes the connection and clears the singleton so create can build a new
 * one.
 */
package com.obdano.cracktcp;

import android.content.Context;
import android.util.Log;

import com.obdano.remoteframework.IRemoteClient;

public class FunTVClient extends ACrackTcpClient implements IRemoteClient {
    private static final String TAG = "FunTVClient";
    private static volatile FunTVClient mFunTVClient = null;
    private FunTVProtocol mProtocol = new FunTVProtocol();
    //清0的移动源
    private byte[] mZeroBuffer = new byte[10 * 1024];
    //读取数据的缓存数组大小（不重要）
    private byte[] mReadBuffer = new byte[10 * 1024];
    //默认端口
    private final int PORT = 8888;

    /**
     * Public, but only instances made through create are started and stored in mFunTVClient.
     */
    public FunTVClient(Context context) {
        super(context);
        // The port is set after super; it is used once create calls start().
        mServerPort = PORT;
    }

    public static FunTVClient create(Context context) {
        Log.d("wkd_remote", "FunTVClient create!");
        // Double-checked creation.
        if (mFunTVClient == null) {
            try {
                synchronized (FunTVClient.class) {
                    // While an instance exists, the context passed to later calls is ignored.
                    if (mFunTVClient == null) {
                        mFunTVClient = new FunTVClient(context);
                        if (mFunTVClient != null) {
                            mFunTVClient.start();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mFunTVClient;
    }

    @Override
    protected boolean isNeedHeartBeat() {
        // Heartbeat is off, and setHeartBeatGap sets no gap.
        return false;
    }

    @Override
    protected void setHeartBeatGap() {
    }

    @Override
    protected void closeInstance() {
        Log.d("wkd_remote", "FunTVClient closeInstance");
        try {
            if (mFunTVClient != null) {
                mFunTVClient.closeConnect();
                // Clearing the static field lets the next create start a fresh client.
                mFunTVClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IRemoteClient getInstance() {
        return mFunTVClient;
    }

    @Override
    public void executeIr(Short key) {
        Log.d("wkd_remote", "FunTVClient executeIr:" + key);
        byte[] keyPacket;
        // Each step rechecks mFunTVClient, so if closeInstance clears it during a sleep, the
        // remaining packets are skipped.
        if (mFunTVClient != null) {
            keyPacket = mProtocol.getIrCmdStart1();
            dealData(keyPacket, TYPEIR);
        }
        try {
            // These pauses space the three packets about 50 ms apart and block the calling thread
            // for at least 100 ms per key.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mFunTVClient != null) {
            keyPacket = mProtocol.getIrCmdStart2();
            dealData(keyPacket, TYPEIR);
        }
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mFunTVClient != null) {
            // Unknown keys still produce a packet, with 0 as the key byte.
            keyPacket = mProtocol.getIrCmdPag(key);
            dealData(keyPacket, TYPEIR);
        }
    }

    @Override
    public void executeMouse(int... inData) {
        //不支持鼠标
    }

    @Override
    public void executeInput(int... inData) {
        //TODO 语音功能暂没写
    }

    @Override
    public void sendRequestData() {
        //不需要
    }

    @Override
    public void sendHeartBeatData() {
        //不需要

    }

    /**
     * Returns 0 without touching mReader, so replies are never consumed.
     */
    @Override
    protected int readData() {
        //不需要
        return 0;
    }
}
