package com.obdano.crackadb;

import android.util.Log;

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
            case 103: return 19;
            case 108: return 20;
            case 105: return 21;
            case 106: return 22;
            case 28: return 23;
            case 158: return 4;
            case 102: return 3;
            case 139: return 82;
            case 115: return 24;
            case 114: return 25;
            case 116: return 26;
            case 46: return 67;
            default: return key;
        }
    }
}
