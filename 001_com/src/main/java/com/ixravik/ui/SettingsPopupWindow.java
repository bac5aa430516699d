/*
 * Popup menu with two items, input method tips and upgrade. Choosing an item closes the popup and
 * opens the matching dialog. The popup is focusable so D-pad keys reach its items, and the first
 * item takes focus when the view is built.
 */
package com.ixravik.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.obdano.multiscreen.tv.R;
import com.ixravik.upgrade.UpgradeDialog;

public class SettingsPopupWindow extends PopupWindow {
	private Context mContext = null;
	private View mSettingsView;
	private LinearLayout mLinearTips;
	private LinearLayout mLinearUpgrade;
	
	public SettingsPopupWindow(Context context) {
		mContext = context;
		initView();
	}
	
	private void initView() {
		LayoutInflater menuInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSettingsView = menuInflater.inflate(R.layout.wkd_popup_settings, null);
		setContentView(mSettingsView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		// Being focusable lets the popup receive key events, and outside touches dismiss it.
		setFocusable(true);
		
		mLinearTips = (LinearLayout) mSettingsView.findViewById(R.id.linear_setting_tips);
		mLinearUpgrade = (LinearLayout) mSettingsView.findViewById(R.id.linear_setting_update);
		
		mLinearTips.setOnKeyListener(mItemOnKey);
		mLinearUpgrade.setOnKeyListener(mItemOnKey);
		
		mLinearTips.setOnClickListener(mItemClick);
		mLinearUpgrade.setOnClickListener(mItemClick);
		
		// D-pad focus starts on the first item.
		mLinearTips.requestFocus();
	}
	
	View.OnKeyListener mItemOnKey = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Back on key-down dismisses the popup; returning false still lets the event continue
			// to other handlers.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (isShowing()) {
						dismiss();
					}
					break;

				default:
					break;
				}
			}
			
			return false;
		}
	};
	
	View.OnClickListener mItemClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The popup closes before the dialog opens so it does not stay above it.
			if (isShowing()) {
				dismiss();
			}
			
			// The view id picks the dialog; a click on any other view only dismisses the popup.
			if (v.getId() == R.id.linear_setting_tips) {	// 输入法
				Dialog dialog = new InputDialog(mContext);
				dialog.show();
				
			} else if (v.getId() == R.id.linear_setting_update) {	// 升级
				Dialog dialog = new UpgradeDialog(mContext, true);
				dialog.show();
				
			}
			
		}
	}; 
}
