package com.obdano.crackadb;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.obdano.tools.RemoteNetwork;
import com.tananaev.adblib.AdbBase64;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Connection to this box's own adb daemon (port 5555 at the RemoteNetwork host). The key pair is
 * kept in the app's files; the connection is made on the first command, so a box that asks the user
 * to allow debugging does so then.
 */
public class AdbInitialize {
    private static final int ADB_PORT = 5555;
    private static volatile AdbInitialize mAdbInitialize;
    private static final ScheduledExecutorService sWatchdog = Executors.newSingleThreadScheduledExecutor();
    private Context mContext;
    private AdbConnection mConnection;

    private AdbInitialize(Context context) {
        mContext = context;
    }

    public static AdbInitialize create(Context context) {
        if (mAdbInitialize == null) {
            synchronized (AdbInitialize.class) {
                if (mAdbInitialize == null) {
                    mAdbInitialize = new AdbInitialize(context);
                }
            }
        }
        return mAdbInitialize;
    }

    public static AdbInitialize getInstance() {
        return mAdbInitialize;
    }

    /**
     * Runs one shell command and returns what it printed, or null when the daemon can't be reached.
     */
    public synchronized String shell(String command) {
        try {
            AdbConnection connection = connect();
            // adblib's open() waits with no condition and misses an answer or a dropped connection
            // that comes before it waits: it is broken off after 5 s, so DevDispatch's thread goes on
            final Thread caller = Thread.currentThread();
            ScheduledFuture<?> watchdog = sWatchdog.schedule(new Runnable() {
                @Override
                public void run() {
                    caller.interrupt();
                }
            }, 5, TimeUnit.SECONDS);
            AdbStream stream;
            try {
                stream = connection.open("shell:" + command);
            } finally {
                watchdog.cancel(false);
                Thread.interrupted();
            }
            StringBuilder out = new StringBuilder();
            try {
                while (true) {
                    out.append(new String(stream.read(), "UTF-8"));
                }
            } catch (IOException closed) {
                // the daemon closes the stream when the command ends
            }
            Log.d("wkd_remote", "adb shell " + command + " : " + out);
            return out.toString();
        } catch (Exception e) {
            e.printStackTrace();
            close();
            return null;
        }
    }

    private AdbConnection connect() throws Exception {
        if (mConnection == null) {
            File pub = new File(mContext.getFilesDir(), "adbkey.pub");
            File priv = new File(mContext.getFilesDir(), "adbkey");
            AdbBase64 base64 = new AdbBase64() {
                @Override
                public String encodeToString(byte[] data) {
                    return Base64.encodeToString(data, Base64.NO_WRAP);
                }
            };
            AdbCrypto crypto;
            if (pub.exists() && priv.exists()) {
                crypto = AdbCrypto.loadAdbKeyPair(base64, priv, pub);
            } else {
                crypto = AdbCrypto.generateAdbKeyPair(base64);
                crypto.saveAdbKeyPair(priv, pub);
            }
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(RemoteNetwork.getInstance().getLocalIpAddr(mContext), ADB_PORT), 3000);
            AdbConnection connection = AdbConnection.create(socket, crypto);
            if (!connection.connect(30, TimeUnit.SECONDS, false)) {
                connection.close();
                throw new IOException("adb connect timed out");
            }
            mConnection = connection;
        }
        return mConnection;
    }

    private void close() {
        try {
            if (mConnection != null) {
                mConnection.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        mConnection = null;
    }
}
