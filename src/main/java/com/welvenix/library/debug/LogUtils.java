package com.welvenix.library.debug;

import android.util.Log;

public class LogUtils {

	/**
	 * Debug-level log line under the given tag.
	 */
	public static void logPrint(String tag, String message) {
		Log.d(tag, message);
	}

}
