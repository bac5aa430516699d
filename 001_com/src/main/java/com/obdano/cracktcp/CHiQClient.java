/*
 * Singleton client for port 8801 that turns key codes into CHiQProtocol packets. create builds and
 * starts the single instance with double-checked locking on the class. executeIr converts a key to
 * a packet and passes it to dealData tagged TYPEIR. readData drains replies into mReadBuffer
 * without parsing them, and stops the thread on end of stream or any non-timeout error.
 * closeInstance closes the connection and clears the singleton so the next create builds a fresh
 * one.
 */
package com.obdano.cracktcp;

import android.content.Context;
import android.util.Log;

import com.obdano.remoteframework.IRemoteClient;

import java.net.SocketTimeoutException;

/**
 * CHiQ 电视客户端
 */

public class CHiQClient extends ACrackTcpClient implements IRemoteClient {
    private static final String TAG = "CHiQClient";
    /**
     * volatile so the unlocked first check in create sees a fully built instance.
     */
    private static volatile CHiQClient mClient = null;
    private  CHiQProtocol mProtocol = new CHiQProtocol();
    //清0的移动源
    private  byte[] mZeroBuffer = new byte[10 * 1024];
    //读取数据的缓存数组大小（不重要）
    private  byte[] mReadBuffer = new byte[10 * 1024];
    //默认端口
    private final int PORT = 8801;

    private CHiQClient(Context context) {
        super(context);
        // The port is assigned after super, which only resolves the address. The connection that
        // uses it starts only when create calls start().
        mServerPort = PORT;
    }

    public static CHiQClient create(Context context) {
        Log.d("wkd_remote", "CHiQClient create!");
        // The outer check skips the lock once an instance exists, and the inner check stops two
        // racing callers from both constructing. While an instance exists, the context passed to
        // later calls is ignored.
        if (mClient == null) {
            try {
                synchronized (CHiQClient.class) {
                    if (mClient == null) {
                        mClient = new CHiQClient(context);
                        if (mClient != null) {
                            mClient.start();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mClient;
    }

    @Override
    public IRemoteClient getInstance() {
        return mClient;
    }

    /**
     * Heartbeat is off, yet setHeartBeatGap still requests a 30 s gap.
     */
    @Override
    protected boolean isNeedHeartBeat() {
        return false;
    }

    @Override
    protected void setHeartBeatGap() {
        setHeartGap(30 * 1000);
    }

    @Override
    protected void closeInstance() {
        try {
            if (mClient != null) {
                mClient.closeConnect();
                // Clearing the static field lets a later create build and start a new instance.
                mClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void executeIr(Short key) {
        Log.d("wkd_remote","CHiQClient executeControl:"+key);
        // Keys missing from CHiQProtocol's tables give null, and nothing is sent.
        byte[] keyPacket = mProtocol.getIrCmdPag(key);
        if(keyPacket!=null)
            dealData(keyPacket, TYPEIR);
        return;
    }

    @Override
    public void executeMouse(int... inData) {
        // Only logs, and the log shows the array reference rather than its values.
        if (mClient != null)
            System.out.println("CHiQClient executeMouse:" + inData);
    }

    @Override
    public void executeInput(int... inData) {
        //TODO 语音还没搞
    }


    @Override
    public void sendRequestData() {
        //请求什么都不需要
        return;
    }


    @Override
    public void sendHeartBeatData() {
        // 发送心跳包
        if (mClient != null) {
            System.out.println("CHiQClient sendHeartBeatData:");
            // Passes the protocol's shared hreatModule array itself, not a copy.
            dealData(mProtocol.hreatModule, TYPEHEART);
        }
    }

    @Override
    protected int readData() {
        // result stays 0 both when data arrives and on timeout; it becomes -1 only on a
        // non-timeout exception.
        int result = 0;
        try {
            // 清空buff
            System.arraycopy(mZeroBuffer, 0, mReadBuffer, 0,
                    mReadBuffer.length);
            // 返回长度为-1代表读完了。
            int readSize = mReader.read(mReadBuffer);
            System.out.println("CHiQClient readData:" + readSize);
            // read returns -1 when the peer has closed the stream, which stops both loops. Any
            // bytes that do arrive are ignored.
            if (readSize < 0) {
                // TODO 关闭当前连接
                setCanRun(false);
            }
        } catch (SocketTimeoutException timeout) {
            // TODO 服务器没有数据，不断开链接
            System.out.println("CHiQClient readData: time out");
        } catch (Exception e) {
            // Any other read failure stops both loops via setCanRun(false).
            result = -1;
            e.printStackTrace();
            // 应该是网络在read 阻塞时断开
            setCanRun(false);
        }
        return result;
    }
}
