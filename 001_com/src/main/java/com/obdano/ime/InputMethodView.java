/*
 * Builds and drives the on-screen input-method window. The window is a bottom-docked,
 * non-focusable dialog that holds a candidate bar, a swappable key area (T9 pinyin, full pinyin,
 * English or number) and a row of function keys. Hardware keys arrive through sendKey and
 * sendMultKey; they move a selection highlight kept in mCurFocus, click the focused key, pick a
 * visible candidate by digit, or become calls on InputListener, and touch and hover reach the same
 * click and focus paths. The listener answers through update, which rebuilds the candidate bar
 * from its results. While the all-candidate or symbol popup is showing it takes the arrows and
 * Enter, and it switches keyed input off and back on through onShow and onClose.
 */
package com.obdano.ime;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnHoverListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdano.ime.method.MethodSymbol;
import com.obdano.ime.util.IMEConstants;
import com.obdano.ime.util.IMETools;
import com.obdano.multiscreen.tv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnShowListener so the popups it creates can report being shown and closed, and
 * OnLongClickListener for the delete key.
 */
public class InputMethodView implements OnLongClickListener, OnShowListener {

	private static final String TAG = "wkd_ime_inputview";

	private View mMainView;
	/** 标点按键弹出V */
	private MethodSymbol mSymbolView;

	/**
	 * True while the candidate bar holds the punctuation row built by updateSymbolCandidate
	 * instead of listener results; Back, Menu, the all button and the change and number keys
	 * branch on it.
	 */
	private boolean mIsSymbol = false;

	private Context mContext;
	/** 输入法服务 */
	private InputListener mListener;
	/** 待候选词 */
	private AllCandidateView mCandidateView;

	/** 输入法窗体 */
	private Dialog mInputDialog;
	/** 软键盘 */
	private View mSoftKeyboard;
	/** 输入区域 */
	private LinearLayout mSoftInputboard;
	/** 候选词 */
	private RelativeLayout mCandidates;
	/**
	 * Bound to the constructing thread's looper; it defers candidate updates, pressed-state resets
	 * and selection changes to a later pass of that thread's message loop.
	 */
	private Handler mHandler = new Handler();
	/** 英文按键 */
	private ImageButton mShift;

	/**
	 * Keeps the keyboard style between instances: the constructor reads it, and changeToEnglish
	 * and changeToPinyin write it.
	 */
	private SharedSetting mSharedSetting = null;

	/**
	 * Method codes. The same values go to the listener's onViewChangeMethod and into mMethodType,
	 * while mMethod is only compared with them modulo three (see mMethod).
	 */
	private final int PINYING = 0, ENGLISH = 1, NUMBER = 2;

	/**
	 * One of the SOFTKEYBOARD_TYPE values. Apart from the value read from settings, only T9 and
	 * ALL are ever assigned here, and this is what gets saved as the preferred style.
	 */
	private int mCurrentSKBType = SOFTKEYBOARD_TYPE_ALL;

	/**
	 * Chooses between the T9 and the full pinyin layout each time changeToPinyin runs, and which
	 * of the two style buttons is highlighted.
	 */
	private boolean mIsT9Pinyin = false;

	/**
	 * Holds 1 after a pinyin layout is chosen and 2 after English; the number layout leaves it
	 * alone. So in the `mMethod % 3` switches the ENGLISH label matches pinyin mode and the NUMBER
	 * label matches English mode, and changeMethod relies on these values to toggle.
	 */
	private int mMethod = ENGLISH;

	private WindowManager mWindowManager = null;

	private LinearLayout mStyleLayout = null;

	/** 手势语音模式 */
	private TextView mTextView;
	/**
	 * The two style buttons that pick the T9 or the full pinyin layout; they are visible only with
	 * a pinyin layout.
	 */
	private Button mStyleT9, mStyleAll;

	/**
	 * Text colours that double as state markers: doChangeButton compares a button's current text
	 * colour with the requested one and maps each value to a background.
	 */
	private final int STATE_FOCUS = -1, STATE_SELECT = 0xff22b4ff,
			STATE_NOTHING = 0xffeeeeee;

	/**
	 * Last results passed to update; doSpace and the Menu key read its count, and the full
	 * candidate popup is filled from it.
	 */
	private MethodListener.ResultsListener mResults;
	/** 大小写状态 变量 */
	private int mShiftStatus = 0;
	/** Symbol键 */
	private ImageButton mJuhao;
	/** 切换中英文 */
	private Button mChange;
	/** 返回 */
	private Button mNumber, mAction;
	/** 删除 */
	private ImageButton mDeleteButton;
	/** 当前焦点 */
	private View mCurFocus;
	/**
	 * Cleared by onShow and set again by onClose, so while a popup is up most key and click paths
	 * close the popups or do nothing instead of typing.
	 */
	private boolean mIsKeyInput = true; // 是否为键盘输入

	private Point mDeletePoint = new Point(0, 0); // 删除键宽 高
	private Point mT9Point = new Point(0, 0); // T9软键宽 高
	private Point mEnterPoint = new Point(0, 0); // 返回键宽 高
	/**
	 * The same Point object is edited in place by softInputboardChangeTo (y is set to x), so its
	 * second value only lasts until the first layout switch.
	 */
	private Point mDeletePadding = new Point(0, 0); // 删除键边距

	/**
	 * Keyboard layout codes. T9 and ALL are also the values saved in settings; the others only
	 * select a layout in softInputboardChangeTo.
	 */
	private static final int SOFTKEYBOARD_TYPE_T9 = 1001;
	private static final int SOFTKEYBOARD_TYPE_ALL = 1002;
	private static final int SOFTKEYBOARD_TYPE_T9_NUMBER = 1006;
	private static final int SOFTKEYBOARD_TYPE_T9_SYMBOL = 1007;
	private static final int SOFTKEYBOARD_TYPE_ALL_PINYIN = 1008;
	private static final int SOFTKEYBOARD_TYPE_ALL_ENGLISH = 1009;

	/**
	 * Id of the trailing all button in the candidate bar. It starts at a fixed value and is
	 * replaced on each bar rebuild by the id right after the last placed candidate.
	 */
	private int allButtonID = 0x7f09ffff;
	/**
	 * Id given to the first candidate button; each later one takes the next integer, so a button's
	 * id minus this value is its slot in the bar.
	 */
	private final int ID_CANDIDATE_FIRST = 0x7f09fff0;

	/**
	 * Each list has ten entries, one per slot of the symbol row; getSymbol picks a list by method
	 * type and T9 choice.
	 */
	private final static String[] SYMBOL_ENGLISH = { "?", "!", "-", ":", "&",
			"/", ";", "(", ")", "*" };
	private final static String[] SYMBOL_PINYIN_T9 = { "。", "？", "！", "-", "：",
			"&", "、", "；", "（", "）" };
	private final static String[] SYMBOL_PINYIN_ALL = { "？", "！", "-", "：", "&",
			"、", "；", "（", "）", "*" };

	/**
	 * Tag prefixes that clickOtherButton routes on: '?' T9 keys (the next character is typed), '+'
	 * number keys (the rest is committed), '#' candidate index, '.' symbol text, '_' text that may
	 * also be read as a candidate number.
	 */
	private final static String FLAG_T9_PINYING = "?";
	private final static String FLAG_T9_NUMBER = "+";
	private final static String FLAG_CANDIDATE_PINYING = "#";
	private final static String FLAG_CANDIDATE_SYMBOL = ".";
	private final static String FLAG_CANDIDATE_QUICK = "_";

	/**
	 * Candidate buttons now in the bar, left to right, without the all button; digit quick
	 * selection indexes into it, and an empty list turns that selection off.
	 */
	private List<Button> mCandiBtn = new ArrayList<Button>();

	/**
	 * Set by quickFinishComposingText and cleared at the start of every sendKey call; read through
	 * whetherVirtualClick.
	 */
	private boolean mVirtualClick = false;
	/**
	 * Number of candidates the last bar build placed with room for the gap after them; passed to
	 * the full candidate popup along with the results.
	 */
	private int mResultsCount = 0;

	/**
	 * Method code the current layout was built for (PINYING, ENGLISH or NUMBER), used directly
	 * unlike mMethod; it picks symbol lists and the keys moveFocus jumps to.
	 */
	private int mMethodType = 0;
	/**
	 * Which letter layout the number layout's back key returns to.
	 */
	private boolean mSkbIsPinyin = true;
	// 是否切换成键盘操作 手势动画
	private boolean mIsReleaseDownUp = false;
	// 是否来自数字键候选词
	private boolean mPreLeftTwo = false, mPreRightTwo = false;
	// 记录软键盘候选位置
	private View mPreCandiView = null;

	/**
	 * Builds a bottom, full-width input-method dialog attached to the given window token, records
	 * screen density in IMEConstants, restores the saved T9 or full style, then inflates and wires
	 * the main view. initNormalButton must run before setChangeText, which writes to the change
	 * key that it looks up.
	 */
	public InputMethodView(Context context, InputListener listener,
			IBinder token) {
		mContext = context;
		mListener = listener;
		mSharedSetting = new SharedSetting(mContext);
		mInputDialog = new Dialog(mContext, android.R.style.Theme_InputMethod);

		WindowManager.LayoutParams lp = mInputDialog.getWindow()
				.getAttributes();
		lp.type = WindowManager.LayoutParams.TYPE_INPUT_METHOD;
		lp.setTitle("InputMethod");
		lp.gravity = Gravity.BOTTOM;
		lp.width = LayoutParams.MATCH_PARENT;
		lp.token = token;
		mInputDialog.getWindow().setAttributes(lp);
		// setFlags(flags, mask) sets not-focusable and layout-in-screen and clears dim-behind,
		// since dim-behind is in the mask but not in the value; not-focusable keeps the window
		// from taking key focus.
		mInputDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		mInputDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		DisplayMetrics metric = new DisplayMetrics();
		mInputDialog.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		IMEConstants.Density = metric.density;
		// A stored value other than T9 or ALL leaves mIsT9Pinyin at false, the full layout.
		mCurrentSKBType = mSharedSetting.getSKBState();
		Log.i(TAG, "mCurrentSKBType" + mCurrentSKBType);
		switch (mCurrentSKBType) {
		case SOFTKEYBOARD_TYPE_T9:
			mIsT9Pinyin = true;
			Log.i(TAG, "T9键盘");
			break;
		case SOFTKEYBOARD_TYPE_ALL:
			mIsT9Pinyin = false;
			Log.i(TAG, "全键盘");
			break;
		default:
			break;
		}

		// 1 is the pinyin value of mMethod (see the field).
		mMethod = 1;
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = mWindowManager.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);

