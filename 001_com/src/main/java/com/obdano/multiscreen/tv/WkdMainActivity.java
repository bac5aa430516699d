package com.obdano.multiscreen.tv;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;

import com.ixravik.ui.SettingsPopupWindow;
import com.ixravik.ui.SlideShowViewpage;

/**
 * Launcher screen: the guide carousel; MENU opens the settings popup.
 */
public class WkdMainActivity extends Activity {
	private SlideShowViewpage mSlideShow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkd_activity_main);
		mSlideShow = new SlideShowViewpage(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			new SettingsPopupWindow(this).showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		mSlideShow.removeHandleMsg();
		super.onDestroy();
	}
}
