/*
 * Numeric input that commits each typed key directly and keeps no composing state. Reset, select
 * and restart do nothing. Action and delete return false so the caller handles those keys. A space
 * key commits "1" in place of itself.
 */
package com.obdano.ime.method;

import android.content.Context;

import com.obdano.ime.MethodListener;
import com.obdano.ime.MethodType;

public class MethodNum implements MethodType {

	private Context mContext;
	private MethodListener.CommitListener mListener;

	public MethodNum(Context context, MethodListener.CommitListener listener) {
		mContext = context;
		mListener = listener;
	}
	
	@Override
	public void reset() {
		return;
	}

	@Override
	public boolean doAction() {
		return false;
	}

	@Override
	public boolean doDelete() {
		
		return false;
	}

	@Override
	public void doSelect(int index) {
		
		return;
	}
	
	@Override
	public void doType(char key) {
		if (key == ' ') {
			mListener.onMethodCommitText("1");
		} else {
			mListener.onMethodCommitText(String.valueOf(key));			
		}
		return;
	}
	
	/**
	 * The count is ignored, so each multi-tap call commits the key once.
	 */
	@Override
	public void doMulType(char key, int count) {

		mListener.onMethodCommitText(String.valueOf(key));

		return;
	}

	@Override
	public void resetByStart() {
		
		return;
	}
}
