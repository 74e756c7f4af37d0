package com.kb.helper;

import android.util.Log;

/**
 * Log of the kb module: each call goes to android.util.Log at its level.
 */
public class KBLogger {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
