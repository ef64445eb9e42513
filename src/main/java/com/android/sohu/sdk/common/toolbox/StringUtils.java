package com.android.sohu.sdk.common.toolbox;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * null, "" and strings of whitespace only are blank.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
