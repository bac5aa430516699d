/*
 * Dialog that checks whether the app's own input method is the system default and, if it is not,
 * helps the user switch to it. onCreate and every regain of window focus post message 1. Its
 * handler reads the default input method and shows either the already-selected layout or the
 * switch prompt. Pressing switch first tries a shell command when port 5555 is in use, and on a
 * confirmed result only refreshes the view. Otherwise it works down a chain of settings screens,
 * ending with the system input method picker. Each button press also records a custom statistics
 * event.
 */
package com.ixravik.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdano.multiscreen.tv.R;
import com.obdano.multiscreen.tv.WkdApplication;
import com.obdano.parse.RemoteClient;
import com.ixravik.utils.ExecuteCommand;
import com.ixravik.utils.WkdNetworkUtils;
import com.tencent.stat.StatService;

import java.util.List;

/**
 * 打开输入法提示对话框
 */
public class InputDialog extends Dialog {
	private final String TAG = "wkd_input_dialog"; 

	/**
	 * This component name is compared with the secure setting in isOurInput and is passed to the
	 * shell command.
	 */
	private final String INPUT_NAME = "com.obdano.multiscreen.tv/com.obdano.ime.IMEService";
	private final String SWITCH_INPUT_CMD = "adb shell ime set " + INPUT_NAME;
	private final String SWITCH_SUCCEED_RESULT = "Input method com.obdano.multiscreen.tv/com.obdano.ime.IMEService selected";
	
	private Context mContext = null;
	private Button mBtnSwitch = null;		// 切换按钮
	private Button mBtnCancel = null;		// 取消按钮
	private Button mBtnBack = null;			// 返回按钮
	private LinearLayout mLinearInput = null;	// 输入法提示布局容器
	private LinearLayout mLinearOurInput = null;
	private TextView mTxtInputInfo = null;
	private ScrollView mScrollView = null;
	
	/**
	 * Runs on the thread that created the dialog; message 1 is the only one handled, and it
	 * re-evaluates which layout to show.
	 */
	private Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showInputIntroduce();
				break;

