/*
 * Keeps one lazily created client that sets up the ADB layer and forwards IR key codes to it as
 * ADB writes. create builds the instance under double-checked locking. executeIr passes each code
 * through fitKeyValue before DevDispatch writes it. closeInstance clears the reference, so the
 * next create constructs a new client and runs AdbInitialize.create again.
 */
package com.obdano.crackadb.client;

import android.content.Context;
import android.util.Log;

import com.obdano.crackadb.AdbInitialize;
import com.obdano.crackadb.DevDispatch;
import com.obdano.remoteframework.IRemoteClient;

public class LetvClient implements IRemoteClient {
    /**
     * Volatile so that the unlocked null check in create sees a fully constructed client.
     */
    private static volatile LetvClient mLetvClient;

    private LetvClient(Context context){  AdbInitialize.create(context);}

    public static LetvClient create(Context context) {
        Log.d("wkd_remote", "LetvClient create!");
        if (mLetvClient == null) {
            try {
                synchronized (LetvClient.class){
                    if(mLetvClient == null){
                        mLetvClient =  new LetvClient(context);
                    }
                }
            } catch (Exception e) {
                // A constructor failure is only printed; the field stays null and create returns
                // null.
                e.printStackTrace();
            }
        }
        return mLetvClient;
    }

    @Override
    public IRemoteClient getInstance() {
        return mLetvClient;
    }

    public void closeInstance() {
        try {
            if (mLetvClient != null ) {
                mLetvClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Device-specific key code remapping
    public Short fitKeyValue(Short keycode){
        // Unboxing the Short makes a null keycode throw NullPointerException. Traced: 14 maps to
        // 46, 8294 to 102, and every other code passes through unchanged.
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
        Log.d("wkd_remote", "LetvClient executeControl:" + msgBody);

        msgBody = fitKeyValue(msgBody);

        DevDispatch.getInstance().writeIRExecEventByAdb(msgBody);
    }
}
