/*
 * Runs a TCP client on its own thread, with sending and receiving on separate threads. The
 * constructor resolves the address into the static mServerIp. run() connects to
 * mServerIp:mServerPort and then loops, sending whatever dealData staged in mWriteBuffer under
 * mLockWrite. On its first pass the loop starts ReceiveDataThread, which calls the subclass's
 * readData every 200 ms, and then calls sendRequestData. The mCanRun flag stops both loops; it is
 * cleared by a failed send, a failed connection check or a subclass, after which run joins the
 * reader and calls closeInstance. mServerPort is never assigned here, so it has to be set before
 * start().
 */
package com.obdano.cracktcp;

import android.content.Context;
import android.util.Log;

import com.obdano.tools.RemoteNetwork;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 基础封装
 * 发送与接收分别在两个线程中处理
 */
public abstract class BSecondTcp extends Thread {
    private static final String TAG = "SecondTcpConnect";
    //链接信息
    //链接
    protected Socket mSocket;
    //写
    protected DataOutputStream mWriter;
    //读
    protected DataInputStream mReader;
    //IP
    protected static String mServerIp;
    //监听端口
    protected static int mServerPort;
    //链接超时时间：单位毫秒
    protected final int SOTIMEOUT = 10 * 1000;
    /**
     * Raw socket streams kept next to the Data wrappers; closeConnect closes only the wrappers and
     * the socket.
     */
    protected InputStream mIputStream;
    protected OutputStream mOutputStream;

    //单次发送buff 最多不能超过10k
    protected byte[] mWriteBuffer = new byte[10 * 1024];
    //清0的移动源
    protected byte[] mZeroBuffer = new byte[10 * 1024];
    // 需要发送数据的长度
    protected int mNeedSendDataLen = 0;
    //写缓冲锁
    protected Object mLockWrite = new Object();
    //检查网络状态前的计数
    protected int mNetStateCheckCount = 300;
    //线程是否能运行
    private boolean mCanRun = true;
    //网络是否连接成功
    protected boolean mNetConnected = true;

    /**
     * Only resolves the address. mServerIp is static, so every instance of every subclass connects
     * to the address resolved by the most recently built one.
     */
    public BSecondTcp(Context context) {
        setIpAddress(context);
    }

    /**
     * IP地址
     *
     * @param context
     */
    private void setIpAddress(Context context) {
        try {
            // Any failure lands in the catch and falls back to loopback 127.0.0.1. That includes
            // getLocalIpAddr returning null, since calling getHostAddress on null throws.
            mServerIp = RemoteNetwork.getInstance().getLocalIpAddr(context).getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
            mServerIp = "127.0.0.1";
        }
        Log.d("wkd_remote", "remote mServerIp:" + mServerIp);
    }

