/*
 * Shows download progress in a small overlay window pinned to the bottom-right of the screen, one
 * instance at a time. The first getInstance call builds the instance, which inflates the layout
 * and attaches it to the window manager straight away; the setters then update the app name, the
 * progress text and the bar. delayDestroy swaps the name for the end-of-download text and removes
 * the window two seconds later. destroy clears the static instance, so the next getInstance
 * attaches a new window.
 */
package com.ixravik.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdano.multiscreen.tv.R;

public class DownloadWindow {
	
	private static String TAG = "InstallWindow";
	
	private Context mContext = null;
	
	private WindowManager mWManager;
	private WindowManager.LayoutParams mParams;
	private View mView;
	private TextView mTxtAppName = null;
	private TextView mTxtCurProgress = null;
	private ProgressBar mProgressBar = null;
	
	/**
	 * Double-checked singleton: volatile makes sure another thread sees a fully built instance.
	 * destroy sets it back to null.
	 */
	private static volatile DownloadWindow sInstallWindow = null;
	
	/**
	 * Bound to the looper of the thread that constructs the instance, so the delayed destroy runs
	 * on that thread.
	 */
	private Handler mHandler = new Handler() {};
	
	public static DownloadWindow getInstance(Context context) {
		if (sInstallWindow == null) {
			synchronized (DownloadWindow.class) {
				if (sInstallWindow == null) {
					sInstallWindow = new DownloadWindow(context);
				}
			}
		}
		return sInstallWindow;
	}
	
	private DownloadWindow(Context context) {
		mContext = context;
		init();
	}	
	
	private void init() {
		initView();
		mWManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		//再通过WindowManage.LayoutParams设置一些弹出框的一些参数:
		mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// The system-alert type with not-focusable and not-touchable flags keeps the overlay from
		// taking key focus or touches, so the screen below stays usable. WRAP_CONTENT with
		// RIGHT|BOTTOM gravity sizes the window to its layout and pins it to the corner.
		mParams.width = LayoutParams.WRAP_CONTENT;
		mParams.height = LayoutParams.WRAP_CONTENT;
		mParams.format = PixelFormat.RGBA_8888; 
        mParams.gravity = Gravity.RIGHT | Gravity.BOTTOM; 

		// If the window cannot be added, the error is only printed; the instance still exists and
		// the setters update a view that is not on screen.
		try {
			mWManager.addView(mView, mParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initView() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.window_download, null);
		mTxtAppName = (TextView) mView.findViewById(R.id.text_appname);
		mTxtAppName.setText("");
		mTxtCurProgress = (TextView) mView.findViewById(R.id.text_curprogress);
		mTxtCurProgress.setText("");
		mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_download);
		// The max is 100, so setProgress expects a percentage from 0 to 100.
		mProgressBar.setMax(100);
	}
	
	public void setAppName(String appName) {
		mTxtAppName.setText(appName);
	}
	
	public void setCurProgressTxt(String txt) {
		mTxtCurProgress.setText(txt);
	}
	
	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
		// Primary and secondary progress get the same value, so both layers move together.
		mProgressBar.setSecondaryProgress(progress);
		mProgressBar.invalidate();
	}
	
	public void delayDestroy() {
		mTxtAppName.setText(mContext.getResources().getString(R.string.download_end));
		
		// Removal runs 2000 ms later on mHandler's thread, so the end text stays visible until
		// then.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				destroy();
			}
		}, 2000);
	}
	
	public void destroy() {
		// A second call, or one after the delayed destroy already ran, finds mView null and skips
		// removeView; a failed removal is printed and ignored.
		if (mWManager != null && mView != null) {
			try {
				mWManager.removeView(mView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mView = null;
		}
		mParams = null;
		mWManager = null;
		// Clearing the static reference lets the next getInstance create and attach a fresh
		// window.
		sInstallWindow = null;
	}
}
