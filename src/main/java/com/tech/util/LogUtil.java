package com.tech.util;

import android.util.Log;

/**
 * App logger: android.util.Log under the tag "prefix:CallerClass", the prefix set once by the application.
 */
public class LogUtil {
	private static String m_strTagPrefix = "";

	public static void setCustomTagPrefix(String prefix) {
		m_strTagPrefix = prefix;
	}

	public static void d(String msg) {
		Log.d(tag(), msg);
	}

	public static void i(String msg) {
		Log.i(tag(), msg);
	}

	public static void e(String msg) {
		Log.e(tag(), msg);
	}

	// frame 0 is tag(), 1 the d/i/e method, 2 its caller
	private static String tag() {
		String strClass = new Throwable().getStackTrace()[2].getClassName();
		strClass = strClass.substring(strClass.lastIndexOf('.') + 1);
		return m_strTagPrefix.isEmpty() ? strClass : m_strTagPrefix + ":" + strClass;
	}
}
