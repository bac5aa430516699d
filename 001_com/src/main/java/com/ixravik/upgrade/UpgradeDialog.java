/*
 * Dialog that tells the user whether a newer build exists and lets them start its download with
 * the D-pad and back keys. In checking mode it shows a waiting panel, runs
 * UpgradeAssist.checkNeedUpdate on a worker thread and gets the result back through
 * mUpgradeHandler. Otherwise it reads the manual-update flag that checkWebTextFile set. One of
 * three panels is then made visible. Key listeners on the buttons and the scroll view dismiss the
 * dialog, record a StatService event per choice, and clear the manual-update flag except on the
 * back button.
 */
package com.ixravik.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdano.multiscreen.tv.R;
import com.obdano.multiscreen.tv.WkdApplication;
import com.tencent.stat.StatService;

public class UpgradeDialog extends Dialog {

	private ScrollView mScrollView;
	private TextView mTxtUpdateInfo;
	private Button mBtnUpdate;
	private Button mBtnCancel;
	private Button mBtnBack;

	private LinearLayout mLinearCheckUpgrade;
	private LinearLayout mLinearUpgrade;
	private LinearLayout mLinearNoUpgrade;

	// 弹出该界面的类型（true:检查更新 false:手动更新）
	private boolean mNeedDown;
	/**
	 * Set only by the two-argument constructor; the update button handler reads a string resource
	 * through it, so that constructor is required.
	 */
	private Context mContext = null;

	public UpgradeDialog(Context context) {
		super(context, R.style.SelfUpdateDialog);
	}

	public UpgradeDialog(Context context, boolean needdown) {
		this(context);
		mContext = context;
		mNeedDown = needdown;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wkd_dialog_upgrade);
		mScrollView = (ScrollView) findViewById(R.id.wkd_update_scrollview);
		mBtnUpdate = (Button) findViewById(R.id.wkd_update_sure);
		mBtnCancel = (Button) findViewById(R.id.wkd_update_cancel);
		mBtnBack = (Button) findViewById(R.id.wkd_update_back);

		mLinearUpgrade = (LinearLayout) findViewById(R.id.linear_tips_upgrade);
		mLinearNoUpgrade = (LinearLayout) findViewById(R.id.linear_no_upgrade);
		mLinearCheckUpgrade = (LinearLayout) findViewById(R.id.linear_check_upgrade);
		mTxtUpdateInfo = (TextView) findViewById(R.id.wkd_txt_update_info);

		mBtnUpdate.setOnKeyListener(mKeyListener);
		mBtnCancel.setOnKeyListener(mKeyListener);
		mScrollView.setOnKeyListener(mKeyListener);
		mBtnBack.setOnKeyListener(mKeyListener);

