/*
 * Turns key presses into English text for an input method, sending commits, composing text and
 * candidate lists to a CommitListener. Digit keys take a T9 path through the shared KeyInputCore,
 * and other keys take a full-keyboard path. Switching between the two with keys pending commits
 * the pending composition first. Pending state is mInputedChars, the keys not yet turned into
 * words, plus the candidates chosen so far. update resets the core, replays every pending key and
 * reports the candidates and composing text.
 */
package com.obdano.ime.method;

import android.content.Context;
import android.util.Log;

import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.impl.KeyInputCore;
import com.obdano.ime.MethodListener;
import com.obdano.ime.MethodType;
import com.obdano.ime.util.IMEConstants;
import com.obdano.multiscreen.tv.R;

import java.util.LinkedList;

public class MethodEnglish implements MethodType {
	
	private KeyInputCore mInputCore = null;
	
	private String mInputedChars = "";
	private LinkedList<Candindates> mlstCandindates = new LinkedList<Candindates>();
	private boolean mIsT9;
	
	/**
	 * Letters for keys '2' to '9', indexed by the key character minus '2', so '2' maps to index 0
	 * and '9' to index 7.
	 */
	private static final String gKeySeqs[] = {
		"abc",
		"def",
		"ghi",
		"jkl",
		"mno",
		"pqrs",
		"tuv",
		"wxyz",
	};
	
	/**
	 * Multi-tap cycles: lowercase letters, then the digit, then capitals. doMulType picks count
	 * modulo the length, so '7' with count 5 gives 'P' from "pqrs7PQRS".
	 */
	private static final String[] mKeys = new String[] { 
        "abc2ABC",
		"def3DEF",
		"ghi4GHI",
		"jkl5JKL",
		"mno6MNO",
		"pqrs7PQRS",
		"tuv8TUV",
		"wxyz9WXYZ",
		};
	
	private Context mContext;
	private MethodListener.CommitListener mListener;
	
	public MethodEnglish(Context context,MethodListener.CommitListener listener) {
		mContext = context;
		mListener = listener;
		
		mInputCore = KeyInputCore.getInstance(context);
	}
	
	/**
	 * True only when at least one candidate has been chosen and keys remain pending.
	 */
	private boolean hasComposingText() {
		return mlstCandindates.size() > 0 && mInputedChars.length() > 0;
	}
	
	/**
	 * Chosen words in selection order, followed by the raw pending keys. A chosen "hello" with
	 * pending "96" gives "hello96".
	 */
	private String getComposingText() {
		String commitText = "";
		for(Candindates text : mlstCandindates) {
			commitText += text.words;
		}
		
		return commitText + mInputedChars;
	}
	
	@Override
	public void reset() {
		mInputedChars = "";
		mlstCandindates.clear();
		update();
	}

	@Override
	public boolean doAction() {
		// Returns false with nothing composed, so the caller can handle the key itself. Otherwise
		// it commits, clears and calls update so the listener sees an empty state.
		if(!hasComposingText()) {
			return false;
		}
		
		mListener.onMethodCommitText(getComposingText());
		
		mInputedChars = "";
		mlstCandindates.clear();
		update();
		
		return true;
	}

	@Override
	public boolean doDelete() {
		// Deleting first undoes the last candidate choice by putting its consumed keys back in
		// front of the pending keys. Only after that does it drop pending keys one at a time. It
		// returns false when there is nothing left.
		if(mlstCandindates.size() > 0) {
			Candindates cand = mlstCandindates.getLast();
			mlstCandindates.removeLast();
			
			mInputedChars = cand.inputChars + mInputedChars;
			update();
		} else if(mInputedChars.length() > 0) {
			mInputedChars = mInputedChars.substring(0, mInputedChars.length() - 1);
			update();
		} else {
			return false;
		}

		return true;
	}
	
	private void update() {
		// The core is rebuilt from scratch on each call: processing is reset and every pending key
		// is fed again. The mode values are passed to the core as they stand.
		if(mInputedChars.length() > 0) {
			if(mIsT9) {
				// T9输入
				mInputCore.setInputMode(20);
				mInputCore.resetKeyProcessing(0);
				char chars[] = mInputedChars.toCharArray();
				for(int i = 0; i < chars.length; ++i) {
					mInputCore.processInputKey(chars[i], gKeySeqs[chars[i] - '2']);
				}
			} else {
				// 全键，全输入
				mInputCore.setInputMode(4);
				mInputCore.resetKeyProcessing(0);
				char chars[] = mInputedChars.toLowerCase().toCharArray();
				for(int i = 0; i < chars.length; ++i) {
					mInputCore.processInputSingleKey(chars[i]);
				}
			}
		} else {
			mInputCore.resetKeyProcessing(0);
		}

		String actionLabel = null;
		if(hasComposingText()) {
			actionLabel = mContext.getText(R.string.label_action_key_ok).toString();
		}
		
		mListener.onMethodUpdate(mResults, actionLabel);
		
		mListener.onMethodComposingUpdate(getComposingText());
	}
	
