/*
 * Shows next-word predictions after a character is typed. The last character of the input goes to
 * the shared KeyInputCore, and the returned candidate count is stored in mResultCount. The
 * listener then gets an anonymous ResultsListener that reads candidates from the core by index.
 * mResultCount is the only state: zero means no list, and reset, action, delete and selection all
 * set it to zero.
 */
package com.obdano.ime.method;

import android.content.Context;

import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.impl.KeyInputCore;
import com.obdano.ime.MethodListener;
import com.obdano.multiscreen.tv.R;

public class MethodPredict implements MethodListener {
	private Context mContext;
	private CommitListener mListener;
	private KeyInputCore mInputCore;
	private int mResultCount;
	
	/**
	 * Words are fetched from the core on each getResult call rather than copied, so the stored
	 * count alone decides how many positions the listener may ask for.
	 */
	private ResultsListener mResults = new ResultsListener() {
		@Override
		public int getResultCount() {
			return mResultCount;
		}

		@Override
		public String getResult(int position) {
			return mInputCore.getCandidateWordByIndex(position);
		}
	};

	public MethodPredict(Context context, CommitListener listener) {
		mContext = context;
		mListener = listener;
		mInputCore = KeyInputCore.getInstance(context);
		mResultCount = 0;
	}

	@Override
	public void reset() {
		mResultCount = 0;
		mListener.onMethodUpdate(mResults, null);
	}

	public void doInput(String letter) {
		String action = null;
		// Empty input is ignored without notifying the listener.
		if (letter.length() > 0) {
			mResultCount = mInputCore.getPredictWordsCount(
					new char[] { letter.charAt(letter.length() - 1) }, false);
			// The action label is offered only while predictions exist; a later doAction call with
			// a non-zero count clears them and returns true.
			if (mResultCount > 0) {
				action = mContext.getString(R.string.label_action_key_stop);
			}
			mListener.onMethodUpdate(mResults, action);
		}
	}

	@Override
	public boolean doAction() {
		boolean result = false;
		if (mResultCount > 0) {
			mResultCount = 0;
			mListener.onMethodUpdate(mResults, null);
			result = true;
		}
		return result;
	}

	@Override
	public boolean doDelete() {
		// Any predictions are cleared, but this always returns false, whatever was cleared.
		doAction();
		return false;
	}

	@Override
	public void doSelect(int position) {
		if (mResultCount > 0) {
			// The word is read before the count is zeroed; selection commits text without sending
			// a further update.
			String word = mResults.getResult(position);
			mResultCount = 0;
			mListener.onMethodCommitText(word);
		}
	}

	@Override
	public void resetByStart() {
		mResultCount = 0;
		mListener.onMethodUpdate(mResults, null);
	}

}
