/*
 * Sends key and mouse commands built by LetvProtocol, each as a single UDP datagram to port 9900
 * at the address from RemoteNetwork. Unlike HisenseClient, it runs no thread, performs no
 * handshake and reads no replies. Each send opens a new socket, sends once and closes it. create
 * keeps one shared instance, which needs no start call.
 */
package com.obdano.crackudp;

import android.content.Context;
import android.util.Log;

import com.obdano.remoteframework.IRemoteClient;
import com.obdano.tools.RemoteNetwork;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class LetvClient implements IRemoteClient {
    private static final String TAG = "LetvClient";
    private LetvProtocol mProtocol = new LetvProtocol();
    private static volatile LetvClient mLetvClient;
    private final int PORT_IR = 9900;
    private final int PORT_LOCAL = 43981;
    private Context mContext;
    private DatagramSocket mSocket = null;
    private String mIpAddress;

    public LetvClient(Context context) {
        mContext = context;
        setIpAddress(context);
    }

    private void setIpAddress(Context context) {
        try {
            mIpAddress = RemoteNetwork.getInstance().getLocalIpAddr(context).getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to get the local address, including a null result, falls back to
            // loopback, so later sends still have a target.
            mIpAddress = "127.0.0.1";
        }

        Log.d("wkd_remote", "remote mServerIp:" + mIpAddress);
    }

    /**
     * Double-checked locking on the volatile field: only the first call constructs the client, and
     * later calls return it unchanged.
     */
    public static LetvClient create(Context contex){
        Log.d("wkd_remote", "LetvClient creatInstance");
        if (mLetvClient == null) {
            try {
                synchronized (LetvClient.class) {
                    if (mLetvClient == null) {
                        mLetvClient = new LetvClient(contex);
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return mLetvClient;
    }

    protected void closeInstance() {
        try {
            if (mLetvClient != null){
                Log.d("wkd_remote", "LetvClient closeInstance");
                mLetvClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public IRemoteClient getInstance() {
        return mLetvClient;
    }


    @Override
    public void executeIr(Short key) {
        if (mLetvClient != null){
            Log.d("wkd_remote", "LetvClient executeIr:" + key);
            byte[] irPacket = mProtocol.getIrCmdPag(key);
            sendUdpByte(irPacket);
        }
    }

    @Override
    public void executeMouse(int... inData) {
        // inData must hold at least four values; LetvProtocol.letvChangeMouse reads them by index.
        if (mLetvClient != null){
            Log.d("wkd_remote", "SkyworthClient executeMouse:" + inData);
            byte[] mousePacket = mProtocol.getMousePag(inData);
            sendUdpByte(mousePacket);
        }
    }

    @Override
    public void executeInput(int... inData) {
    }

    /**
     * Opens a fresh socket on a system-chosen local port for each datagram and closes it after one
     * send, so no socket is held between key presses.
     */
    private void sendUdpByte(byte[] msg) {
        InetAddress local = null;
        try {
            local = InetAddress.getByName(mIpAddress);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        try {
            mSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        DatagramPacket dPacket = new DatagramPacket(msg, msg.length, local, PORT_IR);
        try {
            mSocket.send(dPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mSocket.close();
    }


}
