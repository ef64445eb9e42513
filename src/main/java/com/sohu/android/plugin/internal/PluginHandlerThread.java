/*
 * Creates, when the class first loads, one shared background thread with a Handler on its looper,
 * plus a main-looper Handler.
 */
package com.sohu.android.plugin.internal;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class PluginHandlerThread extends HandlerThread {
    private static final PluginHandlerThread HANDLER_THREAD;
    private static final Handler MAIN_HANDLER;
    private static final Handler HANDLER;

    static {
        HANDLER_THREAD = new PluginHandlerThread();
        MAIN_HANDLER = new Handler(Looper.getMainLooper());
        // getLooper returns null for a thread that is not alive; once the thread is started, it
        // waits until the looper is ready.
        HANDLER_THREAD.start();
        HANDLER = new Handler(HANDLER_THREAD.getLooper());
    }

    public static PluginHandlerThread handlerThread() {
        return HANDLER_THREAD;
    }

    public static Handler defaultHandler() {
        return HANDLER;
    }

    public static Handler mainHandler() {
        return MAIN_HANDLER;
    }

    public PluginHandlerThread() {
        super("PluginHandlerThread");
    }
}
