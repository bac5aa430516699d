/*
 * Shows a bottom-anchored, non-focusable system alert dialog with a row of tab buttons above a
 * grid of symbol buttons; clicking a symbol commits its text through the InputListener and closes
 * the window. show() rebuilds the tabs and the grid, and it must run before any key handling,
 * because it sets mTitleTab, mTableGrid, mFocus and mTabSelected. D-pad keys passed to
 * dispatchKeyEvent move focus and selected state by hand between the tabs and the grid, and
 * nextChildOfGrid works out grid moves from child indexes. Keys delivered to the dialog itself go
 * through dispatchInnerKey. Cancelling or calling dismiss() notifies the close listener.
 */
package com.obdano.ime.method;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.obdano.ime.InputListener;
import com.obdano.ime.OnShowListener;
import com.obdano.ime.util.IMEConstants;
import com.obdano.multiscreen.tv.R;

public class MethodSymbol implements View.OnClickListener , View.OnHoverListener {
	private Context mContext;
	private InputListener mListener;
	private OnShowListener closeListener;
	
	private LinearLayout mTitleTab;
	private GridLayout mTableGrid;
	private View mFocus;
	private View mTabSelected;
	private boolean mShift;
	private int mWidthBtn;
	private int mHeightBtn;
	private int mXMargin;
	private int mYMargin;
	private int mTabTextSize;
	
	private Dialog mWindow;
	private LinearLayout mView;
	
