package com.ixravik.xgpush;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdano.multiscreen.tv.R;

import org.json.JSONObject;

/**
 * Overlay showing the title of a pushed notice
 * ({"response":{"data":[{"type","url","title"}]}}) until delayDestroy removes it.
 */
public class InformDialog {

	private static InformDialog sInformDialog = null;

	private WindowManager mWManager;
	private View mView;
	private Handler mHandler = new Handler();

	public static InformDialog getInstance(Context context, String data) {
		if (sInformDialog == null) {
			sInformDialog = new InformDialog(context.getApplicationContext());
		}
		sInformDialog.setInform(data);
		return sInformDialog;
	}

	private InformDialog(Context context) {
		mView = LayoutInflater.from(context).inflate(R.layout.wkd_inform_dialog, null);
		mWManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.CENTER;
		try {
			mWManager.addView(mView, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setInform(String data) {
		String title = "";
		try {
			title = new JSONObject(data).getJSONObject("response").getJSONArray("data")
					.getJSONObject(0).getString("title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) mView.findViewById(R.id.inform_title)).setText(title);
	}

	public void delayDestroy(int second) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				destroy();
			}
		}, second * 1000L);
	}

	public void destroy() {
		if (mView != null) {
			try {
				mWManager.removeView(mView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mView = null;
		}
		if (sInformDialog == this) {
			sInformDialog = null;
		}
	}
}