		showUpgrade();
	}

	/**
	 * In checking mode the network fetch runs on a new thread, and the result comes back as
	 * message 1 with the boolean stored under update, so views are changed only inside the
	 * handler.
	 */
	private void showUpgrade() {
		if (mNeedDown) {
			mLinearCheckUpgrade.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					boolean needupdate = UpgradeAssist
							.getInstance(WkdApplication.sWkdContext)
							.checkNeedUpdate();
					Message msg = new Message();
					msg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putBoolean("update", needupdate);
					msg.setData(bundle);
					mUpgradeHandler.sendMessage(msg);
				}
			}.start();
		} else {
			boolean needupdate = UpgradeAssist.getInstance(
					WkdApplication.sWkdContext).getManuUpdate();
			showUpgarde(needupdate);
		}
	}

	/**
	 * Created in a field initializer with no Looper argument, so it binds to the thread that
	 * constructs the dialog; that thread must be the UI thread because handleMessage changes view
	 * visibility.
	 */
	private Handler mUpgradeHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			boolean needupdate = msg.getData().getBoolean("update");
			switch (msg.what) {
			case 1:
				showUpgarde(needupdate);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * True fills the description, moves focus to the update button and shows the upgrade panel;
	 * false shows the no-update panel. The checking panel is hidden in both cases.
	 */
	private void showUpgarde(boolean bshow) {
		if (bshow) {
			setUpdateInfo();
			mBtnUpdate.requestFocus();
			mLinearCheckUpgrade.setVisibility(View.INVISIBLE);
			mLinearNoUpgrade.setVisibility(View.INVISIBLE);
			mLinearUpgrade.setVisibility(View.VISIBLE);
		} else {
			mLinearCheckUpgrade.setVisibility(View.INVISIBLE);
			mLinearUpgrade.setVisibility(View.INVISIBLE);
			mLinearNoUpgrade.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Routes each key event by view id; returning false leaves the event to default handling as
	 * well.
	 */
	private View.OnKeyListener mKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (v.getId() == R.id.wkd_update_scrollview) {
				onKeyScroll(keyCode);
			} else if (v.getId() == R.id.wkd_update_sure) {
				onKeyBtnSure(keyCode);
			} else if (v.getId() == R.id.wkd_update_cancel) {
				onKeyBtnCancel(keyCode);
			} else if (v.getId() == R.id.wkd_update_back) {
				onKeyBtnBack(keyCode);
			}
			return false;
		}
	};

	/**
	 * Enter or D-pad centre starts the download on a new thread with the last fetched URL, after
	 * its test host name is swapped for the wkd.upgrade.beta.host property. It then dismisses the
	 * dialog and clears the manual flag; back dismisses and is recorded as a cancel.
	 */
	private void onKeyBtnSure(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			new Thread(new Runnable() {
				@Override
				public void run() {
					UpgradeDownLoad.getInstance().downLoad(
							"",
							mContext.getString(R.string.update_dialog_appname)
									+ "##"
									+ UpgradeAssist.getWebUrl().replace(
											"test.vendor.example",
											System.getProperty("wkd.upgrade.beta.host", "172.20.4.230")),
							WkdApplication.sWkdContext);
				}
			}).start();

			if (isShowing()) {
				dismiss();
				UpgradeAssist.getInstance(getContext()).setManuUpdate(false);
			}

			StatService.trackCustomEvent(WkdApplication.sWkdContext,
					"selfupdate", "sure");
			break;
		case KeyEvent.KEYCODE_BACK:

			if (isShowing()) {
				dismiss();
				UpgradeAssist.getInstance(getContext()).setManuUpdate(false);
				StatService.trackCustomEvent(WkdApplication.sWkdContext,
						"selfupdate", "cancel");
			}
			break;
		}
	}

	private void onKeyBtnCancel(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (isShowing()) {
				dismiss();
				UpgradeAssist.getInstance(getContext()).setManuUpdate(false);
				StatService.trackCustomEvent(WkdApplication.sWkdContext,
						"selfupdate", "cancel");
			}
			break;
		case KeyEvent.KEYCODE_BACK:

			if (isShowing()) {
				dismiss();
				UpgradeAssist.getInstance(getContext()).setManuUpdate(false);
				StatService.trackCustomEvent(WkdApplication.sWkdContext,
						"selfupdate", "cancel");
			}
			break;
		}
	}

	/**
	 * Leaves the manual-update flag unchanged, unlike the other handlers, and records back instead
	 * of cancel.
	 */
	private void onKeyBtnBack(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (isShowing()) {
				dismiss();
				StatService.trackCustomEvent(WkdApplication.sWkdContext,
						"selfupdate", "back");
			}
			break;
		case KeyEvent.KEYCODE_BACK:

			if (isShowing()) {
				dismiss();
				StatService.trackCustomEvent(WkdApplication.sWkdContext,
						"selfupdate", "back");
			}
			break;
		}
	}

	/**
	 * Only the back key is handled; the flag is cleared and the event recorded even when the
	 * dialog is already hidden.
	 */
	private void onKeyScroll(int keyCode) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isShowing()) {
				dismiss();
			}
			UpgradeAssist.getInstance(getContext()).setManuUpdate(false);
			StatService.trackCustomEvent(WkdApplication.sWkdContext,
					"selfupdate", "cancel");
			break;
		}
	}

	/**
	 * The description uses @ as a line separator, so a@b is shown on two lines.
	 */
	private void setUpdateInfo() {
		String str = UpgradeAssist.getInstance(getContext()).getUpdateInfo();
		mTxtUpdateInfo.setText(str.replace("@", "\n"));
	}

}
