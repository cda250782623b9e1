/*
 * Debug logging under one tag, as plain lines, lines framed by equals signs, or lines with the
 * caller's stack.
 */
package com.jallenor.asset.utils;

import android.util.Log;

/**
 * The plug-in's log, to android.util.Log under one tag.
 */
public class L {

	private static final String TAG = "SGAsset";

	public static void l(String msg) {
		Log.d(TAG, msg);
	}

	/** A line that stands out. */
	public static void line(String msg) {
		Log.d(TAG, "==================== " + msg + " ====================");
	}

	/** The message with the current stack. */
	public static void l_stack_all(String msg) {
		// The Throwable is never thrown; Log prints its stack trace, which shows who called.
		Log.d(TAG, msg, new Throwable(msg));
	}
}
