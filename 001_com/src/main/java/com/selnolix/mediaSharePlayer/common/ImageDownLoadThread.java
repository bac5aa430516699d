/*
 * Downloads one image through the inherited HTTP download flow into a cache directory and reports
 * each stage to the given Handler. Before the transfer, initWork trims the directory to 50 files,
 * then reuses a complete cached copy, frees disk space by deleting the oldest files, or gives up;
 * progress, failure and success become Handler messages.
 */
package com.selnolix.mediaSharePlayer.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selnolix.mediaSharePlayer.ImagePlayerActivity.HandlerMsg;
import com.selnolix.mediaSharePlayer.net.HttpDownload;

import java.io.File;

public class ImageDownLoadThread extends HttpDownload{
	private final String TAG = "ImageDownLoadThread";
	private final int MAX_CACHE_FILE_NUM = 50;
	private Handler mHandler = null;
	private String mSavePath = null;
	public ImageDownLoadThread(String savePath,Handler handler){
		mHandler = handler;
		mSavePath = savePath;
	}
	
	@SuppressLint("NewApi")
  private boolean checkUseableSize(long totalLen) {
	  boolean ret = false;
      File cacheDir = new File(mSavePath);
      // Space must cover the file and still leave 104857600 bytes (100 MiB) free, so a 5 MB image
      // with 80 MB usable still deletes files. Returns false once no file can be removed.
      File files[] = cacheDir.listFiles();
      // 空间不足时删除最旧的缓存文件
      while (cacheDir.getUsableSpace() < totalLen
              || cacheDir.getUsableSpace() < 100 * 1024 * 1024) {
          File f = compareModifyTime(files);
          // The directory is listed again after each delete, so the next round picks the oldest
          // of the files that are left.
          if (f == null || !f.delete() || files.length <= 0) {
              return ret;
          }
          files = cacheDir.listFiles();
      }
      ret = true;
      return ret;
  }
	
	private void cleanCache(){
		 File cacheDir = new File(mSavePath);
         File[] files = cacheDir.listFiles();
		while(files.length > MAX_CACHE_FILE_NUM){
            File f = compareModifyTime(files);
            f.delete();
            files = cacheDir.listFiles();
        }
	}
	
	private File compareModifyTime(File[] files) {
        File oldfile = null;
        // Fewer than two files yields null, so the last remaining cache file is never chosen; ties
        // keep the earliest array entry.
        if (files.length > 1) {
            oldfile = files[0];
            for (int i = 0; i < files.length; i++) {
                if (oldfile.lastModified() > files[i].lastModified()) {
                    oldfile = files[i];
                }
            }
            Log.d(TAG, "deleteFile: " + oldfile.getName());
        }else{
         oldfile = null;
        }
        return oldfile;
    }
	
	private void sendMessage(HandlerMsg msg){
		Message message = new Message();
		// The message code is the enum ordinal, so the receiving Handler must map codes back by
		// ordinal; reordering HandlerMsg changes them.
		message.what = msg.ordinal();
		mHandler.sendMessage(message);
	}
	private void sendMessage(HandlerMsg msg,int arg1){
		Message message = new Message();
		message.what = msg.ordinal();
		message.arg1 = arg1;
		mHandler.sendMessage(message);
	}
	private void sendMessage(HandlerMsg msg,String filepath){
		Message message = new Message();
		message.what = msg.ordinal();
		Bundle bundle = new Bundle();
		bundle.putString("ImagePath", filepath);
		message.setData(bundle);
		mHandler.sendMessage(message);
	}
	@Override
	protected void initWork() {	
		// Cache trimming runs before the inherited setup; the checks after it read mFilePath and
		// mTotalLen.
		cleanCache();
		super.initWork();
		Log.d(TAG, "GetHttpHead time: " + System.currentTimeMillis());
		File imageCache = new File(mFilePath);
		// A cached file at least as long as the reported length counts as complete: its path is
		// reported, the transfer aborted, and the partial file with DOWNFILE_SUFFIX removed.
		if (imageCache.exists()
				&& imageCache.length() >= mTotalLen) {
			sendMessage(HandlerMsg.HMSG_DOWN_SUC,mFilePath);
			abortDown();
			new File(mFilePath+DOWNFILE_SUFFIX).delete();
		} else if (!checkUseableSize(mTotalLen)) {
			Log.d(TAG, "UseableSize no enough");
			sendMessage(HandlerMsg.DISK_INSUFFICIENT);
			abortDown();
			new File(mFilePath+DOWNFILE_SUFFIX).delete();
		} else {
			Log.d(TAG, "http FILE mTotalLen: " + mTotalLen);
			// A length of zero or less is reported as a load failure and ends with quit().
			if (mTotalLen > 0) {
				sendMessage(HandlerMsg.SHOW_PROGRESS_BAR);
			} else {
				sendMessage(HandlerMsg.HMSG_LOAD_FAIL);
				quit();
			}
		}
	}

	@Override
	protected void onProgress(int progress) {
		super.onProgress(progress);
		// Only values 1 to 100 are forwarded; 0 and anything outside that range send nothing.
		if(progress > 0 && progress<=100){
			sendMessage(HandlerMsg.HMSG_DOWN_PROGRESS,progress);
		}		
	}

	@Override
	protected void onError(String error) {
		super.onError(error);
		sendMessage(HandlerMsg.HMSG_LOAD_FAIL);
		quit();
	}

	@Override
	protected void onSuccess() {
		Log.d(TAG, "onSuccess");
		sendMessage(HandlerMsg.HMSG_DOWN_SUC,mFilePath);
		super.onSuccess();
	}
	
}
