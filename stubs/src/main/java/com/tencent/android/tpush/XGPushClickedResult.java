/*
 * Stand-in for the push SDK's XGPushClickedResult (an outside push service that can't be had):
 * the app never reads it.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
