package com.obdano.ime;

/**
 * An input method (pinyin, English, number, prediction) driven by the service.
 */
public interface MethodListener {

	/** The candidates of a method. */
	interface ResultsListener {

		int getResultCount();

		String getResult(int index);
	}

	/** What a method hands to the editor through the service. */
	interface CommitListener {

		/** New candidates; actionLabel is null when nothing is composed. */
		void onMethodUpdate(ResultsListener results, String actionLabel);

		void onMethodCommitText(String text);

		void onMethodComposingUpdate(String text);
	}

	void reset();

	/** Commits the composing text; false when there is none. */
	boolean doAction();

	/** Deletes one step of the composing text; false when there is none. */
	boolean doDelete();

	void doSelect(int index);

	/** Clears the method when an editor starts. */
	void resetByStart();
}
