/*
 * Thin wrappers over android.util.Log. String.valueOf turns a null message into "null", and the
 * throwable-only form logs under the fixed tag with the throwable's toString as its message.
 */
package com.sohu.lib.utils;

import android.util.Log;

/**
 * Log output of the networking library.
 */
public class LogUtils {

    private static final String TAG = "SohuLib";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
