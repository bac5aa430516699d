/*
 * Listens for connectivity changes from construction until unregisterReceiver is called. Each time
 * a change arrives and an active network is available, temporary files are deleted through
 * ButlerDealApkXml. The caller owns the registration and must unregister it.
 */
package com.ixravik.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixravik.apkbutler.ButlerDealApkXml;

public class WkdBroadcastAssist{
    private BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                // The service is looked up from the stored mContext, not the context passed to
                // onReceive.
                connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                mNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.isAvailable()){          
                    Log.d("wkd_info","BroadcastReceiver get network!!");
					ButlerDealApkXml dealApkXml = new ButlerDealApkXml();
					dealApkXml.deleteTmpFiles(context);
                    }
                }
            }
    };

    private ConnectivityManager connectivityManager;
    private NetworkInfo mNetworkInfo;

    private Context mContext;

    /**
     * Registration happens in the constructor, so each new instance adds its own receiver.
     */
    public WkdBroadcastAssist(Context context){
        mContext = context;
        initRegister();
    }
    private void initRegister(){
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, networkFilter);        
    }

    public void unregisterReceiver(){
        // Android throws IllegalArgumentException when a receiver that is not registered is
        // unregistered, so this must be called once per instance.
        if(mContext != null && mReceiver != null){
            mContext.unregisterReceiver(mReceiver);
        }
    }
}
