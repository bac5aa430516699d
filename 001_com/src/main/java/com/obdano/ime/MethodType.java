package com.obdano.ime;

/**
 * A method that takes typed keys.
 */
public interface MethodType extends MethodListener {

	void doType(char key);

	/** A multi-tap key pressed count times in a row. */
	void doMulType(char key, int count);
}
