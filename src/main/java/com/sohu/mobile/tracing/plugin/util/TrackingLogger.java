/*
 * Sends plugin messages to the Android log at info or error level under one fixed tag, and drops
 * them while the shared static enabled flag is false.
 */
package com.sohu.mobile.tracing.plugin.util;

import android.util.Log;

/**
 * Description: 插件日志输出工具，enabled 为 false 时不输出
 */
public class TrackingLogger {
    private final static String TAG = "TrackingPlugin";
    public static boolean enabled = true;
    public static void logInfo( String msg) {
        if ( enabled ) {
            Log.i(TAG, msg);
        }
    }
    public static void logError(String msg) {
        if ( enabled ) {
            Log.e(TAG, msg);
        }
    }
}
