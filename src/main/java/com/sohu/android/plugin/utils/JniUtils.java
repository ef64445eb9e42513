/*
 * Loads the "steamer" native library at class initialization for its one native method.
 */
package com.sohu.android.plugin.utils;

public class JniUtils {

    static {
        System.loadLibrary("steamer");
    }

    public static native String getApkRunningArc() throws UnsatisfiedLinkError;
}
