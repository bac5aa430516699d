package com.obdano.ime;

/**
 * What the keyboard views report to the input method service.
 */
public interface InputListener {

	/** The soft keyboard was shown (true) or hidden (false). */
	void onViewChange(boolean showSkb);

	void onViewDelete();

	/** Drops the composing text. */
	void onViewReset();

	/** Closes the keyboard. */
	void onViewCancel();

	/** Commits the composing text, then the given text. */
	void onViewInput(String text);

	/** Clears the meta key states after a shifted symbol. */
	void onViewMetaed();

	/** A multi-tap key pressed count times in a row. */
	void onViewMulType(char key, int count);

	void onViewType(char key);

	/** Sends a key on to the editor. */
	void onViewSendKey(int keyCode);

	/** Picks candidate index; -1 picks the default one. */
	void onViewSelect(int index);

	void onViewCommitText(String text);

	boolean isPinyinMethod();

	/** 0 pinyin, 1 English, 2 number. */
	void onViewChangeMethod(int method);

	/** The action key: commits the composing text, or runs the editor's action. */
	void onViewAction();
}
