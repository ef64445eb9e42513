/*
 * Reads the stopped flag from the private "sohupush" preference file, which differs from
 * PushPrefrence's file, and treats an unset flag as false.
 */
package com.sohu.push.utils;

import android.content.Context;

/**
 * 
 * Description: 推送的是否暂停判断工具类
 * 
 */
public class PushStateUtils {


    public static boolean isPushStopped(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("sohupush", Context.MODE_PRIVATE)
                .getBoolean("push_stoped", false);
    }
}
