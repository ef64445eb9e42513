/*
 * Thin wrapper over android.util.Log. print, log and debug write at debug level, info writes at
 * info level, and error and logError write at error level, always under tag AdsSdk.
 */
package com.sohu.tv.news.ads.sdk.log;

import android.util.Log;

/**
 * The SDK's log output; disable() silences it (PrepareTask does so unless the debug marker file
 * exists).
 */
public class Logger {
	private final static String TAG = "AdsSdk";

	/**
	 * Once disable() clears this, nothing turns logging back on for the rest of the process.
	 */
	private static boolean enabled = true;

	public static void disable() {
		enabled = false;
	}

	public static void print(String msg) {
		log(TAG, msg);
	}

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		if (enabled) {
			// String.valueOf turns a null message into the text "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void debug(String msg) {
		log(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		log(tag, msg);
	}

	public static void info(String msg) {
		info(TAG, msg);
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void error(String msg) {
		if (enabled) {
			Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void logError(String msg) {
		error(msg);
	}
}
