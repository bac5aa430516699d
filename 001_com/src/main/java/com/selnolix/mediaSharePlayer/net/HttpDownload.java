package com.selnolix.mediaSharePlayer.net;

import android.util.Log;

import com.selnolix.mediaSharePlayer.common.SimpleThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads into path + ".mstmp" and renames to the final path only when the received byte count
 * equals the reported content length.
 */
public class HttpDownload extends SimpleThread {
	private static final String TAG = "HttpDownload";

	private String mFileURL;
	protected String mFilePath;

	private InputStream mIs;
	private FileOutputStream mOs;
	private byte[] mBuf;
	protected int mTotalLen;
	private boolean mIsAbortDown = false;
	private int mRecvLen = 0;

	protected static final String DOWNFILE_SUFFIX = ".mstmp";

	public void down(String url, String path) {
		mIsAbortDown = false;
		mFileURL = url;
		mFilePath = path;
		super.start();
	}

	public void abortDown() {
		mIsAbortDown = true;
		this.quit();
	}

	// 进度条方法
	protected void onProgress(int progress) {
	}

	// 失败返回
	protected void onError(String err) {
	}

	// 成功下载
	protected void onSuccess() {
	}

	@Override
	protected void initWork() {
		// Each work() call reads at most 1400 bytes.
		mBuf = new byte[1400];
		try {
			URL url = new URL(mFileURL);
			// 获取到的是http协议的连接对象
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设置读取数据的超时时间为10秒
			conn.setReadTimeout(10000);
			// getContentLength() returns -1 when the server sends no length, so success and
			// progress both depend on it.
			mTotalLen = conn.getContentLength();
			// getContentLength()方法取得资源的长度。
			Log.d(TAG, "mTotalLen: " + mTotalLen);
			mIs = conn.getInputStream();
			// The partial file gets the temp suffix so the final path only ever appears once the
			// download is complete.
			mOs = new FileOutputStream(mFilePath + DOWNFILE_SUFFIX);
			if (mOs == null) {
				Log.d(TAG, "mTotalLen: " + mTotalLen);
			}

		} catch (Exception e) {
			// A failed connection leaves mIs null, so the first work() call fails, reports onError
			// and ends the thread.
		}

	}

	@Override
	protected void uninitWork() {
		Log.d(TAG, "uninitWork");
		try {
			if (mIs != null) {
				mIs.close();
			}
		} catch (Exception e) {
		}
		try {
			if (mOs != null) {
				mOs.close();
			}
		} catch (Exception e) {
		}
		mIs = null;
		mOs = null;
		// A length mismatch, including -1 from the server or an abort, or nothing received, leaves
		// the temp file in place and calls neither onSuccess nor onError.
		if (mRecvLen > 0 && mTotalLen == mRecvLen) {
			Log.d(TAG, "mTotalLen == mRecvLen");
			File scrFile = new File(mFilePath + DOWNFILE_SUFFIX);
			scrFile.renameTo(new File(mFilePath));
			Log.d(TAG, "DowLoadOver: " + mFilePath);
			onSuccess();
		}
		mBuf = null;
	}

	@Override
	protected void work() {
		try {
			// A read returning -1 at end of stream stops the thread, which then runs uninitWork.
			int len = mIs.read(mBuf);
			if (len <= 0) {
				Log.d(TAG, "work  quit");
				this.quit();
			} else {
				mOs.write(mBuf, 0, len);
				mRecvLen += len;
				// Progress is a percentage; with a total of 2800, after 1400 bytes this reports
				// 50. The product is taken as a long, so files over 21 MB don't overflow.
				onProgress((int) (100L * mRecvLen / mTotalLen));
			}
		} catch (Exception e) {
			Log.d(TAG, "err: work");
			// Errors caused by abortDown closing the stream are not reported. Either way the
			// download ends here.
			if (!mIsAbortDown) {
				onError(e.toString());
			}
			this.quit();
		}
	}

}
