/*
 * Null-tolerant string checks: isBlank trims first, so " " is blank but not empty, and the Not
 * forms are plain negations.
 */
package com.sohu.lib.utils;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** True for null or empty. */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** True when both are null or both are equal. */
    public static boolean isEquals(String a, String b) {
        // Null equals only null; otherwise String.equals decides, so case counts.
        return a == null ? b == null : a.equals(b);
    }
}
