package com.android.sohu.sdk.common.encrypt;

/**
 * Base64 as used for the uid: encode gives one line, with no line breaks.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException for input that isn't Base64.
     */
    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
    }
}
