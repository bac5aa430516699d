/*
 * Binds to a remote service by intent action, and when the connection arrives converts the binder
 * with RemoteBeauty.Stub.asInterface, then fetches a Beauty object and an info string from it.
 * isBinded is set only inside that connection callback and cleared by toUnbind or
 * onServiceDisconnected, so tobind skips binding only once a connection has really been made, and
 * toUnbind unbinds only in that state.
 */
package com.calleLia.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class AidlClient {
    private static final String TAG = "AidlClient";
    private Context mAppContext=null;
    private MyServiceConnection connection =null;
    String actionName = "com.dallator.aidl.remote";//服务器Service指定intent过滤器的action名担义
    RemoteBeauty remoteBeauty = null;
    Beauty beauty = null;
    String allInfo = null;
    /**
     * Stays false between tobind and the connection callback, so a second tobind in that window
     * sends another bind request.
     */
    boolean isBinded = false;
    public AidlClient(Context cnt){
        mAppContext=cnt;
        connection =new MyServiceConnection();
    }
    public void toUnbind(){
        Log.d(TAG,"toUnbind");
        if(isBinded) {
            Log.d(TAG, "unbind");
            mAppContext.unbindService(connection);
            isBinded = false;
        }
    }
    public void tobind(){
        Log.d(TAG,"tobind");
        if(!isBinded) {
            Intent intent = new Intent(actionName);
            mAppContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    private class  MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected...");
            // A null result leaves isBinded false, so toUnbind will not unbind this connection.
            remoteBeauty = RemoteBeauty.Stub.asInterface(service);
            if (remoteBeauty == null) {
                Log.i(TAG, "bind service failed!");
            } else {
                try {
                    isBinded=true;
                    beauty = remoteBeauty.getBeauty();
                    allInfo = remoteBeauty.getAllInfo();
                    Log.i(TAG, "onServiceConnected..." + allInfo+"  "+beauty.getName());
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected...");
            isBinded = false;
        }
    }
}
