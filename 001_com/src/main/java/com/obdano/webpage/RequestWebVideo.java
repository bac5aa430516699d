/*
 * Each request runs in one AsyncTask, and starting a new one first cancels any running task. The
 * String result reaches the listener on the main thread: non-null goes to requestOneSrcSucceed,
 * null to requestOneSrcFailed. The constructor also creates the WebVideoInfoParser singleton.
 */
package com.obdano.webpage;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tencent.stat.StatService;

import java.util.Properties;

/**
 * 类说明: 此类用来请求网页里视频链接的播放列表信息，结果通过 WebResultListener 回调
 * 
 */

public class RequestWebVideo {
	private static String TAG = "kkzwl";
	private Context mContext;
	private WebResultListener mResultListener;
	private ParseOneSrcTask mParseOneSrcTask;
	
	public RequestWebVideo(Context context, WebResultListener dataListener) {
		mContext = context;
		mResultListener = dataListener;
		// Ensures the shared parser exists; later constructions reuse the first instance.
		WebVideoInfoParser.create(context);
	}
	
	public void setWebListener(WebResultListener dataListener) {
		mResultListener = dataListener;
	}
	
	/**
	 * 获取网页里一个视频链接的播放列表信息
	 * @param srcUrl 单个视频链接
	 */
	public void parseOneSrcInfo(String srcUrl) {
		// Cancelling first means only the newest request can report back.
		cancelOneSrcInfo();
		mParseOneSrcTask = new ParseOneSrcTask();
		mParseOneSrcTask.execute(srcUrl);
	}
	
	public void cancelOneSrcInfo() {
		// Only a RUNNING task is cancelled; a PENDING or FINISHED one is left alone.
		if (mParseOneSrcTask != null 
				&& mParseOneSrcTask.getStatus() == AsyncTask.Status.RUNNING) {
			mParseOneSrcTask.cancel(true);
		}
	}
	
	private class ParseOneSrcTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... url) {
			Log.d(TAG, "ParseOneSrcTask doInBackground !  ");
            return null;
		}
	
		@Override
		protected void onPostExecute(String webSrcInfo) {
			if (webSrcInfo != null) {
				if (mResultListener != null) {
					mResultListener.requestOneSrcSucceed(webSrcInfo);
				}
			}else{
				Log.d(TAG, "ParseOneSrcTask failed !");
				if (mResultListener != null) {
					// The listener receives null here, not a name.
					mResultListener.requestOneSrcFailed(webSrcInfo);
				}
			}
		}
	}
	
	public interface WebResultListener{
		//获取单个视频播放列表失败
		public void requestOneSrcFailed(String srcName);
		
		//获取单个视频播放列表成功信息
		public void requestOneSrcSucceed(String srcName);
		
	}
	
	/**
	 * 用腾讯统计的KV事件方式上报一个键值
	 * @param context
	 * @param event
	 * @param key
	 * @param value 为null时不上报
	 */
	private void tencentKVEvent(Context context, String event, String key, String value) {
		if (value != null) {
			Properties prop = new Properties();
			prop.setProperty(key, value);
			StatService.trackCustomKVEvent(context, event, prop);
		}
	}

}
