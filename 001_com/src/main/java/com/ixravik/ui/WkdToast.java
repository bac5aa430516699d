/*
 * Singleton toast with a custom layout in the bottom-right corner that stays up for a chosen time
 * by showing itself again every second on the main looper. show sets the text and starts the
 * repeating runnable. cancel stops it, hides the toast and resets the elapsed counter.
 */
package com.ixravik.ui;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdano.multiscreen.tv.R;

public class WkdToast {

	private Context mContext = null;
	private Toast mToast = null;
	private TextView mTxtToast;

	private Handler mHandler = null;

	private int duration = 0; // 超时时间,取消任务
	private int currDuration = 0; // 当前执行时间 

	private final int DEFAULT = 1000; // 一次toast时间
	private final int DEFAULTSHOWTIME = 2000;

	private static volatile WkdToast sWkdToast = null;

	public static WkdToast getInstance(Context t) {
		if (sWkdToast == null) {
			synchronized (WkdToast.class) {
				if (sWkdToast == null) {
					sWkdToast = new WkdToast(t);
				}
			}
		}
		return sWkdToast;
	}

	private WkdToast(Context t) {
		mContext = t;
		currDuration = DEFAULT;
		// The main looper makes the runnable and the toast run on the UI thread, whichever thread
		// calls show.
		mHandler = new Handler(mContext.getMainLooper());
		initView(t);
	}

	// 用于启动关闭自定义的Toast任务
	private Runnable mToastThread = new Runnable() {
		// Example with show(2000): runs at 0, 1000 and 2000 ms raise currDuration from 1000 to
		// 2000 and then 3000. The third run sees 3000 > 2000 and cancels, removing the run it just
		// reposted. A duration of 0 repeats until cancel is called.
		@Override
		public void run() {
			mToast.show();
			mHandler.postDelayed(mToastThread, DEFAULT);
			if (duration != 0) {
				if (currDuration <= duration) {
					currDuration += DEFAULT;
				} else {
					cancel();
				}
			}
		}
	};

	private void initView(Context t) {
		mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		LayoutInflater inflater = (LayoutInflater) t
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast_wkd, null);
		mTxtToast = (TextView) view.findViewById(R.id.text_toast);

		mToast.setView(view);
		// Offset 5 px in from the right and bottom edges.
		mToast.setGravity(Gravity.RIGHT | Gravity.BOTTOM, 0 + 5, 0 + 5);
	}

	public void show(int time, String txt) {
		mTxtToast.setText(txt);
		duration = time;
		mHandler.post(mToastThread);
	}

	public void show(String txt) {
		show(DEFAULTSHOWTIME, txt);
	}

	/**
	 * Changes only the underlying toast's own length, not the repeat loop that keeps showing it.
	 */
	public void setDuration(int duration) {
		mToast.setDuration(duration);
	}

	public void cancel() {
		mHandler.removeCallbacks(mToastThread);
		mToast.cancel();
		currDuration = DEFAULT;
	}
}
