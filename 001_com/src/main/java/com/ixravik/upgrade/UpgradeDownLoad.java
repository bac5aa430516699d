/*
 * Downloads an APK described by a "name##url" string on a new thread with its own Looper, writes
 * the body to a temp file in the cache dir through AsyncHttpClient, copies it into the app's files
 * dir and hands it to WkdApkTools.installApk. Progress and state are reported as Messages to
 * WkdApplication's download handler: what 1 for start, 2 for progress with a percentage, 3 for
 * end, failure or cancel. Downloads go through one shared instance, so the loading, cancel and
 * timing fields are shared by every download started through it. The call order is downLoad, then
 * _downLoadApk issuing the request, then the handler callbacks; onFinish or onCancel quits the
 * Looper so the thread ends.
 */
package com.ixravik.upgrade;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obdano.multiscreen.tv.WkdApplication;
import com.ixravik.utils.WkdApkTools;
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
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class UpgradeDownLoad {

	
	/**
	 * Built in the static block; getInstance only creates another one if that construction failed.
	 */
	private static UpgradeDownLoad gHttpTool = null;   
	/**
	 * Package names passed to onCancel, added while holding setLock.
	 */
	private Set<String> cancelDownSet = new HashSet<String>();
	private Object setLock = new Object();
	/**
	 * The override hands every argument unchanged to the superclass, so requests are built as by a
	 * plain AsyncHttpClient.
	 */
	private AsyncHttpClient asyncHttpClient = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client,
				HttpContext httpContext, HttpUriRequest uriRequest, String contentType,
				ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client,
					httpContext, uriRequest, contentType, responseHandler, context);
		}
	};
	/**
	 * Timestamps used to send progress at most once per second; -1 means no progress callback has
	 * been seen yet.
	 */
	private long nowTime = -1;
	private long lastTime = -1;
	/**
	 * Set by onCancel only while isLoading is true, and consumed by the next onProgress call,
	 * which does the actual cancel.
	 */
	private boolean needCancel = false;
	private boolean isLoading = false;
	/**
	 * Set in onStart so that the first onProgress call sends the start message (what 1) carrying
	 * the app name.
	 */
	private boolean isFristLoading = false;
	
	static {
        try {
        	gHttpTool = new UpgradeDownLoad();        	
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
    
    public static synchronized UpgradeDownLoad getInstance() {
    	if (gHttpTool == null) {
	        try {
	        	gHttpTool = new UpgradeDownLoad();        	
	        } catch (Exception e) {
	           e.printStackTrace();
	        }
    	}
        return gHttpTool;
    }

	/**
	 * 下载Apk文件的核心代码
	 * 该段代码使用第三方开源框架 AsyncHttpClient实现
	 * @param ip
	 * @param filePath			格式为 "名称##下载地址"
	 * @param context
	 * @return  1 已发起下载, -1 异常, -2 路径为空, -3 下载地址为空
	 */
	private int _downLoadApk(String ip, String filePath, Context context){
		String downloadUrl = "";
		String[] filePathParts = null;
		if (filePath == null){
			return -2;
		}
		try {
			//拆分 文件路径, 名称 与 下载地址 中间用## 分隔开。
			filePathParts = filePath.split("##");
			downloadUrl = filePathParts[1];//从网络下载 apk 的地址
			if (downloadUrl == null){
				return -3;
			}
			String[] split = downloadUrl.split("/");//对 apk 的地址进行 拆分
			String outputFileName = split[split.length - 1]; // 下载 的 Apk的名字
			
			Log.d("wkd_upgrade", "outputFileName " + outputFileName);

			//地址中的空格 转义为 %20
			downloadUrl = downloadUrl.replaceAll(" ", "%20");
			
			Log.d("wkd_upgrade", "Start " + downloadUrl);

			//新建 存储 下载 apk 的临时文件
			File file = File.createTempFile("tmp_", outputFileName, context.getCacheDir());
			// createTempFile puts random digits between "tmp_" and the suffix, e.g.
			// "tmp_<digits>b.apk"; that name is later reused in the files dir.
			Log.d("wkd_upgrade", "File: " + file.getAbsolutePath());

			//下载 Apk 的具体操作步骤
			String appName = filePath.split("##")[0];
			// The call returns as soon as the request is queued, so a result of 1 means started,
			// not finished; the outcome arrives through the handler callbacks.
			executeSample(context, getAsyncHttpClient(), downloadUrl, getRequestHeaders(), getRequestEntity(), getResponseHandler(context, file, appName,ip));
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		return 1;
	}

	public AsyncHttpRequest getHttpRequest(DefaultHttpClient client,
			HttpContext httpContext, 
			HttpUriRequest uriRequest, 
			String contentType,
			ResponseHandlerInterface responseHandler, 
			Context context) {

		Log.d("wkd_upgrade", "getHttpRequest1");

		return null;
	}
	/**
	 * 获取 异步 http client
	 * @return 					AsyncHttpClient  
	 */
	public AsyncHttpClient getAsyncHttpClient() {
		return asyncHttpClient;
	}

	/**
	 * 给下载文件请求添加 http头
	 * @return  Header[]
	 */
	public Header[] getRequestHeaders() {
		List<Header> headers = getRequestHeadersList();
		// The list is always empty, so the request carries only the client's default headers.
		return headers.toArray(new Header[headers.size()]);
	}

	public List<Header> getRequestHeadersList() {
		return new ArrayList<Header>();
	}

	/**
	 * 请求下载实体
	 * @return  HttpEntity
	 */
	public HttpEntity getRequestEntity() {
		return null;
	}

	/**
	 * 	Apk 下载的 请求回调
	 * @param context				上下文
	 * @param file					保存下载Apk 的临时文件
	 * @param appName			下载 Apk 的名称, 用于界面消息与统计
	 * @return  ResponseHandlerInterface
	 */
	private ResponseHandlerInterface getResponseHandler(final Context context, File file, final String appName,final String ip) {
		// FileAsyncHttpResponseHandler streams the response body into the given temp file.
		return new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onStart() {
				Log.d("wkd_upgrade", "onStart ");

				isFristLoading = true;

			}
			@Override
			public void onRetry(int retryNo) {
				Log.d("wkd_upgrade", "onRetry ");
			}
			@Override
			public void onFinish() {
				// Quitting the Looper lets Looper.loop() in downLoad return so the download thread
				// ends; onCancel does the same for a cancelled request.
				Looper.myLooper().quit();
			}
			@Override
			public void onCancel() {
				Looper.myLooper().quit();
			}
			@Override
			public void onProgress(int bytesWritten, int totalSize) {

				isLoading = true;

				// cancelRequests cancels every request tied to this context, then a what 3 message
				// tells the UI the download ended.
				if (needCancel) {
					Log.d("wkd_upgrade", "to Cancel  " + needCancel);
					needCancel = false;
					asyncHttpClient.cancelRequests(context, true);
					isLoading = false;
					sendCancelDownload();
					
				} 
				if (isFristLoading) {
					sendHandleMessage(1, -1, appName);
					isFristLoading = false;
				} 
				
				// The first call only records the time. Later calls report when at least 1000 ms
				// have passed or the download is complete, e.g. 512 of 2048 bytes gives "0.25".
				if (nowTime == -1) {
					nowTime = System.currentTimeMillis();
					lastTime = nowTime;
				} else {
					nowTime = System.currentTimeMillis();
					if (nowTime -lastTime >= 1000 || bytesWritten == totalSize) {
						//文件下载进度  四舍五入  保留 2位数
						DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
						String progress = df.format( ( (float ) bytesWritten )/ totalSize);
						sendDownloadProgress(progress, appName);
						lastTime = nowTime;
					}
				}
					
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				Log.d("wkd_upgrade", "onFailure");
				sendDownloadFailure();
				isLoading = false;
				if (file != null){
					file.delete();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				Log.d("wkd_upgrade", "onSuccess ");
				isLoading = false;
				if(file != null){
					// The temp copy is deleted whether or not the copy succeeded; a null name is
					// reported as a failure.
					String fileName = copyFileToFilesDir(file, context);
					file.delete();
					if (fileName == null) {
						sendDownloadFailure();
						return;
					}
					// getFileStreamPath resolves the copied name inside the files dir, which is
					// where installApk's fallback looks.
					String absolutePath = context.getFileStreamPath(fileName).getAbsolutePath();
					
					StatService.trackCustomEvent(context, "install", appName);
					
					WkdApkTools.installApk(absolutePath, context);
					
					sendHandleMessage(3, -1, null);
				}

			}
		};
	}
	
	/**
	 * 具体执行 Apk 下载 的步骤
	 * @param cnt					上下文
	 * @param client				
	 * @param URL					从网络下载 Apk 的地址
	 * @param headers				请求的 header
	 * @param entity				未使用
	 * @param responseHandler		Apk 下载的 请求回调
	 * @return  RequestHandle
	 */
	private RequestHandle executeSample(Context cnt, AsyncHttpClient client, String URL, Header[] headers, HttpEntity entity, ResponseHandlerInterface responseHandler) {
		// The entity argument is ignored and no request params are sent; this is a plain GET.
		return client.get(cnt, URL, headers, null, responseHandler);
	}
	
	public void downLoad(final String ip, final String filePath, final Context appContext) {
		// A new thread per call; Looper.prepare lets the response handler, created on this thread,
		// deliver its callbacks here, and Looper.loop blocks until onFinish or onCancel quits it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				Log.d("wkd_upgrade", "downLoad  " + filePath);
				_downLoadApk(ip,filePath, appContext);
				Looper.loop();
			}
		}).start();
	}
	
	public void onCancel(Context appContext, String packetName) {

		Log.d("wkd_upgrade", "onCancel");
		// No request is cancelled here; the flag makes the next onProgress call cancel it, and
		// outside a download it is cleared.
		if (isLoading) {
			needCancel = true;
		} else {
			needCancel = false;
		}
		
		synchronized(setLock) {
		cancelDownSet.add(packetName);
		}
	}


	/**
	 * 将下载到临时文件的 Apk文件 拷贝 到 Files Dir 下 
	 * @param file					Apk在缓存目录 下的 临时文件
	 * @param context				上下文  
	 * @return				String  存储在 files 下的 文件名, 拷贝失败时为 null
	 */
	public String copyFileToFilesDir(File file, Context context){
		String fileName = file.getName();
		// The one-argument encode uses the platform default charset; a space becomes '+', so
		// "tmp_<digits>a b.apk" is stored as "tmp_<digits>a+b.apk".
		fileName = URLEncoder.encode(fileName);
		FileOutputStream fos = null;
		FileInputStream fin = null;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);

			fin = new FileInputStream(file);
			byte[] temp = new byte[1024];
			int count;
			// read returns -1 at end of file, so the loop stops there.
			while((count = fin.read(temp)) > 0){
				fos.write(temp, 0, count);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partial copy so a failed copy leaves no file and the caller gets null.
			context.deleteFile(fileName);
			fileName = null;
		} finally {
			try{
				if (fos != null){
					fos.close();
				}
				if (fin != null){
					fin.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		return fileName;
	}
	/**
	 * 发送 Apk 下载进度 显示在界面上
	 * @param proportion     apk 下载进度
	 * @param appName        apk name 
	 */
	private void sendDownloadProgress(String proportion, String appName){
		// "0.25" becomes 25 and "1" becomes 100. Zero sends what 1 without a name, 100 or more
		// sends what 3, and anything between sends what 2 only while a download is running.
		int p = (int)(Float.valueOf(proportion).floatValue()*100);
		if(p == 0) {
			sendHandleMessage(1, p, null);
		}
		else if(p >= 100){
			sendHandleMessage(3, p, null);
		}
		else if (isLoading){
			sendHandleMessage(2, p, appName);
		}
	}
	
	/**
	 * 发送下载失败 提示
	 */
	private void sendDownloadFailure(){
	   sendHandleMessage(3, -1, null);
	}
	
	private void sendCancelDownload(){
		sendHandleMessage(3, -1, null);
	}
	
	private void sendHandleMessage(int what, int proportion, String appName){
	    Message msg = new Message();
	    msg.what = what;
	    // -1 means no value, so arg1 stays at its default; a null name means no Bundle is
	    // attached.
	    if(proportion != -1){
	    	msg.arg1 = proportion;
	    }
	    if(appName != null){
	    	Bundle bundle = new Bundle();
	    	bundle.putString("appname", appName);
	    	msg.setData(bundle);
	    }
	    // The application's handler must already exist when a download reports.
	    WkdApplication.sWkdContext.mDownloadHandler.sendMessage(msg);
	}
	
}
