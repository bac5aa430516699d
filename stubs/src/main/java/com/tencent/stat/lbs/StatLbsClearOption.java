/*
 * Stand-in for the LBS SDK's StatLbsClearOption (an outside location service that can't be had):
 * an opaque value handed to StatLbsClient.
 */
package com.tencent.stat.lbs;

public class StatLbsClearOption {
}
