/*
 * Singleton client for port 8001 built on SelnolixProtocol. It is the only client here with
 * heartbeat enabled, at a 5 s gap. sendHeartBeatData stages the protocol's heartbeat packet with
 * TYPEHEART. readData checks each reply with isHeartBack and calls clearHeartBeatLoseCount on a
 * match. Key and mouse input become packets from getIrCmdPag and getMousePag. closeInstance closes
 * the connection and clears the singleton.
 */
package com.obdano.cracktcp;

import android.content.Context;
import android.util.Log;

import com.obdano.remoteframework.IRemoteClient;

/**
 * 康佳电视
 */

public class SelnolixClient extends ACrackTcpClient implements IRemoteClient {
    private static final String TAG = "SelnolixClient";
    private static volatile SelnolixClient mSelnolixClient = null;
    private  SelnolixProtocol mProtocol = new SelnolixProtocol();
    //清0的移动源
    private  byte[] mZeroBuffer = new byte[10 * 1024];
    //读取数据的缓存数组大小（不重要）
    private  byte[] mReadBuffer = new byte[10 * 1024];
    //默认端口
    private final int PORT = 8001;

    private SelnolixClient(Context context) {
        super(context);
        // The port is set after super; it is used once create calls start().
        mServerPort = PORT;
    }

    public static SelnolixClient create(Context context) {
        Log.d("wkd_remote", "SelnolixClient create!");
        // Double-checked creation: the unlocked check skips the lock once built, and the locked
        // one stops two racing callers from both constructing.
        if (mSelnolixClient == null) {
            try {
                synchronized (SelnolixClient.class) {
                    if (mSelnolixClient == null) {
                        mSelnolixClient = new SelnolixClient(context);
                        if (mSelnolixClient != null) {
                            mSelnolixClient.start();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mSelnolixClient;
    }

    @Override
    public IRemoteClient getInstance() {
        return mSelnolixClient;
    }

    @Override
    protected boolean isNeedHeartBeat() {
        // Heartbeat is on, with a 5 s gap.
        return true;
    }

    @Override
    protected void setHeartBeatGap() {
        setHeartGap(5 * 1000);
    }

    @Override
    protected void closeInstance() {
        try {
            if (mSelnolixClient != null) {
                Log.d("wkd_remote", "SelnolixClient closeInstance");
                mSelnolixClient.closeConnect();
                // Clearing the static field lets a later create start a new client.
                mSelnolixClient= null;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void executeIr(Short key) {
        if (mSelnolixClient != null) {
            Log.d("wkd_remote", "SelnolixClient executeIr:" + key);
            byte[] keyPacket = mProtocol.getIrCmdPag(key);
            dealData(keyPacket, TYPEIR);
        }
        return;
    }

    @Override
    public void executeMouse(int... inData) {
        // 鼠标
        if (mSelnolixClient != null) {
            Log.d("wkd_remote", "SelnolixClient executeMouse:" + inData);
            // The varargs array goes to the protocol unchanged, and the result is tagged
            // TYPEMOUSE.
            byte[] keyPacket = mProtocol.getMousePag(inData);
            dealData(keyPacket, TYPEMOUSE);
        }
    }

    @Override
    public void executeInput(int... inData) {
        //暂无

    }

    @Override
    public void sendRequestData() {
        //暂无

    }

    @Override
    public void sendHeartBeatData() {
        // 探测心跳
        byte[] heartPacket = mProtocol.getHeartBeatPag();
        if (mSelnolixClient != null) {
            dealData(heartPacket, TYPEHEART);
        }
    }

    @Override
    protected int readData() {
        int readSize = 0;
        try {
            // 清空buff
            System.arraycopy(mZeroBuffer, 0, mReadBuffer, 0,
                    mReadBuffer.length);
            // 返回长度为-1代表读完了。
            readSize = mReader.read(mReadBuffer);
            // A read of 0, or -1 at end of stream, is reported as 0 and does not stop the thread.
            // A positive read counts as a heartbeat reply only if isHeartBack accepts the first
            // readSize bytes.
            if (readSize <= 0) {
                // TODO 关闭当前连接
            	System.out.println("ret <= 0");
                readSize = 0;
            } else {
                // 探测心跳,读取到错误的内容继续读写
                if (mProtocol.isHeartBack(mReadBuffer, readSize))
                    clearHeartBeatLoseCount();
            }

        } catch (Exception e) {
            // Returns -1 on any exception. Only exceptions with a non-null message are logged and
            // clear mCanRun; the rest leave the loops running.
            readSize = -1;
            if(e.getMessage()!=null){
                e.printStackTrace();
                setCanRun(false);
            }
        }
        return readSize;
    }
}
