/*
 * Turns key presses into Chinese text from T9 digits or full letters through the shared
 * KeyInputCore, reporting candidates, composing text and commits to a CommitListener. The
 * composition is the chosen candidate words plus the pending keys in mInputedChars. Each update
 * resets the core and replays all pending keys. Reporting is deferred through a Handler: update
 * posts message 1, whose handler reports the candidates and schedules message 2 100 ms later.
 * Message 2 then pushes composing text built from the chosen words, the core's first combination
 * string and the keys it leaves untranslated.
 */
package com.obdano.ime.method;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.inputmethod.business.inputdecode.impl.keystoke.impl.KeyInputCore;
import com.obdano.ime.MethodListener;
import com.obdano.ime.MethodType;
import com.obdano.ime.util.IMETools;
import com.obdano.multiscreen.tv.R;

import java.util.LinkedList;

public class MethodPinyin implements MethodType,Handler.Callback {
	
	private KeyInputCore mInputCore = null;
	
	private String mInputedChars = "";
	private LinkedList<Candindates> mlstCandindates = new LinkedList<Candindates>();
	private Handler mHandler;
	
	/**
	 * Static, so the T9 or full-keyboard mode is shared by every instance of this class.
	 */
	private static Boolean mIsT9 = false;
	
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
	
	private Context mContext;
	private MethodListener.CommitListener mListener;
	
	public MethodPinyin(Context context,MethodListener.CommitListener listener) {
		mContext = context;
		mListener = listener;
		
		mInputCore = KeyInputCore.getInstance(context);
		mHandler = new Handler(this);
	}
	
	/**
	 * True when either a candidate has been chosen or keys are pending.
	 */
	private boolean hasComposingText() {
		return mlstCandindates.size() > 0 || mInputedChars.length() > 0;
	}
	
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
		
		Log.d("ImeTouch",hasComposingText() + "");
		if(!hasComposingText()) {
			return false;
		}
		
		// In T9 the commit is the chosen words, then the core's first combination string, then any
		// pending digits past its length. Pending "7464" with combination "pin" commits "pin4".
		if(mIsT9){
			// A null combination is treated as empty, so all pending digits are then committed as
			// typed.
			String t9hasbuffer = mInputCore.getCombinationString(0);
			if(t9hasbuffer == null){
				t9hasbuffer = "";
			}else {
				t9hasbuffer = mInputCore.getCombinationString(0);
			}
			if(mInputedChars.length() > 0) {
				String ret = "";
				for(Candindates words : mlstCandindates) {
					ret += words.words;
				}
				ret += t9hasbuffer;
				ret += mInputedChars.substring(t9hasbuffer.length());
				mListener.onMethodCommitText(ret);
			} else {
				mListener.onMethodCommitText(getComposingText());
			}
		}else{
			mListener.onMethodCommitText(getComposingText());
		}
		
		// State is cleared and update called so the listener's candidate list is emptied after the
		// commit.
		mInputedChars = "";
		mlstCandindates.clear();
		
		update();
			
