package com.obdano.ime;

/**
 * Told when a popup of the keyboard opens and closes.
 */
public interface OnShowListener {

	void onShow();

	void onClose();
}
