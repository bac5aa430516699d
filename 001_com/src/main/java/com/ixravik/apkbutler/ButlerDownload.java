/*
 * Downloads an APK described by an AppOperationInfo, installs it, and reports state both to the
 * application's download handler and to the connected mobile. downLoad first rejects some package
 * names, then installs a copy already in the files directory if one exists. Otherwise it starts a
 * worker thread with its own Looper, which issues an asynchronous GET into a cache temp file.
 * onCancel queues Event entries in mCancelDownSet under mSetLock, and each download checks that
 * set in its progress callback. A finished download is copied into the files directory and
 * installed. Before sending, connection ids are remapped through ConnectAssist to the current id
 * for the same IP.
 */
package com.ixravik.apkbutler;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obdano.multiscreen.tv.WkdApplication;
import com.ixravik.data.ConnectAssist;
import com.ixravik.sendpacket.MultipleSendThread;
import com.ixravik.utils.WkdApkTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import obdano.network.protocol.AppOperationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class ButlerDownload {
	private static final String TAG = "ButlerDownload";
	private static ButlerDownload sHttpTool = null;
	/**
	 * Written by onCancel and read in onProgress. The synchronized set alone is not enough,
	 * because onProgress iterates it, so both sides also hold mSetLock.
	 */
	private Set<Event> mCancelDownSet = Collections.synchronizedSet(new HashSet<Event>());
	private Object mSetLock = new Object ();
	/**
	 * One flag shared by every download: each onStart sets it, and the first progress callback
	 * after that clears it once it has sent state 1 with the app name.
	 */
	private boolean mIsFristLoading = false;

	static {
		try {
			sHttpTool = new ButlerDownload();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the instance again only if the static initializer failed and left it null.
	 */
	public static synchronized ButlerDownload getInstance() {
	    if(sHttpTool == null) {
	        try {
	        	sHttpTool = new ButlerDownload();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    return sHttpTool;
	}

	/**
	 * appInfo and its package name must be non-null, since contains is called on the name. The
	 * method returns at once, and the download itself runs on a new thread.
	 */
	public void downLoad(final int connectId, final AppOperationInfo appInfo, final Context appContext) {
        String apkPkgName = appInfo.getApkPkgName();
        //Some apk can not download
        if (apkPkgName.contains("wukongtv") || apkPkgName.contains("com.app.wkinput")) {
            Log.d("wkd_apkbutler", "no wu!");
            sendDownloadFailure(connectId);
            return;
        }

        // An empty result means no matching APK was found.
        String apkPath = getExistsApkPath(appContext, apkPkgName);
        if (!"".equals(apkPath)) {
            // A stored copy is reported to the mobile as 100 percent before it is installed, and
            // no download starts.
            MultipleSendThread.getInstance().sendButlerInfoToMobile(connectId,
                    20493, -1, 100, null);
            WkdApkTools.installApk(apkPath, appContext);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The response handler is created inside downLoadApk on this thread, so its
                    // callbacks are posted to this Looper. onFinish or onCancel quits the loop,
                    // which lets the thread end.
                    Looper.prepare();
                    downLoadApk(connectId, appInfo, appContext);
                    Looper.loop();
                }
            }).start();

        }
    }

	/**
	 * A null package name becomes the "shutdown" marker, which onProgress treats as cancel-all.
	 * The mobile is told about the cancel at once, but the download only stops at its next
	 * progress callback.
	 */
	public void onCancel(Context appContext, int connectId, final AppOperationInfo appInfo) {
        String pagName = appInfo.getApkPkgName();
        Log.d("wkd_apkbutler","onCancel  packetName:" + pagName);
        if (pagName == null) {
            pagName = "shutdown";
        }
        synchronized (mSetLock) {
            mCancelDownSet.add(new Event(pagName, connectId));
            sendCancelDownload(connectId);
        }
    }

    /**
     * Returns -2 for bad arguments, -3 when there is no URL, 1 once the request is started and -1
     * if an exception is thrown. downLoad ignores the result.
     */
    private int downLoadApk(final int connectId, final AppOperationInfo appInfo, final Context context) {
        if(appInfo == null || connectId == -1 || context == null) {
            return -2;
        }

        int ret = -1;
        try {
            String url = appInfo.getApkUrl();
            if(url == null) {
                ret = -3;
            } else {
                String outputFileName = "";
                String urlParts[] = url.split("/");
                outputFileName = urlParts[urlParts.length-1];
                Log.d("wkd_apkbutler","outputFileName "+ outputFileName);
                // Only spaces are escaped, so "my app.apk" becomes "my%20app.apk".
                url = url.replaceAll(" ", "%20");
                Log.d("wkd_apkbutler","Start " + url);
                // createTempFile puts a random number between prefix and suffix, for example
                // "tmp_-8123com.foo.apk". getFilePkgName later reverses this to match cancel
                // events.
                File tempFile = File.createTempFile("tmp_", appInfo.getApkPkgName() + ".apk", context.getCacheDir());
                Log.d("wkd_apkbutler","File: " + tempFile.getAbsolutePath());
                String apkName = appInfo.getApkName();
                // A one-element array lets the handler reach its own RequestHandle, which exists
                // only after get returns. onProgress reads handle[0] when it cancels.
                RequestHandle[] handle = new RequestHandle[1];
                handle[0] = executeSample(context, getAsyncHttpClient(), url, getRequestHeaders(),
                        getRequestEntity(), getResponseHandler(context, tempFile,apkName, connectId, handle));
                ret = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public AsyncHttpRequest getHttpRequest(DefaultHttpClient client, HttpContext httpContext,
            HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {

        return null;
    }

	/**
	 * A single client shared by all downloads, so the shutdown path's cancelRequests reaches every
	 * request made with the same Context.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(
				DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType,
				ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client,
					httpContext, uriRequest, contentType, responseHandler,
					context);
		};
	};
    public AsyncHttpClient getAsyncHttpClient() {
        return asyncHttpClient;
    }

	public Header[] getRequestHeaders() {
		List<Header> listHeaders = getRequestHeadersList();
		return listHeaders.toArray(new Header[listHeaders.size()]);
	}

	public List<Header> getRequestHeadersList() {
		return new ArrayList<Header>();
	}

	public HttpEntity getRequestEntity() {
		return null;
	}

	/**
	 * The entity argument is not used; this sends a plain GET with the given headers and no
	 * request parameters.
	 */
	private RequestHandle executeSample(Context cnt, AsyncHttpClient client,
			String URL, Header[] headers, HttpEntity entity,
			ResponseHandlerInterface responseHandler) {
		return client.get(cnt, URL, headers, null, responseHandler);
	}

    /**
     * Each call returns a handler with its own timing and cancel state. mNowTime and mLastTime
     * limit progress reports to one per second, plus a report when the last byte arrives.
     */
    private ResponseHandlerInterface getResponseHandler(final Context context,
            final File file,final String apkName, final int connectId, final RequestHandle[] handle) {
		return new FileAsyncHttpResponseHandler(file) {
            private long mNowTime = -1;
            private long mLastTime = -1;
            private boolean mNeedCancel = false;
            private boolean mIsLoading = false;

            @Override
			public void onStart() {
                mIsFristLoading = true;
			}

			@Override
			public void onRetry(int retryNo) {
				Log.d("wkd_apkbutler", "onRetry ");
			}

			@Override
			public void onFinish() {
				// Quits the Looper of the thread running the callback, which is the worker started
				// in downLoad.
				Looper.myLooper().quit();
			}

			@Override
			public void onCancel() {
				Looper.myLooper().quit();
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			    mIsLoading = true;
			    synchronized (mSetLock) {
	                String pkgName ;
	                // Each event is checked in order: first by substring match against the package
	                // name taken from the temp file name, then for the shutdown marker. Only the
	                // first event that matches is acted on.
	                if (!mCancelDownSet.isEmpty()) {
	                    pkgName = getFilePkgName(file.getName());
	                    Iterator<Event> itr = mCancelDownSet.iterator();
	                    Event tmp;
	                    while (itr.hasNext()) {
	                        tmp = itr.next();
	                        if (pkgName.contains(tmp.apkName)) {
	                            mCancelDownSet.remove(tmp);
	                            Log.d("wkd_apkbutler","remove pkgName  " + tmp);
	                            mNeedCancel = true;
	                            break;
	                        }
	                        if (tmp.apkName.contains("shutdown")) {
	                            mCancelDownSet.clear();
	                            Log.d("wkd_apkbutler","clear pkgName  " + tmp);
	                            // every download stops, not only this one
	                            asyncHttpClient.cancelRequests(context, true);
	                            mNeedCancel = true;
	                            break;
	                        }
	                    }
	                }
			    }

                // The cancel happens outside the lock. mIsLoading is reset so that no later
                // progress report counts as loading.
                if (mNeedCancel) {
                    mNeedCancel = false;
                    handle[0].cancel(true);
                    mIsLoading = false;
                } else {
                    if (mIsFristLoading) {
                        sendHandleMessage(1, -1, apkName);
                        mIsFristLoading = false;
                    }
                    // The first callback only records the time, so nothing is reported for it.
                    if (mNowTime == -1) {
                        mNowTime = System.currentTimeMillis();
                        mLastTime = mNowTime;
                    } else {
                        mNowTime = System.currentTimeMillis();
                        // For example, 500 of 2000 bytes formats as "0.25". Locale.US makes sure
                        // the decimal point is one that Float.valueOf can parse in
                        // sendDownloadProgress.
                        if (mNowTime - mLastTime >= 1000 || bytesWritten == totalSize) {
                            DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)); //$NON-NLS-1$
                            String proportion = df.format((float) bytesWritten
                                    / (float) totalSize);
                            Log.d("wkd_apkbutler", "getResponseHandler");
                            sendDownloadProgress(connectId, proportion, apkName, mIsLoading);
                            mLastTime = mNowTime;
                        }
                    }
                }
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File responseFile) {
				Log.d("wkd_apkbutler", "onFailure ");
				sendDownloadFailure(connectId);
				mIsLoading = false;
				// Removes the partial temp file, so a failed download leaves nothing for
				// getExistsApkPath to find.
				if (responseFile != null) {
					responseFile.delete();
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
			        File responseFile) {
			    // The temp file is deleted whether or not the copy succeeded. The copy in the
			    // files directory is what getExistsApkPath finds on later requests.
			    mIsLoading = false;
				if (responseFile != null) {
					String fileName = copyFileToFilesDir(responseFile, context);
					responseFile.delete();
					if (fileName == null) {
						sendDownloadFailure(connectId);
						return;
					}
					// Uses the URL-encoded name returned by the copy, not the temp file's name.
					String filePath = context.getFileStreamPath(fileName)
							.getAbsolutePath();
					 WkdApkTools.installApk(filePath, context);
				}

			}
		};
	}

    /**
     * Replaces the ApkConnectInfo stored for this connection's IP with one that holds only the id
     * and the flag. This is the record that getSameMobileId and sendDownloadProgress read later.
     */
    public void setNeedProgress(int connectId, boolean isNeedProgress) {
        ApkConnectInfo info = new ApkConnectInfo();
        info.setConnectId(connectId);
        info.setNeedProgress(isNeedProgress);
        String ip = ConnectAssist.getMapMultiId().get(connectId);
        ConnectAssist.saveMultiIp(ip, info);
    }

	/**
	 * Returns the URL-encoded file name on success. On any exception it deletes the partial file
	 * and returns null. The file is created world-readable.
	 */
	private String copyFileToFilesDir(File srcFile, Context context) {
		String fileName = srcFile.getName();
		fileName = URLEncoder.encode(fileName);
		FileOutputStream fos = null;
		FileInputStream fin = null;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			fin = new FileInputStream(srcFile);
			byte bt[] = new byte[1024];
			int c;
			// read returns -1 at end of file, which ends the 1024-byte copy loop.
			while ((c = fin.read(bt)) > 0) {
				fos.write(bt, 0, c);
			}
		} catch (Exception e) {
			e.printStackTrace();
			context.deleteFile(fileName);
			fileName = null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (fin != null) {
					fin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fileName;
	}

    /**
     * "0.25" becomes 25, which sends state 2 with the app name. 0 sends state 1, and 100 or more
     * sends state 3. The mobile gets percentages from 1 to 99 only when progress is wanted and
     * loading, and always gets the final 100.
     */
    private void sendDownloadProgress(int connectId, String proportion, String appName,
            boolean isLoading) {
        int progress = (int) (Float.valueOf(proportion) * 100);
        if (progress == 0) {
            sendHandleMessage(1, progress,
                    null);
        } else if (progress >= 100) {
            sendHandleMessage(3, progress,
                    null);
        } else if (isLoading) {
            sendHandleMessage(2, progress,
                    appName);
        }
        boolean isNeedProgress;
        String ip = ConnectAssist.getMapMultiId().get(connectId);
        // A connection with no known IP gets progress by default.
        if (TextUtils.isEmpty(ip)) {
            isNeedProgress = true;
        } else {
            ApkConnectInfo info = ConnectAssist.getMapMultiIp().get(ip);
            isNeedProgress = info.isNeedProgress();
        }
        Log.d("wkd_apkbutler", "sendDownloadProgress  proportion:" + proportion
                + "  isNeedProgress:" + isNeedProgress);
        if (isNeedProgress && isLoading && progress > 0 && progress < 100) {
            connectId = getSameMobileId(connectId);
            MultipleSendThread.getInstance().sendButlerInfoToMobile(connectId,
                    20493, -1, progress, null);
        }
         if (progress >= 100) {
             connectId = getSameMobileId(connectId);
             MultipleSendThread.getInstance().sendButlerInfoToMobile(connectId,
             20493, -1, progress, null);
         }

    }

    /**
     * Local state 3 ends the download display, and code 3 is sent to the mobile.
     */
    private void sendDownloadFailure(int connectId) {
        sendHandleMessage(3, -1, null);
        connectId = getSameMobileId(connectId);
        MultipleSendThread.getInstance().sendButlerInfoToMobile(connectId,
                20492,
                3, -1, null);
    }

    /**
     * Same as a failure locally, but the mobile receives code 5.
     */
    private void sendCancelDownload(int connectId) {
        connectId = getSameMobileId(connectId);
        MultipleSendThread.getInstance().sendButlerInfoToMobile(connectId,
                20492,
                5, -1, null);
        Log.d("wkd_apkbutler", "sendCancelDownload");
        sendHandleMessage(3, -1, null);
    }

    /**
     * A progress of -1 leaves arg1 at its default of 0, and the app name goes in the bundle under
     * "appname".
     */
    private void sendHandleMessage(int state, int progress, String appName) {
        Message msg = new Message();
        msg.what = state;
        if (progress != -1) {
            msg.arg1 = progress;
        }
        if (appName != null) {
            Bundle data = new Bundle();
            data.putString("appname", appName);
            msg.setData(data);
        }
        WkdApplication.sWkdContext.mDownloadHandler.sendMessage(msg);
    }

    /**
     * Follows connectId to IP to stored ApkConnectInfo, so a mobile that reconnected under a new
     * id still gets the messages. If the IP has no stored entry, the old id is kept.
     */
    private int getSameMobileId(int oldConnectId) {
        int connectId;
        String oldIp = ConnectAssist.getMapMultiId().get(oldConnectId);
        if (ConnectAssist.getMapMultiIp().containsKey(oldIp)) {
            ApkConnectInfo newInfo = ConnectAssist.getMapMultiIp().get(oldIp);
            connectId = newInfo.getConnectId();
            Log.d("wkd_apkbutler", "getSameMobileId    oldIp:" + oldIp
                    + "   old mConnectId:" + oldConnectId + "  newId:" + connectId);
        } else {
            connectId = oldConnectId;
        }

        return connectId;
    }



    private class Event {
        public String apkName;
        public int connectID ;
        public Event(String name, int id) {
            apkName = name;
            connectID = id;
        }
    }

    /**
     * Trace: "tmp_-8123com.foo.apk" loses "tmp_-", giving "8123com.foo.apk", then ".apk", giving
     * "8123com.foo". The loop below then strips the leading random digits, leaving "com.foo".
     */
    private String getFilePkgName(String fp) {
        String result = "";
        if (fp.contains("tmp_-")) {
            // remove tmp_-
            result = fp.replace("tmp_-", "");
        } else if (fp.contains("tmp_")) {
            // remove tmp_
            result = fp.replace("tmp_", "");
        }
        // final strip ".apk"
        if (fp.contains(".apk")) {
            result = result.replace(".apk", "");
        }
        char ch = result.charAt(0);
        while (ch >= '0' && ch <= '9') {
            result = result.substring(1);
            ch = result.charAt(0);
        }
        return result;
    }

    /**
     * Searches the app files directory, where onSuccess stores copies, for a file whose name
     * contains ".apk" and the package name. The first such file in listing order wins. The scan
     * runs only when the directory has more than one entry, and "" means none was found or listing
     * failed.
     */
    private String getExistsApkPath(Context context, String packName) {
        Log.d("wkd_apkbutler", "apkAlreadyExists  start  " + System.currentTimeMillis());
        String apkPath = "";
        String cachePath = context.getFilesDir().getAbsolutePath() + "/";
        try {
            File file = new File(cachePath);
            File[] files = file.listFiles();
            if (files != null && files.length > 1) {
                for (File f : files) {
                    if (!f.isDirectory() && f.getName().contains(".apk")
                            && f.getName().contains(packName)) {
                        apkPath = cachePath + f.getName();
                        Log.d("wkd_apkbutler", "apkAlreadyExists  apkPath  " + apkPath);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("wkd_apkbutler", "apkAlreadyExists  end  " + System.currentTimeMillis());
        return apkPath;
    }
}
