/*
 * Keeps only the application context, so an activity passed to init is not held.
 */
package com.valsaro.ui_plugin.net;

import android.content.Context;

/**
 * Builds the UI plugin's request URLs; init gives it the application context.
 */
public class URLFactory {
    private static Context context;

    public static void init(Context cn) {
        context = cn.getApplicationContext();
    }
}
