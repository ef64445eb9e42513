/*
 * Provides a process-wide ILogCollect, created once from the application context by loading a
 * component from a log plugin and casting it. If anything goes wrong, a do-nothing collector is
 * used instead.
 */
package com.sohu.android.plugin.log.collector.api;

import android.content.Context;

import com.sohu.android.plugin.internal.SHPluginMananger;

public class LogInstance {
    private ILogCollect logCollect;
    private static LogInstance logInstance;
    
    public static LogInstance getLogInstance(Context context) {
        if (logInstance == null) {
            synchronized (LogInstance.class) {
                if (logInstance == null) {
                    logInstance = new LogInstance(context.getApplicationContext());
                }
            }
        }
        return logInstance;
    }
    
    private LogInstance(Context context) {
        try {
            // Any Throwable, including a failed plugin load or a ClassCastException, falls back to
            // LogCollectEmpty, so load errors never reach callers.
            logCollect = (ILogCollect) SHPluginMananger.sharedInstance(context).loadPlugin("com.sohu.news.log").newComponent("com.sohu.news.log.LogManager");
        } catch (Throwable e) {
            logCollect = new LogCollectEmpty();
        }
    }
    
    public ILogCollect getLogCollect() {
        return logCollect;
    }
}
