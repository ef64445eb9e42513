/*
 * Loads the securities_push native library on class load and exposes one native key call.
 */
package com.valsaro.push.jni;

public class DCHelper {

    static {
        System.loadLibrary("securities_push");
    }
    
    public static native String nativeGetKey(int tag, int ver, String app_version, String partner_no, String user_id);
}
