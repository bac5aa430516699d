/*
 * Downloads a file given as "name##url" on a thread of its own, reports progress and cancellation
 * by broadcast, then copies the result into the app's files directory and passes its path to
 * ServiceTools.sendInstallAPK. downLoad prepares a Looper on the new thread, _downLoadApk queues
 * the GET request, and Looper.loop runs until the handler's onFinish or onCancel quits it. The
 * flags isLoading, needCancel and isFristLoading and the progress timestamps are fields of one
 * shared instance, so all downloads read and write the same values. onCancel only raises
 * needCancel; the request is cancelled in the next onProgress callback.
 */
package com.dallator.tvbutler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obdano.multiscreen.tv.MainApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class DownLoadAssist {
    /**
     * Created in the static block; getInstance builds it again only if that attempt left it null.
     */
    private static DownLoadAssist gHttpTool = null;
    /**
     * Package names passed to onCancel collect here, always added under setLock.
     */
    private Set<String> cancelDownSet = new HashSet<String>();
    private Object setLock = new Object();

    static{
        try {
            gHttpTool = new DownLoadAssist();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static synchronized DownLoadAssist getInstance() {

        if (gHttpTool == null) {
            try {
                gHttpTool = new DownLoadAssist();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gHttpTool;
    }


    /**
     * Subclass only logs each request it creates and delegates to the library.
     */
    private AsyncHttpClient asyncHttpClient = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            System.out.println("newAsyncHttpRequest");
            return super.newAsyncHttpRequest(client,httpContext,uriRequest,contentType,responseHandler,context);
        }
    };

    /**
     * -1 means no progress has been timed yet; the two values limit progress broadcasts to about
     * one per second.
     */
    private long nowTime = -1;
    private long lastTime = -1;
    private boolean needCancel = false;
    private boolean isLoading = false;
    private boolean isFristLoading = false;

    /**
     * Returns -2 for a null argument, -1 for any exception (a string without "##" makes the index
     * 1 lookup throw), and 1 once the request is queued; downLoad ignores the result.
     */
    private int _downLoadApk(String ip,String mFilePath,Context mContext) {
        if(mFilePath ==null)return -2;

        try {
            String downloadUrl = mFilePath.split("##")[1];
            if (downloadUrl == null) return -3;

            // The file name is the last path segment, so ".../files/app.apk" gives "app.apk"; it
            // is taken before spaces are escaped.
            String[] splts = downloadUrl.split("/");
            String outputFileName = splts[splts.length - 1];
            System.out.println("outputFileName " + outputFileName);
            downloadUrl = downloadUrl.replaceAll(" ", "%20");

            System.out.println("Start " + downloadUrl);

            // The temp file lives in the cache directory, named "tmp_" plus random digits plus the
            // segment; this name later becomes the files-directory name.
            File file = File.createTempFile("tmp_", outputFileName, mContext.getCacheDir());
            System.out.println("File: " + file.getAbsolutePath());
            String appName = mFilePath.split("##")[0];

            // The header array is empty and the entity null; executeSample does not use the
            // entity.
            executeSample(mContext, getAsyncHttpClient(), downloadUrl, getRequestHeaders(), getRequestEntity(), getResponseHandler(mContext, file, appName, ip));


        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }
        return 1;
    }

    public AsyncHttpRequest getHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
        System.out.println("getHttpRequest1");
        return null;
    }

    public AsyncHttpClient getAsyncHttpClient(){
        return asyncHttpClient;
    }

    public Header[] getRequestHeaders() {
        List<Header> lstHeaders = getRequestHeadersList();
        return lstHeaders.toArray(new Header[lstHeaders.size()]);
    }

    /**
     * Returns a new empty list each time, so no custom headers are sent.
     */
    public List<Header> getRequestHeadersList() {
        return new ArrayList<Header>();
    }

    public HttpEntity getRequestEntity() {
        return null;
    }

    /**
     * Built on the download thread after Looper.prepare, so the library posts these callbacks to
     * that thread's looper; quitting that looper ends the thread.
     */
    private ResponseHandlerInterface getResponseHandler(final Context mContext,File file,final String appName,final String ip){
        return new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onStart() {
                System.out.println("onStart ");
                // Marks that the next onProgress call should post the one-time start message.
                isFristLoading = true;
            }

            @Override
            public void onRetry(int retryNo) {
                System.out.println("onRetry ");
            }

            @Override
            public void onFinish() {
                // Ends Looper.loop in downLoad; the library calls this after either success or
                // failure.
                Looper.myLooper().quit();
            }

            @Override
            public void onCancel() {
                Looper.myLooper().quit();
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                // The percentage shows -1 when the server gave no positive total size.
                System.out.println(String.format("Current Progress %d from %d (%2.0f%%)", bytesWritten, totalSize, (totalSize > 0) ? (bytesWritten * 1.0 / totalSize) * 100 : -1));

                isLoading = true;

                // Cancelling here, not in onCancel, means a cancel requested before the first
                // progress callback has no effect, because onCancel only sets needCancel while
                // isLoading is true.
                if(needCancel) {
                    System.out.println("to Cancel  "+needCancel);
                    needCancel = false;

                    // Cancels every request tied to this context, interrupting running ones; the
                    // library then calls onCancel, which quits the looper.
                    asyncHttpClient.cancelRequests(mContext, true);
                    isLoading = false;

                    Intent intent = new Intent();
                    intent.setAction("com.obdano.action.canceldownload");
                    Bundle mBundle = new Bundle();

                    mBundle.putString("ip", ip);
                    mBundle.putString("appname",appName);
                    intent.putExtras(mBundle);
                    mContext.sendBroadcast(intent);
                }

                if(isFristLoading){
                    // Message 1 carries the app name; the cast requires mContext to be the MainApp
                    // instance.
                    Message msg = new Message();
                    msg.what = 1;

                    Bundle b = new Bundle();
                    b.putString("appname", appName);
                    msg.setData(b);

                    ((MainApp) mContext).mToastHandler.sendMessage(msg);

                    isFristLoading = false;
                }

                // The first call only starts the clock; later calls broadcast when at least 1000
                // ms have passed or the download is complete.
                if(nowTime == -1) {
                    nowTime = System.currentTimeMillis();
                    lastTime = nowTime;
                }else{
                    nowTime = System.currentTimeMillis();
                    if(nowTime - lastTime >= 1000 || bytesWritten == totalSize)
                    {
                        DecimalFormat df = new DecimalFormat("#.##");
                        // The broadcast carries a fraction, not a percent: 512000 of 1024000 bytes
                        // gives "0.5", and 2 decimal places at most.
                        String progress=String.valueOf(df.format((float)bytesWritten/(float)totalSize));

                        Intent intent = new Intent();
                        intent.setAction("com.obdano.action.download");
                        Bundle mBundle = new Bundle();

                        Log.d("smartxin", ""+progress);
                        mBundle.putString("proportion", progress);

                        mBundle.putString("ip", ip);
                        mBundle.putString("appname",appName);
                        intent.putExtras(mBundle);
                        mContext.sendBroadcast(intent);

                        lastTime = nowTime;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File tempFile) {
                System.out.println("onFailure ");
                Message msg = new Message();
                // Message 3 is the failure message; it carries no app name.
                msg.what = 3;
                ((MainApp) mContext).mToastHandler.sendMessage(msg);

                isLoading = false;

                // Removes the partial temp file from the cache directory.
                if(tempFile != null)tempFile.delete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File downloadedFile) {
                System.out.println("onSuccess ");

                isLoading = false;

                // The cache copy is always deleted; if copying failed, onFailure is reused with a
                // null file so only the failure message and flag reset happen.
                if(downloadedFile != null) {
                    String fileName = copyFileToFilesDir(downloadedFile, mContext);
                    downloadedFile.delete();
                    if (fileName == null) {
                        onFailure(statusCode, headers, null, (File) null);
                        return;
                    }
                    // getFileStreamPath resolves the encoded name inside the files directory that
                    // openFileOutput wrote to.
                    String path = mContext.getFileStreamPath(fileName).getAbsolutePath();
                    StatService.trackCustomEvent(mContext, "install", appName);
                    ServiceTools.sendInstallAPK(path,mContext);
                }
            }
        };
    }

    /**
     * Sends a GET with the given headers and no parameters; the entity argument is not passed on.
     */
    private RequestHandle executeSample(Context cnt,AsyncHttpClient client, String URL, Header[] headers, HttpEntity entity, ResponseHandlerInterface responseHandler) {
        System.out.println("executeSample1");
        return client.get(cnt, URL,headers,null,responseHandler);
    }

    /**
     * Each call starts a new thread with its own looper, but all threads share this instance's
     * flags.
     */
    public void downLoad(final String ip,final String mFilePath,final Context mAppContext){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                _downLoadApk(ip,mFilePath,mAppContext);
                Looper.loop();
            }
        }).start();
    }

    public void onCancel(final Context mAppContext,final String PacketName)
    {
        System.out.println("onCancel");
        // A cancel while no progress has been seen clears any earlier pending request.
        if(isLoading) needCancel = true;
        else needCancel = false;

        synchronized(setLock) {
            cancelDownSet.add(PacketName);
        }
    }

    /**
     * The name is URL-encoded with the default charset so it contains no path separator, which
     * openFileOutput forbids; a space becomes "+". Returns that encoded name, or null after
     * deleting the partial output when any step fails.
     */
    public String copyFileToFilesDir(File file,Context mContext) {
        String fileName = file.getName();
        fileName = URLEncoder.encode(fileName);
        FileOutputStream fos=null;
        FileInputStream fin=null;
        try {
            // 内部存储空间
            fos = mContext.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
            fin = new FileInputStream(file);
            byte[] bt = new byte[1024];
            int c;
            // Copies in 1024-byte chunks until read reports no more bytes.
            while ((c = fin.read(bt)) > 0) {
                fos.write(bt, 0, c);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mContext.deleteFile(fileName);
            fileName = null;
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
                if (null != fin) {
                    fin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileName;
    }

}
