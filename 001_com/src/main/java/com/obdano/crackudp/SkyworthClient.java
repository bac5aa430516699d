/*
 * Keeps a TV connected over UDP through the CrackUdpClient base class and turns remote-control
 * actions into packets for it. One shared instance is built and started. It sends a JSON connect
 * request to port 1980 and takes the port of any reply it receives as the port for later packets.
 * Key and mouse calls are encoded by SkyworthProtocol and passed to dealData with a type tag only
 * once that port is known. Heartbeats keep re-sending the connect request until then, and
 * heartbeat replies reset the base class's lost-heartbeat count.
 */
package com.obdano.crackudp;

import android.content.Context;
import android.util.Log;

import com.obdano.remoteframework.IRemoteClient;

public class SkyworthClient extends CrackUdpClient implements IRemoteClient
{

    private static final String TAG = "SkyworthClient";
    /**
     * Connect requests always go to this fixed port; every other packet goes to mPortSend.
     */
    private final int PORT_REQUEST = 1980;
    /**
     * Port of the most recent non-empty reply. While it is -1, executeIr and executeMouse send
     * nothing.
     */
    private int mPortSend = -1;

    /**
     * Volatile so that the double-checked locking in create publishes a fully built object.
     * closeInstance sets it back to null.
     */
    private static volatile SkyworthClient mSkyworthClient;

    private Context mContext;

    private SkyworthProtocol mProtocol = new SkyworthProtocol();

    public SkyworthClient(Context context)
    {
        super(context);
        mContext = context;
    }

    /**
     * The unlocked check skips the lock once an instance exists, and the second check inside the
     * lock stops two threads from both constructing one. Only the thread that builds the instance
     * calls start(). Later calls ignore their context. An exception is printed and the field is
     * returned as it stands, which can be null.
     */
    public static SkyworthClient create(Context contex)
    {
        Log.d("wkd_remote", "SkyworthClient creatInstance");
        if(mSkyworthClient == null)
        {
            try
            {
                synchronized (SkyworthClient.class)
                {
                    if(mSkyworthClient == null)
                    {
                        mSkyworthClient = new SkyworthClient(contex);
                        if(mSkyworthClient != null)
                        {
                            mSkyworthClient.start();
                        }
                    }
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return mSkyworthClient;
    }
    @Override
    protected void closeInstance() {
        try
        {
            if(mSkyworthClient != null)
            {
                Log.d("wkd_remote", "SkyworthClient closeInstance");

                mSkyworthClient = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IRemoteClient getInstance()
    {
        return mSkyworthClient;
    }

    @Override
    public void executeIr(Short key)
    {
        if(mSkyworthClient != null && mPortSend!= -1)
        {
            Log.d("wkd_remote", "SkyworthClient executeIr:" + key);
            byte[] irdata = mProtocol.getIrCmdPag(key);
            dealData(TYPEIR, irdata, mPortSend);
        }
    }

    @Override
    public void executeMouse(int... inData)
    {
        if(mSkyworthClient != null && mPortSend!= -1)
        {
            Log.d("wkd_remote", "SkyworthClient executeMouse:" + inData);
            byte[] touchdata = mProtocol.getMousePag(inData);
            dealData(TYPEMOUSE, touchdata, mPortSend);
        }
    }

    @Override
    public void executeInput(int... inData)
    {

    }

    @Override
    protected boolean isNeedHeartBeat() {
        setHeartGap(4 * 1000);
        return true;
    }

    @Override
    protected int readData(String data, int port) {
        Log.d("wkd_remote", "readData   data"  + data +  "    port:" + port);
        if (data.length() > 0) {
            mPortSend = port;
            if(mProtocol.isRequestBack(data))
            {
                // connection accepted, nothing more to do
            }else if(mProtocol.isHeartBack(data))
            {
                clearHeartBeatLoseCount();
            }
        }
        return data.length();
    }

    @Override
    public void sendRequestData()
    {
        if (mSkyworthClient != null)
        {
            byte[] requestData = mProtocol.getRequestPag();
            // Requests go to the fixed request port, never to the learned one.
            dealData(TYPEREQUEST, requestData, PORT_REQUEST);
        }

    }

    @Override
    public void sendHeartBeatData()
    {
        // With no reply port yet, a heartbeat re-sends the connect request; the heartbeat itself,
        // with port -1, is not staged then.
        if (mPortSend == -1)
        {
            sendRequestData();
        }
        if (mSkyworthClient != null)
        {
            byte[] heartdata = mProtocol.getHeartBeatPag();
            dealData(TYPEHEART, heartdata, mPortSend);
        }
    }
}
