/*
 * Keeps one lazily created client that sets up the ADB layer and turns incoming IR key codes into
 * ADB writes. create builds the instance under double-checked locking. executeIr remaps a code
 * through fitKeyValue and hands it to DevDispatch. closeInstance only drops the reference, so a
 * later create builds a new client and calls AdbInitialize.create again.
 */
package com.obdano.crackadb.client;

import android.content.Context;
import android.util.Log;

import com.obdano.crackadb.AdbInitialize;
import com.obdano.crackadb.DevDispatch;
import com.obdano.remoteframework.IRemoteClient;

public class HimediaClient implements IRemoteClient {
    /**
     * Volatile so that the unlocked first check in create sees a fully built instance, not a
     * partly constructed one.
     */
    private static volatile HimediaClient mHimediaClient;

    private HimediaClient(Context context){  AdbInitialize.create(context);}

    public static HimediaClient create(Context context) {
        Log.d("wkd_remote", "HimediaClient create!");
        if (mHimediaClient == null) {
            try {
                synchronized (HimediaClient.class){
                    if(mHimediaClient == null){
                        mHimediaClient =  new HimediaClient(context);
                    }
                }
            } catch (Exception e) {
                // If the constructor throws, the exception is only printed; the field stays null
                // and create returns null.
                e.printStackTrace();
            }
        }
        return mHimediaClient;
    }

    @Override
    public IRemoteClient getInstance() {
        return mHimediaClient;
    }

    public void closeInstance() {
        try {
            if (mHimediaClient != null ) {
                mHimediaClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Device-specific key code remapping
    public Short fitKeyValue(Short keycode){
        // Switching on the Short unboxes it, so a null keycode throws NullPointerException here.
        // Traced: 14 becomes 46, 8294 becomes 102, and any other value, e.g. 20, comes back
        // unchanged.
        switch (keycode) {
            case 14:
                keycode = (short) 46;
                break;
            case 8294:
                keycode = (short)102;
        }
        return keycode;
    }

    @Override
    public void executeMouse(int... tpmouse) {
    }

    @Override
    public void executeInput(int... key_info) {
    }

    @Override
    public void executeIr(Short msgBody) {
        Log.d("wkd_remote", "HimediaClient executeControl:" + msgBody);

        msgBody = fitKeyValue(msgBody);

        DevDispatch.getInstance().writeIRExecEventByAdb(msgBody);
    }
}
