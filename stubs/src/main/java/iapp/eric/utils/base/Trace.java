/*
 * Stand-in for the iapp.eric.utils library's Trace (a private library no registry serves):
 * a log line.
 */
package iapp.eric.utils.base;

import android.util.Log;

public class Trace {
	public static void Info(String msg) {
		Log.i("Trace", msg);
	}
}
