package com.obdano.crackudp;

import android.content.Context;
import android.util.Log;

import com.obdano.tools.RemoteNetwork;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base for a UDP client that runs as its own thread. Outgoing packets are queued in mWriteBuffer
 * by dealData and sent from run(). Incoming packets are handed to readData on a separate receive
 * thread.
 */
public abstract class CrackUdpClient extends Thread {

    protected abstract void closeInstance();

    protected abstract int readData(String buffer, int port); // This abstract function is used to process the received data.
    protected abstract boolean isNeedHeartBeat(); // This abstract function is used to determine whether a heartbeat is required.
    public abstract void sendRequestData();
    public abstract void sendHeartBeatData();

    private String mIpAddress; // ip address
    private int mPort; // port
    /**
     * Default gap between heartbeats. A subclass may change it from isNeedHeartBeat, which runs
     * inside this constructor before the timer is scheduled.
     */
    private int mHeartGap = 4000; // milliseconds
    private DatagramSocket udpSocket;
    private final int DEFAULT_PORT = 43981;
    private volatile boolean mCanRun = true; // true : readData  false : don't read data, close UdpSocket
    protected volatile int mNeedSendDataLen = 0; // If this is greater than 0, it means that there is data in the mWriteBuffer and needs to be sent.
    protected Object mLockWrite = new Object(); // Guards mWriteBuffer.
    protected byte[] mWriteBuffer = new byte[10240]; // write data buffer
    protected byte[] mZeroBuffer = new byte[10240]; // buffer is full of zeros.
    protected Timer mTimer; // Heartbeat timer.
    protected int mHeartBeatLoseCount = 0; // This is used to record the number of lost heartbeats.
    protected final static int TYPEREQUEST = 0;
    protected final static int TYPEIR = 1;
    protected final static int TYPEHEART = 2;
    protected final static int TYPEMOUSE = 3;
    protected final static int MAXHEARTLOSECOUNT = 10; // When heart beat loss frequency is greater than this value, the connection is considered to be dropped.

    private Context mContext;

    /**
     * buildTimerEvent calls the abstract isNeedHeartBeat while the subclass fields are still
     * uninitialised, so overrides must not rely on them.
     */
    public CrackUdpClient(Context context) {
        mContext = context;
        setIpAddress(context);
        buildTimerEvent();
    }

    /**
     * If the local address cannot be resolved, packets go to loopback instead. All outgoing
     * packets use this host.
     */
    private void setIpAddress(Context context) {
        try {
            mIpAddress = RemoteNetwork.getInstance().getLocalIpAddr(context).getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
            mIpAddress = "127.0.0.1";
        }

        Log.d("wkd_remote", "remote mServerIp:" + mIpAddress);
    }

