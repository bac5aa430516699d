/*
 * Downloads one URL on its own thread into the app-private file wkdum3u8 and reports the result to
 * OnlinePlayerActivity's mReceiveHandler. The constructor escapes spaces. run then issues an HTTP
 * GET, treats 4xx and 5xx responses as failure, streams the body into the file, and sends a
 * success message carrying the URL. Protocol and I/O errors send a failure message instead. The
 * context must be an OnlinePlayerActivity, because both notifications cast it.
 */
package com.selnolix.onlineplayer.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.selnolix.onlineplayer.OnlinePlayerActivity;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * DownloadThread - 类说明： 下载 URL
 */
public class DownloadThread extends Thread {

	private Context mContext;
	private String mDownloadUrl;

	// 构造函数
	public DownloadThread(Context context, String url) {
		this.mContext = context;
		// Only literal spaces are escaped here, for example "a b.m3u8" becomes "a%20b.m3u8"; other
		// illegal characters are handled later by normalizeURIBy.
		mDownloadUrl = url.replaceAll(" ", "%20");

		Log.d("youkuzwl", "mDownloadUrl:" + mDownloadUrl);
	}

	public void run() {
		try {
			HttpClient client = new DefaultHttpClient(); // HttpClient对象
			HttpGet get = new HttpGet(); // 建立HttpGet对象
			HttpParams para = client.getParams();
			// 连接建立的等待时间为5秒
			HttpConnectionParams.setConnectionTimeout(para, 5000);
			// 读数据是等待时间为10分钟
			HttpConnectionParams.setSoTimeout(para, 10 * 60 * 1000);

			get.setURI(normalizeURIBy(mDownloadUrl)); // 设置请求地址

			HttpResponse response = client.execute(get);

			int statusCode = response.getStatusLine().getStatusCode();
			String codeStr = String.valueOf(statusCode);
			// Checks the first character of the status text, so any code from 400 to 599 counts as
			// failure, while every other code goes on to read the body.
			if (codeStr.startsWith("4") || codeStr.startsWith("5")) {
				downloadFailed();
				return;
			}

			InputStream is = new BufferedInputStream(response.getEntity()
					.getContent());

			FileOutputStream fos = null;
			byte[] data = new byte[10 * 1024];
			int readLength;
			long downloadLengh = 0;

			// Opened without append mode, so each download replaces the previous contents of the
			// same file.
			fos = mContext.openFileOutput("wkdum3u8",
					Context.MODE_WORLD_READABLE);
			while (true) {
				// read returns -1 at end of stream, and each chunk is at most the 10 KB buffer.
				if ((readLength = is.read(data)) == -1) {
					break;
				}
				fos.write(data, 0, readLength);
				downloadLengh += readLength;
				Log.d("youkuzwl", "downloadLengh:" + downloadLengh);
			}
			fos.flush();
			fos.close();
			is.close();
			// Success is reported only after the file has been flushed and closed.
			downloadSucceed();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			downloadFailed();
		} catch (IOException e) {
			e.printStackTrace();
			downloadFailed();
		}
	}

	/**
	 * 规范化url
	 */
	private URI normalizeURIBy(String url) throws UnsupportedEncodingException {
		// Tries to parse the URL in a loop. Each URISyntaxException gives the index of the
		// offending character, which is replaced by its URL-encoded form before the next try. For
		// example, "a|b" fails at index 1, '|' becomes "%7C", and "a%7Cb" then parses.
		URI ret = null;
		while (ret == null) {
			try {
				ret = new URI(url);
			} catch (URISyntaxException e) {
				int index = e.getIndex();
				String c = String.valueOf(url.charAt(index));
				c = URLEncoder.encode(c);
				url = url.substring(0, index) + c + url.substring(index + 1);
			}
		}
		return ret;
	}

	/**
	 * 通知UI下载成功
	 */
	private void downloadSucceed() {
		Message msg = new Message();
		msg.what = OnlinePlayerActivity.YOUKU_M3U8_DOWNLOAD_SUCCEED;

		Bundle bundle = new Bundle();
		// The URL sent back is the space-escaped form; the normalization happens on a local copy
		// and is not stored.
		bundle.putString("url", mDownloadUrl); // 通过key传递信息
		msg.setData(bundle); // 将key指定的value信息传递给receiveHandler

		((OnlinePlayerActivity) mContext).mReceiveHandler.sendMessage(msg);
	}

	/**
	 * 通知UI下载失败
	 */
	private void downloadFailed() {
		Message msg = new Message();
		// Failure messages carry no data bundle.
		msg.what = OnlinePlayerActivity.YOUKU_M3U8_DOWNLOAD_FAILURE;

		((OnlinePlayerActivity) mContext).mReceiveHandler.sendMessage(msg);
	}

}