    /**
     * 开始将进行一系列准备工作
     * 创建链接，接收数据
     *
     * @see Thread#run()
     */
    @Override
    public void run() {
        // isFirst makes the receiver thread and sendRequestData happen exactly once, and only
        // after a successful connect.
        ReceiveDataThread receiveDataThread = null;
        boolean isFirst = true;
        try {
            // A failed connect clears mCanRun, so the loop is skipped, no receiver starts and run
            // goes straight to closeInstance.
            boolean result = createConnect();
            setCanRun(result);
            while (isCanRun()) {
                if (mNetConnected) {
                    // The length is first read without the lock. Sending and resetting happen
                    // inside mLockWrite so dealData cannot rewrite the buffer mid-send. If
                    // sendData fails it clears mCanRun, so the reset to 0 ends with the loop.
                    if (mNeedSendDataLen > 0) {
                        System.out.println("----------mNeedSendDataLen:" + mNeedSendDataLen);
                        synchronized (mLockWrite) {
                            sendData(mWriteBuffer, 0, mNeedSendDataLen);
                            mNeedSendDataLen = 0;
                        }
                    } else {
                        // Post-decrement countdown from 300: values 300 down to 1 each sleep 10
                        // ms, about 3 s in total. Once the value reaches 0, every later idle pass
                        // calls isConnect instead of sleeping, because nothing here resets the
                        // count.
                        if (mNetStateCheckCount-- <= 0) {
                            mNetConnected = isConnect();

                        } else {
                            sleep(10);
                        }
                    }

                    // Runs on the first pass whichever branch was taken above, so the first staged
                    // packet or idle step comes before the receiver starts.
                    if (isFirst) {
                        isFirst = false;
                        receiveDataThread = new ReceiveDataThread();
                        receiveDataThread.start();
                        sendRequestData();
                    }

                } else {
                    sleep(10);
                }

            }
            // Waits until ReceiveDataThread sees mCanRun false, so closeInstance never closes
            // streams the reader is still looping on.
            if (receiveDataThread != null) {
                receiveDataThread.join();
            }
            closeInstance();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 创建链接
     *
     * @return 是否成功
     */
    protected boolean createConnect() {
        boolean ret = false;
        try {
            // Drops any earlier socket first, so calling this again replaces the connection
            // instead of leaking it.
            closeConnect();
            InetAddress serverAddr = InetAddress.getByName(mServerIp);
            mSocket = new Socket();
            SocketAddress mySockAddr = new InetSocketAddress(serverAddr,
                    mServerPort);
            // getByName resolves the address first; connect then gives up after SOTIMEOUT (10 s)
            // and the method returns false.
            mSocket.connect(mySockAddr, SOTIMEOUT);
            mIputStream = mSocket.getInputStream();
            mOutputStream = mSocket.getOutputStream();
            mWriter = null;
            mWriter = new DataOutputStream(mOutputStream);
            mReader = null;
            mReader = new DataInputStream(mIputStream);
            // NoDelay sends the small packets at once instead of letting them be coalesced.
            mSocket.setTcpNoDelay(true);
            mSocket.setKeepAlive(true); // 保持
            // 设置socket读取阻塞超时时间
            mSocket.setSoTimeout(SOTIMEOUT);
            mSocket.setReceiveBufferSize(32 * 1024);
            mSocket.setSendBufferSize(32 * 1024);
            ret = true;

        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 断开链接
     */
    protected int closeConnect() {
        // Returns 0 when an open socket was closed, 1 when there was nothing open, and -1 on any
        // failure. Flushing first pushes out buffered bytes before the close.
        int ret = -1;
        try {
            if (mSocket != null && !mSocket.isClosed()) {
                mWriter.flush();
                mReader.close();
                mWriter.close();
                mSocket.close();
                // mSocket is cleared only on full success; if a close throws, the field keeps the
                // old socket.
                mSocket = null;
                ret = 0;
            } else {
                ret = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    /**
     * 检查链接是否仍然连通，不连通时停止线程
     *
     * @return 是否连通
     */
    protected boolean isConnect() {
        boolean result = false;
        try {
            // A null mSocket throws here and falls to the false path. Any false result also clears
            // mCanRun, which ends both loops.
            result = mSocket.isConnected();
            if (result) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setCanRun(false);
        return result;
    }

    /**
     * 处理数据
     */
    protected void dealData(byte[] data) {
        try {
            synchronized (mLockWrite) {
                // Zeroes all 10 KB, then copies data in. Input longer than 10240 bytes is
                // truncated; for example, a 12000-byte array stages 10240 bytes. Null or empty
                // data only zeroes the buffer and leaves mNeedSendDataLen as it was. There is one
                // slot, so a second call before the sender loop picks up the first replaces it.
                System.arraycopy(mZeroBuffer, 0, mWriteBuffer, 0,
                        mWriteBuffer.length);
                if (data != null && data.length > 0) {
                    if (data.length > mWriteBuffer.length) {
                        System.arraycopy(data, 0, mWriteBuffer, 0,
                                mWriteBuffer.length);
                        mNeedSendDataLen = mWriteBuffer.length;
                    } else {
                        System.arraycopy(data, 0, mWriteBuffer, 0, data.length);
                        mNeedSendDataLen = data.length;
                    }
                }
                System.out.println("mNeedSendDataLen:" + mNeedSendDataLen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the instance, not on mLockWrite. A write or flush failure clears mCanRun,
     * which shuts down both threads.
     */
    protected synchronized boolean sendData(byte[] sendBuffer, int pagStart,
                                            int size) {
        boolean ret = true;
        try {
            mWriter.write(sendBuffer, pagStart, size);
            mWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
            setCanRun(false);
        }
        return ret;
    }

    /**
     * 获取线程当前可用状态
     *
     * @return 线程状态
     */
    protected boolean isCanRun() {
        return mCanRun;
    }

    /**
     * 设置线程当前可用状态
     */
    protected void setCanRun(boolean canRun) {
        mCanRun = canRun;
    }

    /**
     * 关闭实例
     */
    protected abstract void closeInstance();

    /**
     * 读取数据
     */
    protected abstract int readData();

    /**
     * 发送请求数据最开始调用
     */
    protected abstract void sendRequestData();

    /**
     * 接收返回数据的线程
     */
    protected class ReceiveDataThread extends Thread {

        /**
         * Loops while mCanRun holds. It skips readData while mNetConnected is false, logs
         * exceptions and keeps going, and pauses 200 ms after every pass.
         */
        @Override
        public void run() {
            while (isCanRun()) {
                try {
                    if (mNetConnected) {
                        readData();
                    }
                    sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