		// Inflated without a parent; initNormalButton makes it the dialog content.
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.input_main,
				null);

		initNormalButton();

		setChangeText(0);

	}

	/**
	 * Chooses the layout from the editor's input class and variation, shows or hides the key area,
	 * clears key highlights, places focus and shows the dialog. A null info returns before
	 * anything changes, and classes other than number, date, phone and text keep the current
	 * layout.
	 */
	public void show(EditorInfo info, boolean showSkb) {
		if (info == null)
			return;

		Log.i(TAG, "show  showSkb:" + showSkb);

		switch (info.inputType & InputType.TYPE_MASK_CLASS) {
		case InputType.TYPE_CLASS_NUMBER:
		case InputType.TYPE_CLASS_DATETIME:
		case InputType.TYPE_CLASS_PHONE:
			changeToNumber();
			break;
		case InputType.TYPE_CLASS_TEXT:
			int variation = (info.inputType & InputType.TYPE_MASK_VARIATION);
			// Email, password, visible password and URI fields get the English layout; any other
			// text variation gets pinyin.
			if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					|| variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
					|| variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					|| variation == InputType.TYPE_TEXT_VARIATION_URI) {
				changeToEnglish();
			} else {
				changeToPinyin();
			}

			break;
		default:
			break;
		}

		// With the key area shown, the style row appears only when no candidates fill the bar;
		// without it, the hint text takes that place.
		if (showSkb) {
			mSoftKeyboard.setVisibility(View.VISIBLE);
			mListener.onViewChange(true);
			mTextView.setVisibility(View.GONE);
			if (!mCandidates.isShown()) {
				mStyleLayout.setVisibility(View.VISIBLE);
			}
			// The layout calls above inflate new keys, so listeners are attached again.
			addClickListeners();
		} else {
			mSoftKeyboard.setVisibility(View.GONE);
			mListener.onViewChange(false);
			if (!mCandidates.isShown()) {
				mTextView.setVisibility(View.VISIBLE);
				mTextView.setText(R.string.label_nosoftkey_text);
			}
			mStyleLayout.setVisibility(View.GONE);
		}
		/** 显示出来 那么按键状态都是未按下 */
		for (View view : ClickableFinder.getClickables(mMainView)) {
			// Clears highlights left over from the last session; removing the transformation keeps
			// labels exactly as set.
			view.setSelected(false);
			if (view instanceof Button) {
				((Button) view).setTransformationMethod(null);
			}
		}

		// Focus starts on the fourth clickable of the key area when it has more than three,
		// otherwise on the first.
		if (mSoftKeyboard.getVisibility() == View.VISIBLE) {

			ArrayList<View> list = ClickableFinder
					.getClickables(mSoftKeyboard);
			if (list.size() > 3)
				mCurFocus = list.get(3);
			else
				mCurFocus = list.get(0);

			if (mCurFocus == null) {
				mCurFocus = ClickableFinder.getClickables(mSoftKeyboard).get(0);
			}
			changeFocus(mCurFocus);
		}
		// A failed show is printed and swallowed, so callers see no exception.
		try {
			mInputDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes both popups before the dialog, then drops the candidate bar; clearCandidate tells the
	 * listener to reset only if the bar had buttons.
	 */
	public void hide() {
		if (mCandidateView.isShowing()) {
			mCandidateView.cancle();
		}
		if (mSymbolView.isShowing()) {
			mSymbolView.dismiss();
		}
		mInputDialog.cancel();
		clearCandidate();
	}

	/**
	 * Counts the symbol popup as visible even when the dialog is not.
	 */
	public boolean isVisible() {
		return mInputDialog.isShowing() || mSymbolView.isShowing();
	}

	/**
	 * Stores the flag read by the Up and Down handling in sendKey and swaps the hint text and
	 * style row to match; clearing the flag returns the view to its keyboard or no-keyboard look.
	 */
	public void isReleaseDownUp(boolean canDownUp) {
		mIsReleaseDownUp = canDownUp;
		if (canDownUp) {
			if (!mCandidates.isShown()) {
				mTextView.setVisibility(View.VISIBLE);
				mTextView.setText(R.string.label_release_text);
			}
			mStyleLayout.setVisibility(View.GONE);
		} else {
			if (mSoftKeyboard.isShown()) {
				mTextView.setVisibility(View.GONE);
				mTextView.setText(R.string.label_speech_text);
				if (!mCandidates.isShown()) {
					mStyleLayout.setVisibility(View.VISIBLE);
				}
			} else {
				mTextView.setVisibility(View.VISIBLE);
				mTextView.setText(R.string.label_nosoftkey_text);
				mStyleLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * When neither the dialog nor the symbol popup is showing, the rebuild is posted 100 ms later
	 * and then runs whatever the visibility is by then; updateCandidate measures against the main
	 * view's width at the time it runs.
	 */
	public void update(final MethodListener.ResultsListener results,
			final String actionLabel, final boolean resetFocus) {
		if (!isVisible()) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					updateCandidate(results, actionLabel, resetFocus);
				}
			}, 100);
		} else
			updateCandidate(results, actionLabel, resetFocus);
	}

	/**
	 * Rebuilds the candidate bar from results: at most ten buttons placed left to right until the
	 * width runs out, plus an all button at the right when there are more than ten results. It
	 * then sets the action key label and, if the key area is hidden, moves focus to the first
	 * clickable.
	 */
	private void updateCandidate(MethodListener.ResultsListener results,
			String actionLabel, boolean resetFocus) {

		Object tag = mCurFocus.getTag();
		// If focus is on a candidate or the all button, it is first moved down into the keys,
		// because those buttons are about to be removed.
		if (((tag != null && tag.toString().startsWith(
				FLAG_CANDIDATE_PINYING)) || mCurFocus.getId() == allButtonID)

				&& mSoftKeyboard.isShown()) {
			moveFocus(View.FOCUS_DOWN);
		}

		mResults = results;
		// Null results count as none, which empties and hides the bar.
		int n = results == null ? 0 : results.getResultCount();
		mCandidates.removeAllViews();
		mCandiBtn.clear();
		mSoftKeyboard.invalidate();

		long time = System.currentTimeMillis();

		if (n > 0) {
			mIsSymbol = false;
			mCandidates.removeAllViews();
			mCandiBtn.clear();
			mCandidates.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.GONE);
			mStyleLayout.setVisibility(View.GONE);

			// Room for candidates: the main view width minus dp2px_160 on each side.
			int width = (int) (mMainView.getWidth() - (mContext
					.getResources().getDimension(R.dimen.dp2px_160) * 2)); // 全屏宽度
																			// 左右空余部分
			LayoutInflater inflater = LayoutInflater.from(mContext);
			mResultsCount = 0;
			int indexId = ID_CANDIDATE_FIRST;
			int leftMargin = 0;
			int horiPadding = 20;
			// Each candidate costs its character count times dp2px_28 plus dp2px_40, must leave
			// more than dp2px_68 free, then takes a dp2px_16 gap. If these resolve to 28, 40, 68
			// and 16 with 1000 available, a two-character word costs 96 and leaves 904, and the
			// gap leaves 888. Placing stops at the first word that fails either check.
			while (mResultsCount < results.getResultCount()
					&& mResultsCount < 10) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				params.addRule(RelativeLayout.CENTER_VERTICAL,
						RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.TRUE);
				params.leftMargin = leftMargin;
				SoftKeyT9Button btn = (SoftKeyT9Button) inflater.inflate(
						R.layout.softkey_candidate, null);
				btn.setText(results.getResult(mResultsCount));

				// Focus chain: the first button has left id -1, each other button points to the id
				// before it, and every button's right id is the next id, which for the last placed
				// button is the id the all button gets.
				if (indexId == ID_CANDIDATE_FIRST) {
					btn.setNextFocusLeftId(-1);
				} else {
					btn.setNextFocusLeftId(indexId - 1);
				}
				btn.setId(indexId++);
				// The tag carries the result index, which clickOtherButton passes to onViewSelect.
				btn.setTag(FLAG_CANDIDATE_PINYING + mResultsCount);
				btn.setNextFocusRightId(indexId);
				btn.setOnClickListener(mOnClickListener);
				btn.setOnHoverListener(mOnHoverListener);
				btn.setPadding(horiPadding, 0, horiPadding, 0);

				width -= results.getResult(mResultsCount).length()
						* mContext.getResources().getDimension(
								R.dimen.dp2px_28)
						+ mContext.getResources().getDimension(
								R.dimen.dp2px_40); // 每个汉字的宽度+padding间距
				if (width > 0
						&& (width - mContext.getResources().getDimension(
								R.dimen.dp2px_68)) > 0) {
					mCandidates.addView(btn, params);
					btn.invalidate();
					mCandiBtn.add(btn);
				} else {
					// The rejected button already took an id, so it is handed back and becomes
					// allButtonID.
					--indexId;
					break;
				}
				// leftMargin grows by the same widths so each button sits right of the one before;
				// the compound assignment truncates the float sum to int.
				leftMargin += results.getResult(mResultsCount).length()
						* mContext.getResources().getDimension(
								R.dimen.dp2px_28)
						+ mContext.getResources().getDimension(
								R.dimen.dp2px_40);

				// When resetFocus is asked for, only the first placed button takes focus.
				if (resetFocus) {
					changeFocus(btn);
					resetFocus = false;
				}
				if ((width - mContext.getResources().getDimension(
						R.dimen.dp2px_16)) > 0) { // 每个汉字的间距
					width -= mContext.getResources().getDimension(
							R.dimen.dp2px_16);
					leftMargin += mContext.getResources().getDimension(
							R.dimen.dp2px_16);
				} else {
					--indexId;
					break;
				}
				++mResultsCount;
			}
			// -- Show all candidate
			allButtonID = indexId;
			// The all button takes allButtonID, the id right after the last placed candidate and
			// matching that candidate's right focus id. It is added only when there are more than
			// ten results; otherwise the id leads nowhere and Right from the last candidate does
			// not move.
			ImageButton allButton = new ImageButton(mContext);
			allButton.setId(allButtonID);
			allButton.setNextFocusLeftId(allButtonID - 1);
			allButton.setBackgroundResource(R.drawable.symbol_dialog_key_onfocus);
			allButton.setOnClickListener(mOnClickListener);
			allButton.setOnHoverListener(mOnHoverListener);
			allButton.setImageResource(R.drawable.all_button_ico);

			int allbtn_width = (int) mContext.getResources().getDimension(
					R.dimen.skb_allbutton_width);
			int allbtn_height = (int) mContext.getResources().getDimension(
					R.dimen.skb_allbutton_height);

			RelativeLayout.LayoutParams allButtonParams = new RelativeLayout.LayoutParams(
					allbtn_width, allbtn_height);

			allButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			allButtonParams.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
			if (results.getResultCount() > 10) {
				mCandidates.addView(allButton, allButtonParams);
			}
		} else {
			// With no results the bar is emptied and hidden, and the style row or the hint returns
			// depending on whether the key area is shown.
			if (mSoftKeyboard.getVisibility() == View.VISIBLE) {
				mTextView.setVisibility(View.GONE);
				mStyleLayout.setVisibility(View.VISIBLE);
			} else {
				mTextView.setVisibility(View.VISIBLE);
				mStyleLayout.setVisibility(View.GONE);
			}
			mCandidates.removeAllViews();
			mCandidates.setVisibility(View.GONE);
		}

		long speed = System.currentTimeMillis() - time;
		Log.d("Candidate", "Candidate speed time " + speed);

		// Outside the T9 pinyin layout the label is stacked one character per line, so "Go"
		// becomes G, a line break, then o; actionLabel must not be empty.
		if (mSoftInputboard.getChildAt(0).getId() != R.id.t9_pinyin_center) {
			String temp = "" + actionLabel.charAt(0);
			for (int i = 1; i < actionLabel.length(); i++) {
				temp += "\n" + actionLabel.charAt(i);
			}
			actionLabel = temp;
		}

		mAction.setText(actionLabel);

		// With the key area hidden, all highlights are cleared and focus goes to the first
		// clickable of the whole view.
		if (mSoftKeyboard.getVisibility() != View.VISIBLE) {
			for (View view : ClickableFinder.getClickables(mMainView)) {
				view.setSelected(false);
			}
			ArrayList<View> list = ClickableFinder.getClickables(mMainView);
			if (list != null && list.size() > 0) {
				mCurFocus = ClickableFinder.getClickables(mMainView).get(0);
				changeFocus(mCurFocus);
			}
		}
	}

	/**
	 * Handles one hardware key and returns true when it is consumed. It returns false so the key
	 * reaches the app for Enter with nothing to act on, Up or Down leaving a release-mode view,
	 * numpad digits with no quick selection, and unknown keys. While a popup is up or keyed input
	 * is off, most keys are still reported as consumed.
	 */
	public boolean sendKey(final int keyCode, KeyEvent event) {
		mVirtualClick = false;
		Log.d(TAG, "sendKey(" + keyCode + ")");
		boolean ret = true;
		// Only the low bit of this id is tested below; it chooses between the two branches of the
		// digit keys.
		final int deviceId = IMETools.getDeviceId(event);
		// 切换 语言
		if (keyCode == IMETools.getChangeKey()) {
			// Toggles pinyin and English, re-applies the highlight to the current focus if it is
			// still in the view, then moves focus to the first key of a new full layout, or to the
			// first clickable of the view when the key area is hidden.
			if (mIsKeyInput) {
				changeMethod();
				for (View view : ClickableFinder.getClickables(mMainView)) {
					if (mCurFocus.equals(view)) {
						changeFocus(mCurFocus);
						break;
					}
				}
				if (mSoftKeyboard.getVisibility() == View.VISIBLE) {
					if (mCurrentSKBType == SOFTKEYBOARD_TYPE_ALL)
						changeFocus(ClickableFinder
								.getClickables(mSoftKeyboard).get(0));
				} else {
					ArrayList<View> list = ClickableFinder
							.getClickables(mMainView);
					if (list != null && list.size() > 0)
						changeFocus(list.get(0));
				}

			}
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			if (mIsKeyInput)
				mListener.onViewDelete();
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ESCAPE:
				if (mCandidateView.isShowing()) {
					mCandidateView.cancle();
				} else if (mSymbolView.isShowing()) {
					mSymbolView.dismiss();
				} else {
					// Back first closes the full candidate popup, then the symbol popup. With the
					// bar showing it resets composition, dropping a symbol row first; only with
					// the bar gone does it cancel the input view.
					if ((mCandidates.getVisibility() != View.GONE)
							&& (!mIsSymbol)) {
						mListener.onViewReset();
					} else if ((mCandidates.getVisibility() != View.GONE)
							&& mIsSymbol) {
						if (mIsSymbol) {
							mIsSymbol = false;
							updateSymbolCandidate(mIsSymbol);
						}
						mListener.onViewReset();
					} else {
						mListener.onViewCancel();
					}
				}
				break;
			// 0 first tries quick selection, where it stands for the tenth candidate; otherwise it
			// hides the key area and types through doZoneInput.
			case KeyEvent.KEYCODE_0:
				if (whetherRespondQuickCandi()) {
					quickFinishComposingText(keyCode - KeyEvent.KEYCODE_0);
					return true;
				}
				if (mIsKeyInput && !mSymbolView.isShowing()
						&& !mCandidateView.isShowing()) {
					mSoftKeyboard.setVisibility(View.GONE);
					mTextView.setVisibility(View.VISIBLE);
					mTextView.setText(R.string.label_nosoftkey_text);
					mStyleLayout.setVisibility(View.GONE);
					mListener.onViewChange(false);
					// doZoneInput is told whether the low bit of the device id is set.
					if (event != null)
						doZoneInput((deviceId & 1) == 1, event);
				}
				break;
			case KeyEvent.KEYCODE_1:
				if (whetherRespondQuickCandi()) {
					quickFinishComposingText(keyCode - KeyEvent.KEYCODE_0);
					return true;
				}
				if (mIsKeyInput && !mSymbolView.isShowing()
						&& !mCandidateView.isShowing()) {
					mSoftKeyboard.setVisibility(View.GONE);
					mTextView.setVisibility(View.VISIBLE);
					mTextView.setText(R.string.label_nosoftkey_text);
					mStyleLayout.setVisibility(View.GONE);
					mListener.onViewChange(false);
					if (event == null)
						break;
					// Low bit 0: Shift+1 gives an exclamation mark, full width under the ENGLISH
					// label (pinyin mode), and plain 1 is typed. Low bit 1: both mMethod values
					// the code sets (1 and 2) lead to onViewMulType.
					switch (deviceId & 1) {
					case 0:
						if (event.isShiftPressed()) {
							switch (mMethod % 3) {
							case PINYING:
							case NUMBER:
								mListener.onViewInput("!");
								mListener.onViewMetaed();
								break;
							case ENGLISH:
								mListener.onViewInput("！");
								mListener.onViewMetaed();
								break;
							default:
								break;
							}
						} else {
							mListener.onViewInput("1");
						}
						break;
					case 1:
						switch (mMethod % 3) {
						case PINYING:
							mListener.onViewInput("1");
							break;
						case ENGLISH:
						case NUMBER:
							mListener.onViewMulType('1', 0);
							break;
						default:
							break;
						}
						break;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_NUMPAD_ENTER:
				// When neither keys nor bar are on screen, a showing popup gets the key. Otherwise
				// numpad Enter is replayed as a plain Enter through IMEService and consumed, and
				// other Enter keys return false to reach the app. With keys or bar shown, Enter
				// clicks the current focus. The context must be the IMEService for that cast.
				if ((!mSoftKeyboard.isShown() && !mCandidates.isShown())) {
					if (mSymbolView.isShowing()) {
						mSymbolView.dispatchKeyEvent(event);
					} else if (mCandidateView.isShowing()) {
						mCandidateView.sendkey(keyCode);
					} else {
						// 模拟回车
						if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
							((IMEService) mContext)
									.simulateKey(KeyEvent.KEYCODE_ENTER);
							return true;
						}
						return false;
					}
				} else {
					if (mCandidateView.isShowing()) {
						mCandidateView.sendkey(keyCode);
					} else if (mSymbolView.isShowing()) {
						mSymbolView.dispatchKeyEvent(event);
					} else {
						mOnClickListener.onClick(mCurFocus);
					}
				}
				break;
			// In release mode Up cancels the view when the key area is hidden, and resets and
			// cancels when nothing clickable lies above the focus; both return false. Otherwise it
			// moves focus, or is forwarded to the listener when neither keys nor bar are shown.
			case KeyEvent.KEYCODE_DPAD_UP:
				if (mCandidateView.isShowing()) {
					mCandidateView.sendkey(keyCode);
				} else if (mSymbolView.isShowing()) {
					mSymbolView.dispatchKeyEvent(event);
				} else {
					if (mIsReleaseDownUp) {
						if (!mSoftKeyboard.isShown()) {

							mListener.onViewCancel();
							return false;
						} else {
							View view = ClickableFinder.getInstance()
									.findNextClickable(
											(ViewGroup) mMainView, mCurFocus,
											View.FOCUS_UP);
							if (view == null) {
								mListener.onViewReset();
								mListener.onViewCancel();
								return false;
							}
						}
					}

					if (!mSoftKeyboard.isShown() && !mCandidates.isShown()) {
						mListener.onViewSendKey(KeyEvent.KEYCODE_DPAD_UP);
					} else {
						moveFocus(View.FOCUS_UP);
					}
				}
				break;
			// Same handling as Up, searching downward.
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (mCandidateView.isShowing()) {
					mCandidateView.sendkey(keyCode);
				} else if (mSymbolView.isShowing()) {
					mSymbolView.dispatchKeyEvent(event);
				} else {
					if (mIsReleaseDownUp) {
						if (!mSoftKeyboard.isShown()) {
							mListener.onViewCancel();
							return false;
						} else {
							View view = ClickableFinder.getInstance()
									.findNextClickable(
											(ViewGroup) mMainView, mCurFocus,
											View.FOCUS_DOWN);
							if (view == null) {
								mListener.onViewReset();
								mListener.onViewCancel();
								return false;
							}
						}
					}

					if (!mSoftKeyboard.isShown() && !mCandidates.isShown()) {
						mListener.onViewSendKey(KeyEvent.KEYCODE_DPAD_DOWN);
					} else {
						moveFocus(View.FOCUS_DOWN);
					}
				}
				break;
			// Left and Right have no release-mode exit; they move focus, or are forwarded like Up
			// and Down.
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (mCandidateView.isShowing()) {
					mCandidateView.sendkey(keyCode);
				} else if (mSymbolView.isShowing()) {
					mSymbolView.dispatchKeyEvent(event);
				} else {
					if (!mSoftKeyboard.isShown() && !mCandidates.isShown()) {
						mListener.onViewSendKey(KeyEvent.KEYCODE_DPAD_LEFT);
					} else {
						moveFocus(View.FOCUS_LEFT);
					}

				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (mCandidateView.isShowing()) {
					mCandidateView.sendkey(keyCode);
				} else if (mSymbolView.isShowing()) {
					mSymbolView.dispatchKeyEvent(event);
				} else {
					if (!mSoftKeyboard.isShown() && !mCandidates.isShown()) {
						mListener.onViewSendKey(KeyEvent.KEYCODE_DPAD_RIGHT);
					} else {
						moveFocus(View.FOCUS_RIGHT);
					}
				}
				break;
			// With caps lock reported on, the status becomes 2 and shfitClicked runs its case 2
			// branch; otherwise 1 runs case 1. Either way the counter then steps to 3 or 2.
			case KeyEvent.KEYCODE_CAPS_LOCK:
				if (mIsKeyInput) {
					if (event.isCapsLockOn()) {
						mShiftStatus = 2;
						shfitClicked();
					} else {
						mShiftStatus = 1;
						shfitClicked();
					}
				}
				break;
			case KeyEvent.KEYCODE_SPACE:
				if (mIsKeyInput)
					doSpace();
				break;
			// Menu opens the symbol popup while the bar holds symbols, or a new full candidate
			// popup over the last results when there were more than ten. That popup reports back
			// through onShow and onClose, and the focus highlight is dropped while it shows.
			case KeyEvent.KEYCODE_MENU:
				if (!mCandidateView.isShowing()) {
					if (((mResults != null) && (mResults.getResultCount() > 10))
							|| mIsSymbol) {
						if (mIsSymbol) {
							mSymbolView.show(mMethod, mShiftStatus);
						} else {
							mCandidateView = new AllCandidateView(mContext);
							mCandidateView.setInputListener(mListener);
							mCandidateView.setDisplayListener(this);
							mCandidateView.setResults(mResults, mResultsCount);
							mCandidateView.show();
							mSoftKeyboard.invalidate();
							mCurFocus.setSelected(false);
						}

					}
				}
				break;
			default:
				// Keys reach here only with keyed input on and no popup; otherwise they are
				// consumed without effect.
				if (mIsKeyInput
						&& (!mSymbolView.isShowing() && !mCandidateView
								.isShowing())) {
					// 归类含有字符数字的范围
					if ((keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9)) { // 数字键
						if (whetherRespondQuickCandi()) {
							quickFinishComposingText(keyCode
									- KeyEvent.KEYCODE_0);
							return true;
						}
						mSoftKeyboard.setVisibility(View.GONE);
						mTextView.setVisibility(View.VISIBLE);
						mTextView.setText(R.string.label_nosoftkey_text);
						mStyleLayout.setVisibility(View.GONE);
						mListener.onViewChange(false);

						// With no event the view still switches to the no-keyboard look, but
						// nothing is typed.
						if (event != null) {
							char c = (char) (keyCode + '0' - KeyEvent.KEYCODE_0);
							switch (deviceId & 1) {
							case 0:
								// Shift with a digit types the symbol above it; for 4, 6 and 9,
								// pinyin mode (ENGLISH label) uses the alternate forms.
								if (event.isShiftPressed()) {
									switch (c) {
									case '2':
										mListener.onViewInput("@");
										mListener.onViewMetaed();
										break;
									case '3':
										mListener.onViewInput("#");
										mListener.onViewMetaed();
										break;
									case '4':
										switch (mMethod % 3) {
										case PINYING:
										case NUMBER:
											mListener.onViewInput("$");
											mListener.onViewMetaed();
											break;
										case ENGLISH:
											mListener.onViewInput("￥");
											mListener.onViewMetaed();
											break;
										default:
											break;
										}
										break;
									case '5':
										mListener.onViewInput("%");
										mListener.onViewMetaed();
										break;
									case '6':
										switch (mMethod % 3) {
										case PINYING:
										case NUMBER:
											mListener.onViewInput("^");
											mListener.onViewMetaed();
											break;
										case ENGLISH:
											mListener.onViewInput("……");
											mListener.onViewMetaed();
											break;
										default:
											break;
										}
										break;
									case '7':
										mListener.onViewInput("&");
										mListener.onViewMetaed();
										break;
									case '8':
										mListener.onViewInput("*");
										mListener.onViewMetaed();
										break;
									case '9':
										switch (mMethod % 3) {
										case PINYING:
										case NUMBER:
											mListener.onViewInput("(");
											break;
										case ENGLISH:
											mListener.onViewInput("（");
											break;
										default:
											break;
										}
										mListener.onViewMetaed();
										break;
									default:
										break;
									}
								} else {
									mListener.onViewInput(Character.toString(c));
								}
								break;
							// Low bit 1: pinyin mode (ENGLISH label) passes the digit to
							// onViewType, and English mode (NUMBER label) passes it to
							// onViewMulType.
							case 1:
								switch (mMethod % 3) {
								case PINYING:
								case ENGLISH:
									mListener.onViewType(c);
									break;
								case NUMBER:
									mListener.onViewMulType(c, 0);
									break;
								default:
									break;
								}
								break;
							}
						}
						mTextView.setVisibility(View.VISIBLE);
						mTextView.setText(R.string.label_nosoftkey_text);
						mStyleLayout.setVisibility(View.GONE);
						break;
					}
					// Letters are lowercase when caps lock and shift agree and uppercase when
					// exactly one is on: shift alone gives 'A', caps lock plus shift gives 'a'.
					// The event must be non-null here.
					if (keyCode >= KeyEvent.KEYCODE_A
							&& keyCode <= KeyEvent.KEYCODE_Z) { // 字母键
						mSoftKeyboard.setVisibility(View.GONE);
						mListener.onViewChange(false);

						if (!event.isCapsLockOn() && !event.isShiftPressed()) {
							mListener
									.onViewType((char) (keyCode + 'a' - KeyEvent.KEYCODE_A));
						} else if (event.isCapsLockOn()
								&& event.isShiftPressed()) {
							mListener
									.onViewType((char) (keyCode + 'a' - KeyEvent.KEYCODE_A));
						} else
							mListener
									.onViewType((char) (keyCode + 'A' - KeyEvent.KEYCODE_A));
						if (mCandidates.isShown()) {
							mTextView.setVisibility(View.GONE);
						} else {
							mTextView.setVisibility(View.VISIBLE);
							mTextView.setText(R.string.label_nosoftkey_text);
						}
						mStyleLayout.setVisibility(View.GONE);
						break;
					}
					// Numpad 1 to 9 with num lock on can only select candidates; when quick
					// selection does not apply they return false to the app.
					if (event.isNumLockOn() && keyCode >= KeyEvent.KEYCODE_NUMPAD_1
							&& keyCode <= KeyEvent.KEYCODE_NUMPAD_9)

					{
						if (whetherRespondQuickCandi()) {
							quickFinishComposingText(keyCode - KeyEvent.KEYCODE_NUMPAD_0);
						} else
							return false;
						break;
					}
					// Any other key is not consumed.
					return false;
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * Handles a repeated digit press with the count supplied by the caller. While no popup shows
	 * it returns false only for keys other than 0 to 9; with a popup up, every key is swallowed.
	 */
	public boolean sendMultKey(int keyCode, int count, KeyEvent event) {

		if (!mSymbolView.isShowing() && !mCandidateView.isShowing()) {
			switch (keyCode) {
			// 0 passes its count to onViewMulType. In both modes the code sets (ENGLISH and NUMBER
			// labels), mCurFocus is also pointed at the first clickable without calling
			// changeFocus, so highlights stay as they were.
			case KeyEvent.KEYCODE_0:
				switch (mMethod % 3) {
				case PINYING:
					mListener
							.onViewMulType(
									(char) (keyCode + '0' - KeyEvent.KEYCODE_0),
									count);
					break;
				case ENGLISH:
				case NUMBER:
					mListener
							.onViewMulType(
									(char) (keyCode + '0' - KeyEvent.KEYCODE_0),
									count);
					ArrayList<View> list = ClickableFinder
							.getClickables(mMainView);
					if (list != null && list.size() > 0)
						mCurFocus = ClickableFinder.getClickables(mMainView)
								.get(0);
					break;
				default:
					break;
				}

				break;
			case KeyEvent.KEYCODE_1:
				// 1 passes counts 0 to 2 on; at count 2 it also opens the symbol popup in either
				// mode the code sets. Higher counts do nothing.
				switch (count) {
				case 0:
				case 1:
					mListener
							.onViewMulType(
									(char) (keyCode + '0' - KeyEvent.KEYCODE_0),
									count);
					break;
				case 2:
					mListener
							.onViewMulType(
									(char) (keyCode + '0' - KeyEvent.KEYCODE_0),
									count);
					if (mMethod % 3 != PINYING) {
						mSymbolView.show(mMethod, mShiftStatus);
					}
					break;
				default:
					break;

				}
				break;
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
				// In pinyin mode (ENGLISH label), 2 to 9 fall back to sendKey, which quick-selects
				// or types the digit, and its result is returned. In English mode (NUMBER label)
				// the count goes to onViewMulType and focus is reset as for 0.
				switch (mMethod % 3) {
				case PINYING:
					mListener
							.onViewMulType(
									(char) (keyCode + '0' - KeyEvent.KEYCODE_0),
									count);
					break;
				case ENGLISH:
					return sendKey(keyCode, event);
				case NUMBER:
					mListener
							.onViewMulType(
									(char) (keyCode + '0' - KeyEvent.KEYCODE_0),
									count);
					ArrayList<View> list = ClickableFinder
							.getClickables(mMainView);
					if (list != null && list.size() > 0)
						mCurFocus = ClickableFinder.getClickables(mMainView)
								.get(0);
					break;
				default:
					break;
				}
				break;
			default:
				return false;
			}
			return true;
		} else {
			return true;
		}

	}

	/**
	 * Resets the listener only if the bar had children, so hiding an empty bar sends nothing.
	 */
	private void clearCandidate() {
		if (mCandidates.getChildCount() > 0) {
			mCandidates.removeAllViews();
			mListener.onViewReset();
		}
	}

	/**
	 * 处理数字区的输入
	 */
	private void doZoneInput(boolean knowDevice, KeyEvent event) {
		// With the low bit set, both modes the code sets send '0' through onViewMulType. Without
		// it, Shift+0 types a closing parenthesis, full width in pinyin mode, and plain 0 types 0.
		if (knowDevice) {

			switch (mMethod % 3) {
			case PINYING:
				mListener.onViewInput("0");
				break;
			case ENGLISH:
			case NUMBER:
				mListener.onViewMulType('0', 0);
				break;
			default:
				break;
			}
		} else {
			if (event.isShiftPressed()) {

				switch (mMethod % 3) {
				case PINYING:
				case NUMBER:
					mListener.onViewInput(")");
					mListener.onViewMetaed();
					break;
				case ENGLISH:
					mListener.onViewInput("）");
					mListener.onViewMetaed();
					break;
				}
			} else {
				mListener.onViewInput("0");
			}
		}
	}

	/**
	 * Shared click handler for every key: tagged views are character or candidate keys, and
	 * untagged ones are function keys matched by id. The pressed look is undone on a later handler
	 * pass, after the click work has run.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			v.setPressed(true);
			Object tag = v.getTag();
			if (tag != null) {
				clickOtherButton(tag);
			} else {
				clickFunctionButton(v);
			}
			// Any click forgets the remembered candidate, so the next Up into the bar is no longer
			// redirected to it.
			mPreCandiView = null;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					v.setPressed(false);
				}
			});
		}
	};

	/**
	 * Routes a key tag by its first character, so a plain key whose tag starts with one of the
	 * flag characters takes that flag's branch.
	 */
	private void clickOtherButton(Object obj) {
		// Any tagged key releases a one-shot shift (status 1): status 2 makes shfitClicked
		// lowercase the keys, and the counter is left at 3.
		if (mShiftStatus % 3 == 1) { // 对按住的shift的处理
			mShiftStatus = 2;
			shfitClicked();
		}
		final String tag = obj.toString();
		Log.d(TAG, "clickOtherButton tag:" + tag);
		if (tag.startsWith(FLAG_CANDIDATE_PINYING)) {
			if (mIsKeyInput)
				mListener.onViewSelect(Integer.parseInt(tag.substring(1)));
			else
				closeOthers();
		} else if (tag.startsWith(FLAG_CANDIDATE_QUICK)) {
			// While quick selection does not apply, the text after '_' is typed as it is;
			// otherwise it is parsed as a candidate number, so the tag must then hold digits.
			if (mIsKeyInput)
				if (!whetherRespondQuickCandi())
					mListener.onViewInput(tag.substring(1, tag.length()));
				else
					quickFinishComposingText(Integer.parseInt(tag.substring(1,
							tag.length())));
			else
				closeOthers();
		} else if (tag.startsWith(FLAG_CANDIDATE_SYMBOL)) {
			// Symbol and number tags commit their text even while keyed input is off.
			mListener.onViewCommitText(tag.substring(1));
		} else if (tag.startsWith(FLAG_T9_NUMBER)) {
			mListener.onViewCommitText(tag.substring(1, tag.length()));
		} else if (tag.startsWith(FLAG_T9_PINYING)) {
			// T9 keys switch the listener to pinyin if it is not there already, then type the
			// tag's second character.
			if (mIsKeyInput) {
				if (!mListener.isPinyinMethod())
					mListener.onViewChangeMethod(PINYING);
				mListener.onViewType(tag.charAt(1));
			} else
				closeOthers();
		} else if (!(mMethod == ENGLISH) && tag.length() > 1)
			mListener.onViewInput(tag);
		else {
			// Single-character tags, and every tag in pinyin mode, end up here: pinyin mode
			// (mMethod 1) sends each character to onViewType, and English mode inputs the first
			// character. Multi-character tags in English mode were input whole by the branch just
			// above.
			if (mIsKeyInput) {
				if (mMethod == ENGLISH) {
					for (char c : tag.toCharArray()) {
						mListener.onViewType(c);
					}
				} else
					mListener.onViewInput(tag.substring(0, 1));
			} else
				closeOthers();
		}
	}

	/**
	 * Handles untagged keys by id. Delete works even while a popup has turned keyed input off; in
	 * that state any other key only closes the popups.
	 */
	private void clickFunctionButton(View v) {
		int id = v.getId();
		Log.i(TAG, "clickFunctionButton  id:" + id);
		if (id == R.id.main_key_delete) {
			mListener.onViewDelete();
		}
		if (mIsKeyInput) {
			if (id == R.id.main_key_action) {
				Button bAction = (Button) mMainView
						.findViewById(R.id.main_key_action);
				String text = bAction.getText().toString().replace("\n", "");
				String moreSymbol = mContext
						.getString(R.string.label_action_key_more);
				// The action key opens the symbol popup only when its label, line breaks aside, is
				// the "more" string.
				// Any other label sends the editor action.
				if (text.equals(moreSymbol)) {
					mSymbolView.show(mMethod, mShiftStatus);
					mSoftKeyboard.invalidate();
				} else {
					mListener.onViewAction();
				}
			} else if (id == R.id.main_key_change) {
				// A symbol row is cleared before the switch; updateSymbolCandidate(false) also
				// re-sends the current method to the listener.
				if (mIsSymbol) {
					mIsSymbol = false;
					updateSymbolCandidate(mIsSymbol);
				}

				changeMethod();
			} else if (id == R.id.main_key_num) {
				// The number key checks its own label: it shows the back string only on the number
				// layout, where a press returns to the letter layout.
				if (mNumber.getText().toString()
						.equals(mContext.getString(R.string.label_key_back))) {
					numReturn();
				} else {
					changeToNumber();
				}
				if (mIsSymbol) {
					mIsSymbol = false;
					updateSymbolCandidate(mIsSymbol);
				}
			} else if (id == R.id.main_key_symbol) {
				Log.d(TAG, Integer.toString(mMethod));
				if (!mIsSymbol) {
					mIsSymbol = true;
					updateSymbolCandidate(mIsSymbol);
				} else {
					mIsSymbol = false;
					updateSymbolCandidate(mIsSymbol);
				}
			} else if (id == R.id.main_key_shift) {
				shfitClicked();
			} else if (id == allButtonID) {
				if (mIsSymbol) {
					mSymbolView.show(mMethod, mShiftStatus);
				} else {
					mCandidateView = new AllCandidateView(mContext);
					mCandidateView.setInputListener(mListener);
					mCandidateView.setDisplayListener(this);
					mCandidateView.setResults(mResults, mResultsCount);
					mCandidateView.show();
					mSoftKeyboard.invalidate();
					mCurFocus.setSelected(false);
				}
			} else if (id == R.id.main_key_space) {
				doSpace();
			} else if (id == R.id.style_button_t9) {
				mIsT9Pinyin = true;
				changeToPinyin();
			} else if (id == R.id.style_button_all) {
				mIsT9Pinyin = false;
				changeToPinyin();
			} else if (id == R.id.T9_juhao) {
				doSpace();
			}
		} else {
			closeOthers();
		}
	}

	/**
	 * Closes any open popups; used in place of the normal action while keyed input is off.
	 */
	private void closeOthers() {
		if (mSymbolView.isShowing()) {
			mSymbolView.dismiss();
		}
		if (mCandidateView.isShowing()) {
			mCandidateView.cancle();
		}
	}

	/**
	 * Digits pick candidates only when the bar has candidate buttons and the keyboard mode allows
	 * it: always for VIRTUAL_KEYS and PHYSICAL_KEYBOARD, for PHYSICAL_KEYPAD only while the key
	 * area is shown, and never for other modes.
	 */
	private boolean whetherRespondQuickCandi() {
		boolean ret = false;
		if (mCandiBtn.size() != 0)
			switch (((IMEService) mContext).getKeyboardMode()) {
			case VIRTUAL_KEYS:
			case PHYSICAL_KEYBOARD:
				ret = true;
				break;
			case PHYSICAL_KEYPAD:
				if (mSoftKeyboard.isShown())
					ret = true;
			}
		return ret;

	}

	/**
	 * Digit n clicks the n-th candidate, and 0 clicks the tenth only when exactly ten are shown.
	 * With three buttons, 2 clicks the second, while 0 or 7 click none. mVirtualClick is set for
	 * any number from 0 up to the button count, even when 0 clicks nothing.
	 */
	private void quickFinishComposingText(int num) {
		if (num >= 0 && num <= mCandiBtn.size()) {
			mVirtualClick = true;
			if (num == 0 && mCandiBtn.size() == 10)
				mCandiBtn.get(mCandiBtn.size() - 1).performClick();
			else if (num != 0)
				mCandiBtn.get(num - 1).performClick();
		}
	}

	/**
	 * With true, fills the bar with the ten symbols for the current method, using the same width
	 * rules as candidates, and always adds the all button; with false, it empties and hides the
	 * bar. Each call first tells the listener the current method again.
	 */
	private void updateSymbolCandidate(boolean isSymbol) {

		Object tag = mCurFocus.getTag();
		// Focus on a symbol or the all button is moved into the keys before those buttons are
		// removed.
		if (((tag != null && tag.toString().startsWith(FLAG_CANDIDATE_SYMBOL)) || mCurFocus
				.getId() == allButtonID)

				&& mSoftKeyboard.isShown()) {
			moveFocus(View.FOCUS_DOWN);
		}
		mCandidates.removeAllViews();
		mCandiBtn.clear();
		long time = System.currentTimeMillis();
		if (mListener != null) {
			mListener.onViewChangeMethod(mMethodType);
		}
		if (isSymbol) {
			mCandidates.removeAllViews();
			mCandiBtn.clear();
			mCandidates.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.GONE);
			mStyleLayout.setVisibility(View.GONE);

			int width = (int) (mMainView.getWidth() - (mContext
					.getResources().getDimension(R.dimen.dp2px_160) * 2)); // 全屏宽度
																			// 左右空余部分
			LayoutInflater inflater = LayoutInflater.from(mContext);
			mResultsCount = 0;
			int indexId = ID_CANDIDATE_FIRST;
			int leftMargin = 0;
			int horiPadding = 20;
			// Ten symbols at most; unlike candidates, the all button is added however many of them
			// fit.
			while (mResultsCount >= 0 && mResultsCount < 10) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				params.addRule(RelativeLayout.CENTER_VERTICAL,
						RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.TRUE);
				params.leftMargin = leftMargin;
				SoftKeyT9Button btn = (SoftKeyT9Button) inflater.inflate(
						R.layout.softkey_candidate, null);
				btn.setText(getSymbol(mMethodType)[mResultsCount]);
				if (indexId == ID_CANDIDATE_FIRST) {
					btn.setNextFocusLeftId(-1);
				} else {
					btn.setNextFocusLeftId(indexId - 1);
				}
				btn.setId(indexId++);
				btn.setTag(FLAG_CANDIDATE_SYMBOL
						+ getSymbol(mMethodType)[mResultsCount]);
				btn.setNextFocusRightId(indexId);
				btn.setOnClickListener(mOnClickListener);
				btn.setOnHoverListener(mOnHoverListener);
				btn.setPadding(horiPadding, 0, horiPadding, 0);

				width -= getSymbol(mMethodType)[mResultsCount].length()
						* mContext.getResources().getDimension(
								R.dimen.dp2px_28)
						+ mContext.getResources().getDimension(
								R.dimen.dp2px_40); // 每个汉字的宽度+padding间距
				if (width > 0
						&& (width - mContext.getResources().getDimension(
								R.dimen.dp2px_68)) > 0) {
					mCandidates.addView(btn, params);
					btn.invalidate();
					mCandiBtn.add(btn);
				} else {
					--indexId;
					break;
				}
				leftMargin += getSymbol(mMethodType)[mResultsCount].length()
						* mContext.getResources().getDimension(
								R.dimen.dp2px_28)
						+ mContext.getResources().getDimension(
								R.dimen.dp2px_40);

				if ((width - mContext.getResources().getDimension(
						R.dimen.dp2px_16)) > 0) { // 每个汉字的间距
					width -= mContext.getResources().getDimension(
							R.dimen.dp2px_16);
					leftMargin += mContext.getResources().getDimension(
							R.dimen.dp2px_16);
				} else {
					--indexId;
					break;
				}
				++mResultsCount;
			}
			// -- Show all candidate
			allButtonID = indexId;
			ImageButton allButton = new ImageButton(mContext);
			allButton.setId(allButtonID);
			allButton.setNextFocusLeftId(allButtonID - 1);
			allButton.setBackgroundResource(R.drawable.symbol_dialog_key_onfocus);
			allButton.setOnClickListener(mOnClickListener);
			allButton.setOnHoverListener(mOnHoverListener);
			allButton.setImageResource(R.drawable.all_button_ico);

			int allbtn_width = (int) mContext.getResources().getDimension(
					R.dimen.skb_allbutton_width);
			int allbtn_height = (int) mContext.getResources().getDimension(
					R.dimen.skb_allbutton_height);

			RelativeLayout.LayoutParams allButtonParams = new RelativeLayout.LayoutParams(
					allbtn_width, allbtn_height);

			allButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			allButtonParams.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
			mCandidates.addView(allButton, allButtonParams);
		} else {
			if (mSoftKeyboard.getVisibility() == View.VISIBLE) {
				mTextView.setVisibility(View.GONE);
				mStyleLayout.setVisibility(View.VISIBLE);
			} else {
				mTextView.setVisibility(View.VISIBLE);
				mStyleLayout.setVisibility(View.GONE);
			}
			mCandidates.removeAllViews();
			mCandidates.setVisibility(View.GONE);
		}
	}

	/**
	 * Pinyin uses the T9 or the full list according to mIsT9Pinyin; English and number both use
	 * the English list.
	 */
	private String[] getSymbol(int methodType) {
		return methodType == PINYING ? (mIsT9Pinyin ? SYMBOL_PINYIN_T9
				: SYMBOL_PINYIN_ALL) : SYMBOL_ENGLISH;
	}

	/**
	 * 移动焦点
	 */
	private void moveFocus(int direction) {
		moveFocus(direction, false);
	}

	/**
	 * Moves the highlight one step. In the candidate bar, Left and Right follow the ids set when
	 * the bar was built and wrap between the first candidate and the all button. Elsewhere the
	 * next clickable comes from ClickableFinder, then fixed overrides for the function row and the
	 * remembered route at the action key apply.
	 */
	private void moveFocus(int direction, boolean virtualKey) {

		if (mCurFocus != null) {
			Object tag = mCurFocus.getTag();
			// Down from a virtual key with the key area hidden brings the area back on the next
			// handler pass instead of moving.
			if (!mSoftKeyboard.isShown()
					&& direction == View.FOCUS_DOWN && virtualKey) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mSoftKeyboard.setVisibility(View.VISIBLE);
						mListener.onViewChange(true);
						mTextView.setVisibility(View.GONE);
						mStyleLayout.setVisibility(View.VISIBLE);
					}
				});
				return;
			}
			if ((tag != null && tag.toString().startsWith(
					FLAG_CANDIDATE_PINYING))
					|| mCurFocus.getId() == allButtonID) {
				// Left from the first candidate (left id -1) jumps to the all button, and Right
				// from the all button, whose right id is unset (-1), jumps to the first candidate.
				// A target not found in the bar leaves focus where it is but still replaces
				// mPreCandiView.
				switch (direction) {
				case View.FOCUS_LEFT:
					int id = mCurFocus.getNextFocusLeftId();
					View nextView;
					if (id != -1) {
						nextView = mCandidates.findViewById(id);
						if (nextView != null) {
							changeFocus(nextView);
						}
					} else {
						nextView = mCandidates
								.findViewById(allButtonID);
						if (nextView != null) {
							changeFocus(nextView);
						}
					}
					mPreCandiView = nextView;
					return;
				case View.FOCUS_RIGHT:
					id = mCurFocus.getNextFocusRightId();
					if (id != -1) {
						nextView = mCandidates.findViewById(id);
						if (nextView != null) {
							changeFocus(nextView);
						}
					} else {
						nextView = mCandidates
								.findViewById(ID_CANDIDATE_FIRST);
						if (nextView != null) {
							changeFocus(nextView);
						}
					}
					mPreCandiView = nextView;
					return;
				// Up and Down leave the bar through the general search below.
				case View.FOCUS_DOWN:
					break;
				case View.FOCUS_UP:
					break;
				}
			}

			// In the symbol row only Left from the first symbol is special, wrapping to the all
			// button; Right uses the general search.
			if (tag != null && tag.toString().startsWith(FLAG_CANDIDATE_SYMBOL)) {
				switch (direction) {
				case View.FOCUS_LEFT:
					if (mCurFocus.getNextFocusLeftId() == -1) {
						View nextView = mCandidates
								.findViewById(allButtonID);
						if (nextView != null) {
							changeFocus(nextView);
							return;
						}
					}
					break;
				case View.FOCUS_RIGHT:
					break;
				case View.FOCUS_DOWN:
					break;
				case View.FOCUS_UP:
					break;
				}
			}
			View focus = ClickableFinder.getInstance().findNextClickable(
					(ViewGroup) mMainView, mCurFocus, direction);
			boolean juhaoshow = true;
			if (mJuhao.getVisibility() == View.GONE)
				juhaoshow = false;
			// Fixed overrides: Left from change goes to delete. Left from the number key goes to
			// the T9 key when it is visible, else to the action key with both route flags set.
			// Left from the symbol key goes to the action key with both flags cleared.
			switch (direction) {
			case View.FOCUS_LEFT:
				int lefId = mCurFocus.getId();
				if (lefId == R.id.main_key_change) {
					focus = mMainView.findViewById(R.id.main_key_delete);
				} else if (lefId == R.id.main_key_num) {
					if (juhaoshow) {
						focus = mMainView.findViewById(R.id.T9_juhao);
					} else {
						focus = mMainView.findViewById(R.id.main_key_action);
						mPreLeftTwo = true;
						mPreRightTwo = true;
					}
				} else if (lefId == R.id.main_key_symbol) {
					focus = mMainView.findViewById(R.id.main_key_action);
					mPreLeftTwo = false;
					mPreRightTwo = false;
				} else if (lefId == R.id.main_key_action) {
					Log.d(TAG, "mPreLeftTwo:" + mPreLeftTwo);
					if (!juhaoshow) {
						if (mPreLeftTwo) {
							if (mMethodType == PINYING)
								focus = mMainView
										.findViewById(R.id.skb_pinyin_l);
							else if (mMethodType == ENGLISH)
								focus = mMainView
										.findViewById(R.id.skb_english_dou);
							else if (mMethodType == NUMBER)
								focus = mMainView
										.findViewById(R.id.skb_number_0);
						} else {
							if (mMethodType == PINYING)
								focus = mMainView
										.findViewById(R.id.skb_pinyin_juhao);
							else if (mMethodType == ENGLISH)
								focus = mMainView
										.findViewById(R.id.skb_english_juhao);
							else if (mMethodType == NUMBER)
								focus = mMainView
										.findViewById(R.id.skb_number_ai);
						}
					}
				}
				break;
			case View.FOCUS_RIGHT:
				int rigId = mCurFocus.getId();
				if (rigId == R.id.main_key_delete) {
					focus = mMainView.findViewById(R.id.main_key_change);
				} else if (rigId == R.id.main_key_action) {
					Log.d(TAG, "mPreRightTwo:" + mPreRightTwo);
					if (juhaoshow)
						focus = mMainView.findViewById(R.id.main_key_symbol);
					else {
						if (mPreRightTwo)
							focus = mMainView.findViewById(R.id.main_key_num);
						else
							focus = mMainView.findViewById(R.id.main_key_symbol);
					}
				} else if (rigId == R.id.T9_juhao) {
					focus = mMainView.findViewById(R.id.main_key_num);
				} else if (rigId == R.id.skb_pinyin_l
						|| rigId == R.id.skb_english_dou
						|| rigId == R.id.skb_number_0) {
					mPreLeftTwo = true;
					mPreRightTwo = true;
				} else if (rigId == R.id.skb_pinyin_juhao
						|| rigId == R.id.skb_english_juhao
						|| rigId == R.id.skb_number_ai) {
					mPreLeftTwo = false;
					mPreRightTwo = false;
				}
				break;
			case View.FOCUS_UP:
				// Coming UP into the bar from the keyboard returns to the last remembered
				// candidate instead of the first one, while the bar still holds it.
				if (mCandidates.isShown() && mPreCandiView != null
						&& mPreCandiView.getParent() == mCandidates) {
					if (focus != null && focus.getId() == ID_CANDIDATE_FIRST)
						focus = mPreCandiView;
				}
				break;
			case View.FOCUS_DOWN:
				break;
			}
			if (focus != null) {
				changeFocus(focus);
			} else {
				Log.e(TAG, "focusSearch return null");
			}
		}

	}

	/**
	 * Moves the highlight: the old view is deselected at once and the new one is selected on the
	 * next handler pass. The posted task reads mCurFocus when it runs, so after two quick calls
	 * both tasks select the latest view. A null target is only logged.
	 */
	private void changeFocus(final View focus) {
		if (focus != null) {

			// mCurFocus is never null here, because initNormalButton sets it before any focus
			// change.
			mCurFocus.setSelected(false);
			mCurFocus = focus;
			changeStyleColor();
			mHandler.post(new Runnable() {
				public void run() {
					mCurFocus.setSelected(true);
				}
			});
		} else {
			Log.e(TAG, "changeFocus null");
		}
	}

	// 改变手指操作形式 颜色
	private void changeStyleColor() {

		// Shows the chosen style on the two style buttons, and the focus look on whichever of them
		// holds focus.
		if (mIsT9Pinyin) {
			doChangeButton(mStyleT9, STATE_SELECT);
			doChangeButton(mStyleAll, STATE_NOTHING);
		} else {
			doChangeButton(mStyleT9, STATE_NOTHING);
			doChangeButton(mStyleAll, STATE_SELECT);
		}
		if (mCurFocus != null
				&& (mCurFocus == mStyleAll || mCurFocus == mStyleT9)) {
			doChangeButton((Button) mCurFocus, STATE_FOCUS);
		}

	}

	@SuppressLint("NewApi")
	// 改变背景 颜色
	private void doChangeButton(Button bt, int NewColor) {
		// Skips the work when the button already has that text colour, since the colour records
		// its state. STATE_NOTHING removes the background, and the other two set a drawable, with
		// setBackground used from API 16 on.
		if (bt != null) {
			int QuondamColor = bt.getCurrentTextColor();
			if (NewColor != QuondamColor) {
				int BgId = -1;
				switch (NewColor) {
				case STATE_FOCUS:
					BgId = R.drawable.green_focus;
					break;
				case STATE_SELECT:
					BgId = R.drawable.symbol_select;
					break;
				case STATE_NOTHING:
					BgId = -1;
					break;
				}
				Drawable bgDrawable = null;
				if (BgId != -1)
					bgDrawable = mContext.getResources().getDrawable(BgId);
				bt.setTextColor(NewColor);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					bt.setBackground(bgDrawable);
				} else {
					bt.setBackgroundDrawable(bgDrawable);
				}
			}
		}

	}

	/**
	 * Looks up the fixed parts of the main view, creates both popups, sets the main view as the
	 * dialog content and reads the key sizes used when layouts swap. The first focus is the second
	 * clickable of the main view.
	 */
	private void initNormalButton() {
		mSoftKeyboard = mMainView.findViewById(R.id.main_soft_keyboard);
		mSoftInputboard = (LinearLayout) mMainView
				.findViewById(R.id.main_input_keyboard);
		mCandidates = (RelativeLayout) mMainView
				.findViewById(R.id.main_candidates);

		mShift = (ImageButton) mMainView.findViewById(R.id.main_key_shift);
		mShiftStatus = 0;

		mCurFocus = ClickableFinder.getClickables(mMainView).get(1);
		mCurFocus.setSelected(true);

		mAction = (Button) mMainView.findViewById(R.id.main_key_action);
		mJuhao = (ImageButton) mMainView.findViewById(R.id.T9_juhao);

		mChange = (Button) mMainView.findViewById(R.id.main_key_change);
		mNumber = (Button) mMainView.findViewById(R.id.main_key_num);
		mDeleteButton = (ImageButton) mMainView
				.findViewById(R.id.main_key_delete);

		// This first popup has no display listener; the Menu key and the all button replace it
		// with a new one that has.
		mCandidateView = new AllCandidateView(mContext);
		mCandidateView.setInputListener(mListener);

		mInputDialog.setContentView(mMainView);

		mSymbolView = new MethodSymbol(mContext);
		mSymbolView.setListener(mListener);
		mSymbolView.setOnCloseLisenter(this);

		mMainView.findViewById(R.id.main_key_delete).setOnLongClickListener(
				this);

		mStyleLayout = (LinearLayout) mMainView
				.findViewById(R.id.main_operation_layout);
		mTextView = (TextView) mMainView.findViewById(R.id.label_speech_text);
		mStyleAll = (Button) mMainView.findViewById(R.id.style_button_all);
		mStyleT9 = (Button) mMainView.findViewById(R.id.style_button_t9);

		// Delete gets middle width by small height, the T9 size is big width by small height, and
		// enter is middle width by the big enter height; padding holds the small, then the big
		// delete padding.
		int BigWidth = (int) mContext.getResources().getDimension(
				R.dimen.skb_button_width_big);
		int SmallHeight = (int) mContext.getResources().getDimension(
				R.dimen.skb_button_height_small);
		int BigHeight = (int) mContext.getResources().getDimension(
				R.dimen.enter_height_big);
		int Smallwidth = (int) mContext.getResources().getDimension(
				R.dimen.skb_button_width_middle);
		int PaddingBig = (int) mContext.getResources().getDimension(
				R.dimen.delete_padding_big);
		int PaddingSmall = (int) mContext.getResources().getDimension(
				R.dimen.delete_padding_small);

		mDeletePoint = new Point(Smallwidth, SmallHeight);
		mT9Point = new Point(BigWidth, SmallHeight);
		mEnterPoint = new Point(Smallwidth, BigHeight);
		mDeletePadding = new Point(PaddingSmall, PaddingBig);
		addClickListeners();
	}

	/**
	 * Wires every clickable of the main view to the shared click and hover handlers, and must run
	 * again after each layout swap because new keys start without listeners. Clearing the
	 * transformation method shows labels exactly as set, which the case changes in shfitClicked
	 * depend on.
	 */
	private void addClickListeners() { // 添加点击 处理函数 传输数据接口
		for (View clickable : ClickableFinder.getClickables(mMainView)) {
			if (clickable instanceof Button) {
				((Button) clickable).setTransformationMethod(null);
			}
			clickable.setOnClickListener(mOnClickListener);
			clickable.setOnHoverListener(mOnHoverListener);
		}
	}

	/**
	 * Builds the change key label: change_cn_us for 0 and change_us_cn for 1 or 2 (taken modulo
	 * three), with the first character at dp2px_24 and the next two at dp2px_16. Both strings need
	 * at least three characters for the replace and the spans.
	 */
	private void setChangeText(int method) { // 设置 中英切换
		String text = mContext.getString(R.string.change_cn_us);
		SpannableStringBuilder WordtoSpan = new SpannableStringBuilder(text);
		switch (method % 3) {
		case PINYING:
			WordtoSpan.replace(0, 3, mContext.getString(R.string.change_cn_us));
			WordtoSpan.setSpan(new AbsoluteSizeSpan(
					(int) (mContext.getResources()
							.getDimension(R.dimen.dp2px_24))), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new AbsoluteSizeSpan(
					(int) (mContext.getResources()
							.getDimension(R.dimen.dp2px_16))), 1, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		case ENGLISH:
		case NUMBER:
			WordtoSpan
					.replace(0, 3, mContext.getString(R.string.change_us_cn));
			WordtoSpan.setSpan(new AbsoluteSizeSpan(
					(int) (mContext.getResources()
							.getDimension(R.dimen.dp2px_24))), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			WordtoSpan.setSpan(new AbsoluteSizeSpan(
					(int) (mContext.getResources()
							.getDimension(R.dimen.dp2px_16))), 1, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		}
		mChange.setText(WordtoSpan);
	}

	/**
	 * Advances the shift cycle. Status modulo 3 of 0 uppercases tagged keys with the on icon, 1
	 * keeps them uppercase with the hold icon, and 2 lowercases them with the plain icon; then the
	 * counter steps, so presses go on, hold, off. Texts and tags both change case. A negative
	 * status matches no case and only steps the counter.
	 */
	private void shfitClicked() {
		switch (mShiftStatus % 3) {
		case 0:
			if (mShift != null)
				mShift.setImageResource(R.drawable.shift_on);
			for (View view : ClickableFinder.getClickables(mMainView)) {
				if (view.getTag() != null && view instanceof Button) {
					Button button = (Button) view;
					button.setText(button.getText().toString().toUpperCase());
					button.setTag(button.getTag().toString().toUpperCase());
				}
			}
			break;
		case 1:
			if (mShift != null)
				mShift.setImageResource(R.drawable.shift_hold);
			for (View view : ClickableFinder.getClickables(mMainView)) {
				if (view.getTag() != null && view instanceof Button) {
					Button button = (Button) view;
					button.setText(button.getText().toString().toUpperCase());
					button.setTag(button.getTag().toString().toUpperCase());
				}
			}
			break;
		case 2:
			if (mShift != null)
				mShift.setImageResource(R.drawable.shift);
			for (View view : ClickableFinder.getClickables(mMainView)) {
				if (view.getTag() != null && view instanceof Button) {
					Button button = (Button) view;
					button.setText(button.getText().toString().toLowerCase());
					button.setTag(button.getTag().toString().toLowerCase());
				}
			}
			break;
		}
		mShiftStatus++;
	}

	/**
	 * Switches between the two letter layouts by mMethod: 1 (pinyin) goes to English and 2
	 * (English) goes to pinyin. On the number layout mMethod still holds the last letter layout,
	 * so the switch leaves that one. The candidate bar is hidden but keeps its children.
	 */
	private void changeMethod() {
		if (mSoftKeyboard.getVisibility() == View.VISIBLE) {
			mTextView.setVisibility(View.GONE);
			if (!mCandidates.isShown()) {
				mStyleLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (!mCandidates.isShown()) {
				mTextView.setVisibility(View.VISIBLE);
			}

			mStyleLayout.setVisibility(View.GONE);
		}
		mCandidates.setVisibility(View.GONE);

		switch (mMethod) {
		case PINYING:
			break;
		case ENGLISH:
			changeToEnglish();
			break;
		case NUMBER:
			changeToPinyin();
			break;
		default:
			break;
		}
	}

	/**
	 * Back from the number layout. For English, the status steps back one so shfitClicked
	 * re-applies the current shift case to the fresh keys and restores the counter: 2 (hold)
	 * becomes 1, the hold branch runs, and it is 2 again.
	 */
	private void numReturn() {
		if (mSkbIsPinyin) {
			changeToPinyin();
		} else {
			mShiftStatus--;
			changeToEnglish(true);
			shfitClicked();
		}
	}

	/**
	 * The listener is told ENGLISH and then NUMBER. mMethod and mSkbIsPinyin are left alone, so
	 * changeMethod and numReturn still see the last letter layout.
	 */
	private void changeToNumber() {
		if (mListener != null) {
			mListener.onViewChangeMethod(ENGLISH);
			mListener.onViewChangeMethod(NUMBER);
		}
		mMethodType = NUMBER;

		softInputboardChangeTo(SOFTKEYBOARD_TYPE_T9_NUMBER);
		addClickListeners();
	}

	private void changeToEnglish() {
		changeToEnglish(false);
	}

	/**
	 * Unless it is returning from numbers, a shift that is on or held is turned off: status 2 runs
	 * the lowercase branch and leaves 3. The shift key is looked up again after the swap, and
	 * English is saved as the full style.
	 */
	private void changeToEnglish(boolean isNumReturn) {
		if (mListener != null)
			mListener.onViewChangeMethod(ENGLISH);
		setChangeText(2);
		mSkbIsPinyin = false;
		softInputboardChangeTo(SOFTKEYBOARD_TYPE_ALL_ENGLISH);
		mMethodType = ENGLISH;
		addClickListeners();
		mShift = (ImageButton) mMainView.findViewById(R.id.main_key_shift);
		if (!isNumReturn && mShiftStatus % 3 != 0) {
			mShiftStatus = 2;
			shfitClicked();
		}
		mCurrentSKBType = SOFTKEYBOARD_TYPE_ALL;
		mSharedSetting.saveSKBState(SOFTKEYBOARD_TYPE_ALL);
		mMethod = 2;
	}

	/**
	 * Swaps in the T9 or the full pinyin layout by mIsT9Pinyin; softInputboardChangeTo updates
	 * mCurrentSKBType, which is then saved.
	 */
	private void changeToPinyin() {
		if (mListener != null) {
			mListener.onViewChangeMethod(PINYING);
		}
		mSkbIsPinyin = true;
		mMethod = 1;
		setChangeText(0);
		mMethodType = PINYING;
		if (mIsT9Pinyin) {
			softInputboardChangeTo(SOFTKEYBOARD_TYPE_T9);
		} else {
			softInputboardChangeTo(SOFTKEYBOARD_TYPE_ALL_PINYIN);
		}

		mSharedSetting.saveSKBState(mCurrentSKBType);

		changeStyleColor();

		addClickListeners();
	}

	/*
	 * 切换键盘样式
	 */
	private void softInputboardChangeTo(int style) {

		// Replaces the key area with the layout for style and resizes the shared keys. T9 pinyin
		// shows the T9 key and the style buttons and gives delete and action the T9 size; full
		// pinyin shows the style buttons; the number layout relabels the number key with the back
		// string. An unknown style returns before anything is swapped.
		LinearLayout content;
		String NumText = "123";
		Point delete = mDeletePoint;
		Point action = mEnterPoint;
		Point padding = mDeletePadding;

		int JuhaoVisible = View.GONE;
		int stylebutton = View.GONE;

		// padding is mDeletePadding itself, so this overwrites the stored y with x for good; from
		// the first call on, the delete key gets the small padding on every side.
		padding.y = padding.x;
		switch (style) {
		case SOFTKEYBOARD_TYPE_T9:
			Log.i(TAG, "case t9拼音");
			padding = mDeletePadding;
			JuhaoVisible = View.VISIBLE;
			content = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.t9_pinyin_center, null);
			delete = mT9Point;
			action = mT9Point;
			mCurrentSKBType = SOFTKEYBOARD_TYPE_T9;
			stylebutton = View.VISIBLE;
			break;
		case SOFTKEYBOARD_TYPE_ALL_PINYIN:
			Log.i(TAG, "case 全键拼音");
			content = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.softboard_pinyin_qwerty, null);
			mCurrentSKBType = SOFTKEYBOARD_TYPE_ALL;
			stylebutton = View.VISIBLE;
			break;
		case SOFTKEYBOARD_TYPE_ALL_ENGLISH:
			Log.i(TAG, "case 英文");
			content = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.softboard_english_qwerty, null);
			break;
		case SOFTKEYBOARD_TYPE_T9_NUMBER:
			NumText = mContext.getString(R.string.label_key_back);
			content = (LinearLayout) LayoutInflater.from(mContext).inflate(
					R.layout.t9_number_center, null);
			break;
		default:
			return;
		}
		for (View view : ClickableFinder.getClickables(content)) {
			if (view.getTag() != null && view instanceof Button) {
				Button button = (Button) view;
			}
		}

		mStyleT9.setVisibility(stylebutton);
		mStyleAll.setVisibility(stylebutton);
		mSoftInputboard.removeAllViews();
		mSoftInputboard.addView(content);
		mSoftInputboard.invalidate();

		mJuhao.setSelected(false);
		mJuhao.setVisibility(JuhaoVisible);

		mJuhao.invalidate();

		// change number
		mNumber.setText(NumText);
		mNumber.invalidate();

		// change enter text
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		param.width = action.x;
		param.height = action.y;
		mAction.setLayoutParams(param);
		mAction.invalidate();
		// The old label is flattened, then stacked one character per line for every style except
		// T9; it must not be empty.
		String label = mAction.getText().toString();

		label = label.replace("\n", "");

		if (style != SOFTKEYBOARD_TYPE_T9) {
			String temp = "" + label.charAt(0);
			for (int i = 1; i < label.length(); i++) {
				temp += "\n" + label.charAt(i);
			}
			label = temp;
		}

		mAction.setText(label);

		// change delete button size
		LayoutParams param2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		param2.width = delete.x;
		param2.height = delete.y;
		// Layout margins are in pixels, so this is 12 px.
		param2.bottomMargin = 12;
		mDeleteButton.setLayoutParams(param2);
		mDeleteButton.setPadding(padding.x, padding.y, padding.x, padding.y);
		mDeleteButton.invalidate();

	}

	/**
	 * Leaves the long press on delete unconsumed.
	 */
	@Override
	public boolean onLongClick(View v) {

		return false;
	}

	/**
	 * While results are pending, space selects through onViewSelect(-1) and the listener decides
	 * what that means; otherwise it types a space. mResults keeps the last list, even an empty
	 * one.
	 */
	private void doSpace() {
		if (mResults != null && mResults.getResultCount() > 0) {
			mListener.onViewSelect(-1);
		} else {
			mListener.onViewInput(" ");
		}
	}

	/**
	 * Hovering moves the highlight as the arrow keys do; leaving a view deselects it without
	 * moving focus. Returning false leaves the event for other handling.
	 */
	private OnHoverListener mOnHoverListener = new OnHoverListener() {

		@Override
		public boolean onHover(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_HOVER_ENTER:
				view.setSelected(true);
				if (mCurFocus != view) {
					changeFocus(view);
				}
				break;
			case MotionEvent.ACTION_HOVER_EXIT:
				view.setSelected(false);
				break;
			}

			return false;
		}
	};

	/**
	 * True if quick candidate selection has run since the latest sendKey call began.
	 */
	public boolean whetherVirtualClick() {
		return mVirtualClick;
	}

	public boolean isVirtualKeyVisible() {
		return mSoftKeyboard.getVisibility() == View.VISIBLE;
	}

	/**
	 * A popup has opened: keyed input goes off, and the highlight is removed 100 ms later, after
	 * any selection that changeFocus has posted.
	 */
	@Override
	public void onShow() {
		mIsKeyInput = false;
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mCurFocus.setSelected(false);

			}
		}, 100);

	}

	/**
	 * A popup has closed: keyed input resumes and the current focus is highlighted again at once.
	 */
	@Override
	public void onClose() {
		mIsKeyInput = true;
		mCurFocus.setSelected(true);

	}
}