	/**
	 * Same as update, except that the composing update is sent only when the composed text is not
	 * empty. resetByStart uses this.
	 */
	private void updateReset() {
		if(mInputedChars.length() > 0) {
			if(mIsT9) {
				// T9输入
				mInputCore.setInputMode(20);
				mInputCore.resetKeyProcessing(0);
				char chars[] = mInputedChars.toCharArray();
				for(int i = 0; i < chars.length; ++i) {
					mInputCore.processInputKey(chars[i], gKeySeqs[chars[i] - '2']);
				}
			} else {
				// 全键，全输入
				mInputCore.setInputMode(4);
				mInputCore.resetKeyProcessing(0);
				char chars[] = mInputedChars.toLowerCase().toCharArray();
				for(int i = 0; i < chars.length; ++i) {
					mInputCore.processInputSingleKey(chars[i]);
				}
			}
		} else {
			mInputCore.resetKeyProcessing(0);
		}

		String actionLabel = null;
		if(hasComposingText()) {
			actionLabel = mContext.getText(R.string.label_action_key_ok).toString();
		}
		
		mListener.onMethodUpdate(mResults, actionLabel);
		
		String str = getComposingText();
		if(str!=null && !"".equals(str)){
			mListener.onMethodComposingUpdate(getComposingText());
		}
	}

	@Override
	public void doType(char key) {
		Log.d("dotype", key+ "");
		boolean isT9 = Character.isDigit(key);
		// Mixing digit and letter keys while keys are pending commits the old composition first.
		if(mInputedChars.length() > 0 && isT9 != mIsT9) {
			doAction();
		}
	
		mIsT9 = isT9;
		
		if(mIsT9) {
			mListener.onMethodCommitText(String.valueOf(key));
		} else {
			mListener.onMethodCommitText(String.valueOf(key));
		}
		// The key has already been committed, so pending keys are cleared and update reports the
		// state for empty input.
		mInputedChars = "";
		
		update();
	}
	
	@Override
	public void doMulType(char key, int count) {
		boolean isT9 = Character.isDigit(key);
		if(mInputedChars.length() > 0 && isT9 != mIsT9) {
			doAction();
		}
		
		mIsT9 = isT9;
		if(mIsT9) {
			
			switch (key) {
			case '0':
				// With more than one candidate showing, the first is selected before the separator
				// is shown.
				if(mResults.getResultCount() > 1) {
					doSelect(0);
				}
				mListener.onMethodComposingUpdate(IMEConstants.SPACE[count % IMEConstants.SPACE.length]);
				return;
			case '1':
				if(mResults.getResultCount() > 1) {
					doSelect(0);
				}
				
				// Repeated presses of '1' cycle through comma, full stop and an empty commit by
				// count modulo 3.
				switch (count % 3) {
				case 0:
					mListener.onMethodComposingUpdate(",");
					break;
				case 1:
					mListener.onMethodComposingUpdate(".");
					break;
				case 2:
					mListener.onMethodCommitText("");
					break;
				default:
					break;
				}
				return;
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9': {
				// The key digit minus 2 indexes mKeys, so '4' with count 2 gives
				// "ghi4GHI".charAt(2), which is 'i'.
				int index = Integer.parseInt(String.valueOf(key)) - 2;
				char word = mKeys[index].charAt(count % mKeys[index].length());
				mListener.onMethodComposingUpdate(String.valueOf(word));
				break;
			}
			default:
				break;
			}
		} else {
			mListener.onMethodCommitText(String.valueOf(key));
		}
		
		// Pending keys are cleared without calling update, unlike doType.
		mInputedChars = "";
	}

	@Override
	public void doSelect(int index) {
		// In T9 the consumed keys are the prefix of the pending keys that is as long as the core's
		// combination string. On the full keyboard the combination string itself is stored.
		Candindates cand = new Candindates();
		cand.words = mInputCore.getCandidateWordByIndex(index);

		if(mIsT9) {
			cand.inputChars = mInputedChars.substring(0, mInputCore.getCombinationString(index).length());
		} else {
			cand.inputChars = mInputCore.getCombinationString(index);
		}
		
		mlstCandindates.add(cand);
		
		if(cand.inputChars != null){
			mInputedChars = mInputedChars.substring(cand.inputChars.length());
		}else{
			mInputedChars = "";
		}

		// If keys remain, the core is re-run on them. Otherwise the chosen words are committed and
		// the state is cleared without calling update.
		if(mInputedChars.length() > 0) {
			update();
		} else {
			String commitText = getComposingText();
			mListener.onMethodCommitText(commitText);
			mInputedChars = "";
			mlstCandindates.clear();
		}
	}
	
	/**
	 * Counts and words are read from the core when queried, so they always reflect the most recent
	 * key replay.
	 */
	private MethodListener.ResultsListener mResults = new MethodListener.ResultsListener() {

		@Override
		public int getResultCount() {
			return mInputCore.getCandidateWordsCount(false);
		}

		@Override
		public String getResult(int index) {
			return mInputCore.getCandidateWordByIndex(index);
		}

	};

	@Override
	public void resetByStart() {
		mInputedChars = "";
		mlstCandindates.clear();
		updateReset();
	}
	
	/**
	 * One chosen word and the input keys it consumed, kept so doDelete can restore those keys.
	 */
	private class Candindates {
		
		public String words;
		public String inputChars;
	}

}