    @Override
    public void run() {
        boolean firstStart = true;
        ReceiveUdpThread receiveUdpThread = null; // ReceiveThread

        try {
            // The loop checks for staged data every 10 ms. It only leaves once setCanRun(false) has
            // closed the socket, after which it waits for the receiver to finish.
            while (true) {
                if (!isCanRun()) {
                    if (receiveUdpThread != null) {
                        receiveUdpThread.join();
                    }
                    break;
                }

                /**
                 * If mNeedSendDataLen is great than 0, we need to send a message.
                 */
                if (mNeedSendDataLen > 0) {
                    // Sending and resetting the length under the lock keeps dealData from
                    // replacing the buffer in the middle of a send.
                    synchronized (mLockWrite) {
                        sendData(mWriteBuffer, mPort, mNeedSendDataLen);
                        mNeedSendDataLen = 0;
                    }
                }

                /**
                 * Open the socket and start receiving on the first pass.
                 */
                if (firstStart) {
                    // The socket must exist before the receiver starts, because ReceiveUdpThread
                    // reads udpSocket straight away.
                    firstStart = !firstStart;
                    udpSocket = new DatagramSocket(DEFAULT_PORT);
                    receiveUdpThread = new ReceiveUdpThread();
                    receiveUdpThread.start();

                    // Request data after launching receiveUdpThread.
                    sendRequestData();
                }
                sleep(10);

            }

            /**
             * The client should be closed, if isCanRun is false
             */
            closeInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isCanRun() {
        return mCanRun;
    }

    /**
     * Closing the socket makes a blocked receive throw, which lets the receive loop see mCanRun ==
     * false and end.
     */
    protected void setCanRun(boolean mCanRun) {
        this.mCanRun = mCanRun;
        if (!this.mCanRun) {
            stopTimer();
            if (udpSocket != null) {
                udpSocket.close();
            }
        }
    }

    /**
     * ReceiveUdpThread is used to receive data.
     */
    private class ReceiveUdpThread extends Thread{
        private DatagramPacket udpPacket;

        @Override
        public void run() {

            // Create a byte buffer with a length of 1024 to receive.
            byte[] data = new byte[1024];

            // Create receive data packet
            udpPacket = new DatagramPacket(data, data.length);

            while (isCanRun()) {
                try {

                    // Receive a data packet
                    udpSocket.receive(udpPacket);
                    if (udpPacket.getAddress() != null) {
                        // Changes the byte array of data into a string.
                        String codeString = new String(data, 0, udpPacket.getLength());
                        int questPort = udpPacket.getPort();
                        readData(codeString, questPort);
                    }

                } catch (Exception e) {
                    // Every receive error, including the one caused by closing the socket, is
                    // swallowed. The loop condition alone decides when to stop.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * This function is used to send data.
     * type
     * TYPEREQUEST : request data
     * TYPEIR : send IR data
     * TYPEHEART : heart beat data
     * @param type
     * @param data
     * @param port
     */
    protected void dealData(int type, byte[] data, int port){
        try {
            synchronized (mLockWrite) {
                if (data !=null && data.length > 0 && port != -1){
                    //Clear the byte buffer.
                    System.arraycopy(mZeroBuffer, 0, mWriteBuffer, 0, mWriteBuffer.length);
                    Log.d("wkd_remote", "dealData   data.length:" + data.length);
                    if (data.length > mWriteBuffer.length){
                        System.arraycopy(data, 0, mWriteBuffer, 0, mWriteBuffer.length);
                        mNeedSendDataLen = mWriteBuffer.length;
                    }else {
                        System.arraycopy(data, 0, mWriteBuffer, 0, data.length);
                        mNeedSendDataLen = data.length;
                    }
                    mPort = port;
                }
                System.out.println("mNeedSendDataLen:" + mNeedSendDataLen + "  mIpAddress:" + mIpAddress + "  mPort:" + mPort);

                if (type == TYPEHEART){
                    // The count goes up on every heartbeat sent and goes back to 0 on each reply.
                    // The 11th unanswered heartbeat in a row (count 11 > 10) shuts the client
                    // down.
                    mHeartBeatLoseCount++;
                    // mHeartBeatLoseCount is calculated when heartbeat is sent.
                    // In other words, when mHeartBeatLoseCount > MAXHEARTLOSECOUNT, the timer does not send a heartbeat.
                    if (MAXHEARTLOSECOUNT < mHeartBeatLoseCount){
                        System.out.println("MAXHEARTLOSECOUNT < mHeartBeatLoseCount");
                        setCanRun(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Interface for sending data
     * @param data
     * @param port
     * @param length
     */
    private void sendData(byte[] data, int port, int length) {
        //UDP packet is used to create a DatagramPacket object, which encapsulates the packet information.
        InetAddress local = null;
        try {
            // If the lookup fails, local stays null and the send below fails inside its own catch.
            local = InetAddress.getByName(mIpAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        try {
            DatagramPacket dPacket = new DatagramPacket(data, length, local, port);
            udpSocket.send(dPacket);
            Log.d("wkd_remote", "sendData" + "  length:" + length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Timer task that sends a heartbeat packet.
     */
    protected TimerTask mTimerHeartEvent = new TimerTask() {

        @Override
        public void run() {
            try {
                sendHeartBeatData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Start timer
     */
    protected void buildTimerEvent(){
        // The first heartbeat comes 5000 ms after construction, then one every getHeartGap() ms.
        // The mTimer check stops a second schedule.
        if (isNeedHeartBeat() && mTimer == null){
            mTimer = new Timer();
            mTimer.schedule(mTimerHeartEvent, 5000, getHeartGap());
        }
    }

    protected int getHeartGap() {
        return mHeartGap;
    }

    protected void setHeartGap(int mHeartGap) {
        this.mHeartGap = mHeartGap;
    }

    /**
     * Stop the timer
     */
    private void stopTimer(){
        // A cancelled Timer or TimerTask cannot be scheduled again, so once stopped, heartbeats
        // cannot restart in this instance.
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerHeartEvent != null){
            mTimerHeartEvent.cancel();
            mTimerHeartEvent = null;
        }
    }

    /**
     * Set the mHeartBeatLoseCount to 0.
     */
    protected void clearHeartBeatLoseCount(){
        mHeartBeatLoseCount = 0;
    }
}
