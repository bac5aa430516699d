package com.obdano.crackadb;

import android.util.Log;
import android.view.KeyEvent;

import com.obdano.remoteframework.GeneralField;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Sends keys and package commands to the box's adb daemon through AdbInitialize, one at a time on
 * its own thread.
 */
public class DevDispatch {
    private static volatile DevDispatch mDevDispatch;
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static DevDispatch getInstance() {
        if (mDevDispatch == null) {
            synchronized (DevDispatch.class) {
                if (mDevDispatch == null) {
                    mDevDispatch = new DevDispatch();
                }
            }
        }
        return mDevDispatch;
    }

    /**
     * Presses the key with "input keyevent"; the Linux code (after the clients' own remap, where 46
     * stands for delete) becomes the Android one, other codes go as they are.
     */
    public void writeIRExecEventByAdb(Short key) {
        final int code = androidKey(key);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                shell("input keyevent " + code);
            }
        });
    }

    public boolean installApkByPm(String path) {
        return isSuccess(runAndWait("pm install -r " + path));
    }

    public boolean uninstallByPm(String packageName) {
        return isSuccess(runAndWait("pm uninstall " + packageName));
    }

    private static boolean isSuccess(String output) {
        return output != null && output.contains("Success");
    }

    private String runAndWait(final String command) {
        try {
            Future<String> result = mExecutor.submit(new java.util.concurrent.Callable<String>() {
                @Override
                public String call() {
                    return shell(command);
                }
            });
            return result.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String shell(String command) {
        AdbInitialize adb = AdbInitialize.getInstance();
        if (adb == null) {
            Log.d("wkd_remote", "DevDispatch no adb for: " + command);
            return null;
        }
        return adb.shell(command);
    }

    private static int androidKey(Short key) {
        switch (key) {
            case GeneralField.IR_UP: return KeyEvent.KEYCODE_DPAD_UP;
            case GeneralField.IR_DOWN: return KeyEvent.KEYCODE_DPAD_DOWN;
            case GeneralField.IR_LEFT: return KeyEvent.KEYCODE_DPAD_LEFT;
            case GeneralField.IR_RIGHT: return KeyEvent.KEYCODE_DPAD_RIGHT;
            case GeneralField.IR_OK: return KeyEvent.KEYCODE_DPAD_CENTER;
            case GeneralField.IR_BACK: return KeyEvent.KEYCODE_BACK;
            case GeneralField.IR_HOME_102: return KeyEvent.KEYCODE_HOME;
            case GeneralField.IR_MENU: return KeyEvent.KEYCODE_MENU;
            case GeneralField.IR_VOL_UP: return KeyEvent.KEYCODE_VOLUME_UP;
            case GeneralField.IR_VOL_DOWN: return KeyEvent.KEYCODE_VOLUME_DOWN;
            case GeneralField.IR_POWER: return KeyEvent.KEYCODE_POWER;
            case 46: return KeyEvent.KEYCODE_DEL;
            default: return key;
        }
    }
}
