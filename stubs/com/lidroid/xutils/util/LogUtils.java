package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Stand-in for xUtils 2's LogUtils (no artifact served): hands on to android.util.Log under the caller's class name.
 */
public class LogUtils {
	public static void d(String msg) {
		Log.d(tag(), msg);
	}

	public static void i(String msg) {
		Log.i(tag(), msg);
	}

	// frame 0 is tag(), 1 the d/i method, 2 its caller
	private static String tag() {
		String strClass = new Throwable().getStackTrace()[2].getClassName();
		return strClass.substring(strClass.lastIndexOf('.') + 1);
	}
}
