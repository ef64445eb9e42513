/*
 * Writes error logs; String.valueOf turns a null message into the text "null".
 */
package com.valsaro.player.util;

import android.util.Log;

/**
 * The player's log.
 */
public class Logger {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