	public MethodSymbol(Context context) {
		mContext = context;
		mWindow = new Dialog(context, R.style.Speech);
		WindowManager.LayoutParams p = mWindow.getWindow().getAttributes();
		p.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;  
		p.setTitle("InputMethod");
		p.gravity = Gravity.BOTTOM;
		p.width = WindowManager.LayoutParams.WRAP_CONTENT;
		p.height = 0;
		mWindow.getWindow().setAttributes(p);
		// FLAG_DIM_BEHIND is in the mask but not in the flags, so dimming is switched off while
		// the other two flags are set.
		mWindow.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Sizes the window to its content, replacing the zero height set on the attributes above.
		mWindow.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		
		mView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.symbol_table, null);
		mWindow.setContentView(mView);
		// An outside touch cancels the dialog, which reaches the close listener through the cancel
		// callback.
		mWindow.setCanceledOnTouchOutside(true);
		mWindow.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (closeListener != null) {
					closeListener.onClose();
				}
			}
		});
		
		mWindow.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return dispatchInnerKey(event);
			}
		});
		
		mWidthBtn = (int)mContext.getResources().getDimension(R.dimen.symbol_button_width);
		mHeightBtn = (int)mContext.getResources().getDimension(R.dimen.symbol_button_height);
		// Each button gets half the interval on every side, so two neighbours add up to the full
		// gap; for example, an interval of 8 gives margins of 4.
		mXMargin = (int)mContext.getResources().getDimension(R.dimen.symbol_interval_x) / 2;
		mYMargin = (int)mContext.getResources().getDimension(R.dimen.symbol_interval_y) / 2;
		mTabTextSize = (int)mContext.getResources().getDimension(R.dimen.symbol_tab_text_size);
	}
	
	public void setListener(InputListener listener) {
		mListener = listener;
	}
	
	public void setOnCloseLisenter(OnShowListener listener){
		closeListener=listener;
	}
	
	/**
	 * A methodtype of 2 opens on tab 1 (SYMBOL_EN); any other value opens on tab 0.
	 */
	public void show(int methodtype, int shiftDown) {
		mTitleTab = (LinearLayout) mView.findViewById(R.id.head);
		mTableGrid = (GridLayout) mView.findViewById(R.id.body);
		// Views are cleared first, so repeated calls do not pile up duplicate tabs.
		mTitleTab.removeAllViews();
		mTableGrid.removeAllViews();
		
		for (int i = 0; i < IMEConstants.TAB_TITLE.length; i++) {
			final int tabIndex = i;
			Button tab = (Button)LayoutInflater.from(mContext).inflate(R.layout.symbol_button, null);
			tab.setText(IMEConstants.TAB_TITLE[i]);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.height = mHeightBtn;
			param.width = mWidthBtn;
			param.setMargins(mXMargin, mYMargin, mXMargin, mYMargin);
			tab.setLayoutParams(param);
			// getDimension returns pixels, while setTextSize(float) takes sp, so the size is
			// divided by IMEConstants.Density.
			tab.setTextSize(mTabTextSize / IMEConstants.Density);
			// When a tab gains focus, the grid is refilled with that tab's symbols and the tab
			// becomes both the focused and the selected view.
			tab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						fillTable(tabIndex);
						mFocus.setSelected(false);
						mTabSelected.setSelected(false);
						mFocus = v;
						mTabSelected = v;
						mFocus.requestFocus();
						mFocus.setSelected(true);
					}
				}
			});
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fillTable(tabIndex);
					mTabSelected.setSelected(false);
					v.setSelected(true);
					mTabSelected = v;
					mFocus = v;
					mFocus.requestFocus();
				}
			});
			mTitleTab.addView(tab);
		}
		if (methodtype == 2) {
			fillTable(1);
			mTabSelected = mTitleTab.getChildAt(1);
			mTabSelected.setSelected(true);
			mFocus = mTabSelected;
			mFocus.requestFocus();
		} else {
			fillTable(0);
			mTabSelected = mTitleTab.getChildAt(0);
			mTabSelected.setSelected(true);
			mFocus = mTabSelected;
			mFocus.requestFocus();
		}
		mWindow.show();
	}
	
	/**
	 * The grid defaults to 10 columns at normal width. The internet and face sets use 6 columns at
	 * 1.6 times the width; for example, a width of 60 becomes 96.
	 */
	private void fillTable(int type) {
		mTableGrid.removeAllViews();
		String[] symbol = null;
		int width = mWidthBtn;
		mTableGrid.setColumnCount(10);
		switch (type) {
		case 0:
			symbol = IMEConstants.SYMBOL_CN;
			break;
		case 1:
			symbol = IMEConstants.SYMBOL_EN;
			break;
		case 2:
			symbol = IMEConstants.SYMBOL_INTERNET;
			mTableGrid.setColumnCount(6);
			width = (int)(mWidthBtn * 1.6f);
			break;
		case 3:
			symbol = IMEConstants.SYMBOL_FACE;
			mTableGrid.setColumnCount(6);
			width = (int)(mWidthBtn * 1.6f);
			break;
		case 4:
			symbol = IMEConstants.SYMBOL_NUM;
			break;
		case 5:
			symbol = IMEConstants.SYMBOL_SPECIAL;
			break;
		case 6:
			symbol = IMEConstants.SYMBOL_NO;
			break;
		case 7:
			symbol = IMEConstants.SYMBOL_GREECE;
			break;
		default:
			break;
		}
		for (int i = 0; i < symbol.length; i++) {
			Button btn = (Button)LayoutInflater.from(mContext).inflate(R.layout.symbol_button, null);
			// The tag holds the exact text that onClick commits.
			btn.setTag(symbol[i]);
			btn.setText(symbol[i]);
			// Clearing the transformation makes the button show the symbol unchanged, not altered
			// by a style such as all caps.
			btn.setTransformationMethod(null);
			GridLayout.LayoutParams param = new GridLayout.LayoutParams();
			param.setMargins(mXMargin, mYMargin, mXMargin, mYMargin);
			param.height = mHeightBtn;
			param.width = width;
			btn.setLayoutParams(param);
			btn.setOnClickListener(this);
			btn.setOnHoverListener(this);
			mTableGrid.addView(btn);
		}
	}
	
	public void dismiss() {
		mWindow.cancel();
		if (closeListener != null) {
			closeListener.onClose();
		}
	}
	
	public boolean isShowing() {
		return mWindow.isShowing();
	}
	
	@Override
	public void onClick(View v) {
		// Commits the symbol, then closes the window.
		mListener.onViewCommitText(v.getTag().toString());
		dismiss();
	}
	
	/**
	 * Every non-up action is consumed and returns true, while key-up events return false. In the
	 * tab row, moving left or right requests focus on the new tab, so its focus listener refills
	 * the grid.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		Log.d("SymbolView", "inputmethod service receive keys");
		if (event.getAction() != KeyEvent.ACTION_UP) {
			if (mFocus.getParent() == mTitleTab) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
					// Moving down from any tab always lands on the first grid cell.
					mFocus = mTableGrid.getChildAt(0);
					mFocus.requestFocus();
					mFocus.setSelected(true);
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
					int index = mTitleTab.indexOfChild(mFocus) - 1;
					if (index >= 0) {
						mFocus.setSelected(false);
						mFocus = mTitleTab.getChildAt(index);
						mFocus.requestFocus();
						mFocus.setSelected(true);
						mTabSelected = mFocus;
					}
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
					int index = mTitleTab.indexOfChild(mFocus) + 1;
					if (index < mTitleTab.getChildCount()) {
						mFocus.setSelected(false);
						mFocus = mTitleTab.getChildAt(index);
						mFocus.requestFocus();
						mFocus.setSelected(true);
						mTabSelected = mFocus;
					}
				}
			} else if (mFocus.getParent() == mTableGrid) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_DOWN:
					moveGridLayoutSelection(null, View.FOCUS_DOWN);
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					moveGridLayoutSelection(null, View.FOCUS_LEFT);
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					moveGridLayoutSelection(null, View.FOCUS_RIGHT);
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					// Cells in the top row (index below the column count) go back to the selected
					// tab; with 10 columns, index 7 returns to the tab, while index 13 moves up to
					// 3.
					int index = mTableGrid.indexOfChild(mFocus);
					if (index < mTableGrid.getColumnCount()) {
						mFocus.setSelected(false);
						mFocus = mTabSelected;
						mFocus.requestFocus();
					} else {
						moveGridLayoutSelection(null, View.FOCUS_UP);
					}
					break;
				// Enter clicks the focused cell, which commits its symbol and closes the window.
				case KeyEvent.KEYCODE_ENTER:
					((Button) mFocus).performClick();
					break;
				default:
					break;
				}
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns false in most cases so the dialog keeps its default key handling. Up from the grid's
	 * top row is consumed after focus moves back to the selected tab.
	 */
	private boolean dispatchInnerKey(KeyEvent event) {
		Log.d("SymbolView", "symbol window receive keys");
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
				&& mTabSelected.findFocus() != null) {
			// findFocus returns the focused view inside mTabSelected, or the tab itself when it
			// holds focus.
			mTabSelected = mTabSelected.findFocus();
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			View focusOld = mTableGrid.findFocus();
			if (focusOld != null) {
				int index = mTableGrid.indexOfChild(focusOld);
				if (index < mTableGrid.getColumnCount()) {
					mTabSelected.requestFocus();
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Works only on child indexes in row-major order, so the row and column come from the column
	 * count.
	 */
	private View nextChildOfGrid(GridLayout parent, View view, int direction) {
		if (parent == null) {
			parent = mTableGrid;
		}
		int index = parent.indexOfChild(view);
		int max = parent.getChildCount();
		int column = parent.getColumnCount();
		switch (direction) {
		case View.FOCUS_RIGHT:
			// Moving right from the last cell of a short final row jumps back to the start of that
			// row. Example with 23 cells and 10 columns: index 22 becomes 23 - 3 = 20.
			if (index == max - 1 && max % column != 0) {
				index = max - max % column;
			} else {
				// Past the last cell of a full final row, the move wraps to cell 0.
				index = (index + 1 + max) % max;
			}
			break;
		case View.FOCUS_LEFT:
			// Left from cell 0 wraps to the last cell.
			index = (index - 1 + max) % max;
			break;
		case View.FOCUS_DOWN:
			if (index + column < max) {
				index += column;
			} else {
				// A move down that would go past the end clamps to the last cell; with 23 cells
				// and 10 columns, index 15 goes to 22.
				index = max - 1;
			}
			break;
		case View.FOCUS_UP:
			// In the top row, up leaves the index unchanged.
			if (index - column >= 0) {
				index -= column;
			}
			break;
		}
		return parent.getChildAt(index);
	}
	
	/**
	 * Moves the selected state together with focus, because mFocus is what dispatchKeyEvent reads
	 * on the next key.
	 */
	private void moveGridLayoutSelection(View view, int direction) {
		if (view == null) {
			view = mFocus;
		}
		view.setSelected(false);
		view = nextChildOfGrid(null, view, direction);
		view.requestFocus();
		view.setSelected(true);
		mFocus = view;
	}
	
	@Override
	public boolean onHover(View v, MotionEvent event) {
		// Hovering over a button moves focus to it. The method returns false, so the hover event
		// is not consumed.
		if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
			v.requestFocus();
		} else {
			event.getAction();
		}
		return false;
	}

}