			default:
				break;
			}
		}
	};
	
	public InputDialog(Context context) {
		super(context, R.style.InputDialog);
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkd_dialog_input);
		mScrollView = (ScrollView) findViewById(R.id.wkd_input_scrollview);
		mBtnSwitch = (Button) findViewById(R.id.wkd_input_sure);
		mBtnCancel = (Button) findViewById(R.id.wkd_input_cancel);
		mBtnBack = (Button) findViewById(R.id.wkd_input_back);
		mLinearInput = (LinearLayout) findViewById(R.id.linear_tips_input);
		mLinearOurInput = (LinearLayout) findViewById(R.id.linear_our_input);
		mTxtInputInfo = (TextView) findViewById(R.id.wkd_txt_input_info);
		
		mBtnSwitch.setOnClickListener(mClickListener);		
		mBtnCancel.setOnClickListener(mClickListener);
		mBtnBack.setOnClickListener(mClickListener);
		
		// First check, made right after the views are found.
		mUpdateHandler.sendEmptyMessage(1);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "onWindowFocusChanged:" + hasFocus);
		// Regaining focus happens when the user returns from a settings screen or the picker. The
		// 500 ms delay gives the setting time to change before it is read again.
		if (hasFocus) {	// resume
			mUpdateHandler.sendEmptyMessageDelayed(1, 500);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void showInputIntroduce() {
		// If the default method is ours, the confirmation layout is shown; otherwise the prompt
		// text depends on the remote client's current way.
		if (isOurInput()) {
			mTxtInputInfo.setText(mContext.getString(R.string.input_dialog_new));
			mLinearInput.setVisibility(View.INVISIBLE);
			mLinearOurInput.setVisibility(View.VISIBLE);
		} else {
			// The mode-specific text needs a non-null client whose current way is 4; a null client
			// falls through to the mobile text.
			if (RemoteClient.getInstance() != null && RemoteClient.getInstance().getCurRemoteWay() == 4) {
				Log.d(TAG, "ir no use!!!");
				setInputInfo(mContext.getString(R.string.input_dialog_set));
			} else {
				setInputInfo(mContext.getString(R.string.input_dialog_mobile));
			}
		}
	}
	
	private void setInputInfo(String info) {
		// Keeps the scroll view from taking focus so the switch button receives it for D-pad use.
		mScrollView.setFocusable(false);
		mBtnSwitch.requestFocus();
		mTxtInputInfo.setText(info);
		mLinearOurInput.setVisibility(View.INVISIBLE);
		mLinearInput.setVisibility(View.VISIBLE);
	}
	
	private boolean isOurInput() {
		// The value is null when the setting is unset; equals then returns false and the switch
		// prompt is shown.
		String curInputName = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		Log.d(TAG, "curInputName:" + curInputName);
		return INPUT_NAME.equals(curInputName);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (v.getId() == R.id.wkd_input_sure) {	// 切换输入法
				InputDialog.this.switchInput();
				
				StatService.trackCustomEvent(WkdApplication.sWkdContext, "inputdialog", "sure");
				
			} else if (v.getId() == R.id.wkd_input_cancel) {	// 取消
				// The dialog is dismissed and the event recorded only when it is showing.
				if (InputDialog.this.isShowing()) {
					InputDialog.this.dismiss();
					StatService.trackCustomEvent(WkdApplication.sWkdContext, "inputdialog", "cancel");
				}
			} else if (v.getId() == R.id.wkd_input_back) {	// 返回
				if (InputDialog.this.isShowing()) {
					InputDialog.this.dismiss();
					StatService.trackCustomEvent(WkdApplication.sWkdContext, "inputdialog", "back");
				}
			}
		}

	};
	
	/** 切换输入法 */
	private void switchInput() {
		boolean adbSetSucceed = false;
		// The shell command is attempted only when this check reports port 5555 in use.
		boolean isOpen = WkdNetworkUtils.checkPortIsUsing(mContext, 5555);	// 判断5555端口是否开启
		if (isOpen) {
			// 开启adb，利用adb设置输入法
			List<String> resultList = ExecuteCommand.execute(SWITCH_INPUT_CMD);
			// Only the last output line is checked, lower-cased, for "selected" or "success";
			// empty output counts as failure.
			int resultSize = resultList.size();
			if (resultSize > 0) {
				String result = resultList.get(resultSize - 1).toLowerCase();
				Log.d(TAG, "adb set result:" + result);
				if (result.contains("selected") || result.contains("success")) {	// 设置成功
					adbSetSucceed = true;
				}
			}
		}
		
		// adb设置成功
		if (adbSetSucceed) {
			// Success just refreshes the dialog, so it now shows the selected layout.
			mUpdateHandler.sendEmptyMessage(1);
		} else {
			setInputMethod();
		}
	}
	
	/** 设置输入法 */
	private void setInputMethod() {
		// -1 means nothing has launched yet, and each later step runs only while the result is
		// still -1. Vendor settings screens are picked by substrings of Build.MODEL, or of model
		// plus host in isXiaoMi; a device matching none goes straight to the generic steps.
		int result = -1;
		
		// 先尝试直接跳转到输入法系统设置
		if (isXiaoMi()) {	// 小米
			result = launchSystemSetup("com.xiaomi.mitv.settings", "com.xiaomi.mitv.settings.entry.GeneralActivity");
		} else if (Build.MODEL.toLowerCase().contains("selnolix")) {	// 康佳电视
			result = launchSystemSetup("com.selnolix.systemsetting", null);
		} else if (Build.MODEL.toLowerCase().contains("skyworth")) {	// 创维电视
			result = launchSystemSetup("com.tianci.setting", "com.tianci.setting.activity.GeneralSetting");
		} else if (Build.MODEL.toLowerCase().contains("baofeng")) {	// 暴风电视
			result = launchSystemSetup("com.baofengtv.settings", null);
		}
		
		// 尝试跳转android系统设置
		if (result == -1) {
			// This starts the package's default entry, so the input settings action below runs
			// only when that package has no launch intent or starting it throws.
			result = launchSystemSetup("com.android.settings", null);
		}
		
		// 尝试跳转系统设置“输入法”项
		if (result == -1) {
			result = launchInputSettings();
		}
		
		// 尝试直接打开输入法选择软键盘
		if (result == -1) {
			// Last fallback, and no result is recorded for it.
			InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				inputMethodManager.showInputMethodPicker();
			}
		}
	}
	
	/** 打开系统设置，系统设置 */
	private int launchSystemSetup(String pkgName, String activityName) {
		int result = 0;
		// With no activity name, the package's launch intent is used, and a missing one returns -1
		// without throwing. With a name, an explicit component is started, and any failure, such
		// as an unknown activity, returns -1.
		if (activityName == null) {
			try {
				PackageManager packageManager = mContext.getPackageManager();
				Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
				if (intent != null) {
					// NEW_TASK is required when an activity is started from a non-Activity
					// context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} else {
					result = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
		} else {
			try {
				Intent intent = new Intent();
				intent.setClassName(pkgName, activityName);  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			}
		}
		
		return result;
	}
	
	/**
	 * 打开系统设置，跳到"语言与输入法"的子选项“输入法”
	 */
	private int launchInputSettings() {
		int result = 0;
		try {
			Intent intent = new Intent();  
			intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
			// If nothing resolves the input-method settings action, the general settings action is
			// used instead; -1 comes only from an exception inside the try.
			int size = mContext.getPackageManager()
							   .queryIntentActivities(intent, 0)
							   .size();
			if (size <= 0) {
				intent.setAction(Settings.ACTION_SETTINGS);
			}
			
			mContext.startActivity(intent);
		} catch (Exception exception) {
			exception.printStackTrace();
			result = -1;
		}
		
		return result;
	}
	
	private static boolean isXiaoMi() {
		// Model and host are joined so that a match in either string counts.
		String deviceInfo = Build.MODEL + Build.HOST;
		return (deviceInfo.toLowerCase().contains("mibox_mini")
				|| deviceInfo.toLowerCase().contains("mibox")
				|| deviceInfo.toLowerCase().contains("mitv"));
	}
}