		return true;
	}

	@Override
	public boolean doDelete() {
		// First undoes the last chosen candidate by restoring its consumed keys in front of the
		// pending keys. Only after that does it drop pending keys one at a time. It returns false
		// when nothing is left.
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
		this.update(true);
	}
	
	/**
	 * With issues true, the report is posted as message 1, so it reaches the listener later on the
	 * handler's thread and a composing text update follows. With false, onMethodUpdate is called
	 * at once and no composing text is sent.
	 */
	private void update(boolean issues) {
		if(mInputedChars.length() > 0) {
			if(mIsT9) {
				// T9输入
				mInputCore.setInputMode(17);
				mInputCore.resetKeyProcessing(0);
				char chars[] = mInputedChars.toCharArray();
				for(int i = 0; i < chars.length; ++i) {
					mInputCore.processInputKey(chars[i], gKeySeqs[chars[i] - '2']);
				}
			} else {
				// 全键，全输入
				mInputCore.setInputMode(1);
				mInputCore.resetKeyProcessing(0);
				char chars[] = mInputedChars.toLowerCase().toCharArray();
				Log.d("Pinyin_in",chars.length+"chars");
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
		
		if(issues){
			Message msg = new Message();
			msg.what = 1;
			msg.obj = actionLabel;
			mHandler.sendMessage(msg);
		}else{
			mListener.onMethodUpdate(mResults, actionLabel);
		}
	}
	
	/**
	 * Defers the report only when the composed text is not empty. Otherwise it reports directly,
	 * with a null action label since nothing is composed.
	 */
	private void updateReset() {
		if(mInputedChars.length() > 0) {
			if(mIsT9) {
				mInputCore.setInputMode(17);
				mInputCore.resetKeyProcessing(0);
				char chars[] = mInputedChars.toCharArray();
				for(int i = 0; i < chars.length; ++i) {
					mInputCore.processInputKey(chars[i], gKeySeqs[chars[i] - '2']);
				}
			} else {
				mInputCore.setInputMode(1);
				mInputCore.resetKeyProcessing(0);
				char chars[] = mInputedChars.toLowerCase().toCharArray();
				Log.d("Pinyin_in",chars.length+"chars");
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
		
		String str = getComposingText();
		if( str!=null && !"".equals(str) ){
			Message msg = new Message();
			msg.what = 1;
			msg.obj = actionLabel;
			mHandler.sendMessage(msg);
		}else{
			mListener.onMethodUpdate(mResults, actionLabel);
		}
	}

	@Override
	public void doType(char key) {
		boolean isT9 = Character.isDigit(key);
		// Switching between digit and letter keys with keys pending does one of two things. If the
		// core has a combination, the first candidate is selected and everything is committed.
		// Otherwise the pending keys are dropped.
		if(this.mInputedChars.length() > 0 && isT9 != mIsT9 ) {
			//选字
			if( this.mInputCore.getCombinationString(0) != null ){
				doSelect(0);
				doAction();
			}else{
				//清空输入
				this.mInputedChars = "";
			}
		}
		if(hasComposingText()){
				Log.d("pinyin",getComposingText());
				// Composed text that IMETools.isSymbol accepts is committed, and cleared, before the
				// new key is appended.
				if(IMETools.isSymbol(getComposingText())){
					mListener.onMethodCommitText(getComposingText());
					mInputedChars = "";
					mlstCandindates.clear();
				}
		}
		
		// The key is appended, and update replays the whole pending string through the core.
		mIsT9 = isT9;
		mInputedChars += key;
		
		update();
	}
	
	@Override
	public void doSelect(int index) {
		// Ignored when no keys are pending.
		if(mInputedChars.length()>0){		
			Candindates cand = new Candindates();
			Log.v("MethodPinyin", "1:" + cand.words);
			Log.v("MethodPinyin", "2:" + index);
			Log.v("MethodPinyin", "3:" + mInputCore.getCandidateWordByIndex(index));
			cand.words = mInputCore.getCandidateWordByIndex(index);
			Log.v("MethodPinyin", "4");
			
			if(mIsT9) {
				Log.v("MethodPinyin", "4:" + cand.inputChars);
				Log.v("MethodPinyin", "5:" + index);
				Log.v("MethodPinyin", "6:" + mInputCore.getCombinationString(index));
				Log.v("MethodPinyin", "7:" + mInputedChars);
				Log.v("MethodPinyin", "8:" + mInputCore.getCombinationString(index).length());
				Log.v("MethodPinyin", "9:" + mInputedChars.substring(0, mInputCore.getCombinationString(index).length()));
				// The consumed T9 prefix is as long as the core's combination string. A
				// combination "ni" over pending "6494" consumes "64".
				cand.inputChars = mInputedChars.substring(0, mInputCore.getCombinationString(index).length());
				Log.v("MethodPinyin", "10");
			} else {
				Log.v("MethodPinyin", "10:" + index);
				Log.v("MethodPinyin", "11:" + cand.inputChars);
				Log.v("MethodPinyin", "12:" + mInputCore.getCombinationString(index));
				cand.inputChars = mInputCore.getCombinationString(index);
				Log.v("MethodPinyin", "13");
			}
			
			mlstCandindates.add(cand);
			
			Log.v("MethodPinyin", "14");
			
			if(cand.inputChars != null){
				Log.v("MethodPinyin", "15:" + cand);
				Log.v("MethodPinyin", "16:" + cand.inputChars);
				Log.v("MethodPinyin", "17:" + cand.inputChars.length());
				Log.v("MethodPinyin", "18:" + mInputedChars);
				Log.v("MethodPinyin", "19:" + mInputedChars.substring(cand.inputChars.length()));
				// The consumed prefix is removed. A null combination leaves the pending keys
				// unchanged.
				mInputedChars = mInputedChars.substring(cand.inputChars.length());
				Log.v("MethodPinyin", "20");
			}else{
				Log.v("MethodPinyin", "21:" + mInputedChars);
				Log.v("MethodPinyin", "22:" + mInputedChars.substring(0));
				mInputedChars = mInputedChars.substring(0);
				Log.v("MethodPinyin", "23");
			}
			
			Log.v("MethodPinyin", "24");
			
			// When input is fully consumed the state is cleared, the listener gets the empty
			// results and then the composed text. Otherwise the core is re-run on the rest.
			if(mInputedChars.length() > 0) {
				update();
			} else {
				String commitText = getComposingText();
				mInputedChars = "";
				mlstCandindates.clear();
				// update(false) runs synchronously, so the listener sees the emptied candidate
				// list before the commit arrives.
				update(false);
				mListener.onMethodCommitText(commitText);
			}
		}
	}
	
	/**
	 * Counts and words are read from the core when queried, so they match the latest replay.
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
	public void doMulType(char key, int count) {
		boolean isT9 = Character.isDigit(key);
		// Sets the mode without committing pending text, unlike doType, which does commit when the
		// mode changes.
		mIsT9 = isT9;
		
		if(mIsT9){
			switch(key){
			case '1':
					// Key '1' discards pending keys, reports at once and then cycles full-width
					// comma, full stop and an empty commit by count modulo 3. Count 4 gives "。".
					mInputedChars = "";
					this.update(false);
					switch(count%3){
					case 0:
						mListener.onMethodComposingUpdate("，");
						break;
					case 1:
						mListener.onMethodComposingUpdate("。");
						break;
					case 2:
						mListener.onMethodCommitText("");
						break;
					}
					break;
				case '0':
					mInputedChars = "";
					this.update(false);
					// Key '0' alternates a space and a return symbol. Count 3 gives "↵".
					String[] SPACE = new String[]{" ","↵"};
					mListener.onMethodComposingUpdate(SPACE[count%SPACE.length]);
					Log.d("space",""+count);
					break;
				default:
					// Other digits fall through to doType and are appended as T9 keys.
					doType(key);
					break;
			}
		}else{
			doType(key);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 1 reports candidates with its action label and schedules message 2. Messages 2
		// and 3 push composing text, and 3 skips empty text.
		switch(msg.what){
		case 2:
			String hasbuffer;
			if(mInputCore.getCombinationString(0) == null){
				hasbuffer = "";
			}else{
				hasbuffer = mInputCore.getCombinationString(0);
			}
			if(mInputedChars.length() > 0) {
				String ret = "";
				for(Candindates words : mlstCandindates) {
					ret += words.words;
				}
				ret += hasbuffer;
				// Pending "7464" with combination "pin" and no chosen words shows "pin4".
				ret += mInputedChars.substring(hasbuffer.length());
				mListener.onMethodComposingUpdate(ret);
			} else {
				mListener.onMethodComposingUpdate(getComposingText());
			}
			break;
		case 3:
			String hasbuffer1;
			if(mInputCore.getCombinationString(0) == null){
				hasbuffer1 = "";
			}else{
				hasbuffer1 = mInputCore.getCombinationString(0);
			}
			if(mInputedChars.length() > 0) {
				String ret = "";
				for(Candindates words : mlstCandindates) {
					ret += words.words;
				}
				ret += hasbuffer1;
				ret += mInputedChars.substring(hasbuffer1.length());
				mListener.onMethodComposingUpdate(ret);
			} else {
				String str = getComposingText();
				if(str!=null && !"".equals(str)){
					mListener.onMethodComposingUpdate(getComposingText());
				}
			}
			break;
		case 1:
			String actionLabel = (String) msg.obj;
			mListener.onMethodUpdate(mResults, actionLabel);
			mHandler.sendEmptyMessageDelayed(2, 100);
			break;
		}
		
		return true;
	}
	
	@Override
	public void resetByStart() {
		// Clears the composition and reports through updateReset, which defers nothing when the
		// text is empty.
		mInputedChars = "";
		mlstCandindates.clear();
		updateReset();
	}
	
	/**
	 * Fields default to empty strings, not null.
	 */
	private class Candindates {
		
		public String words = "";
		public String inputChars = "";
	}

}
