/*
 * Starts and stops the player SDK's global state: init stores the application context in
 * AppContext and registers NetReceiver for connectivity broadcasts, and close undoes both.
 */
package com.valsaro.api;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.valsaro.player.base.AppContext;
import com.valsaro.player.util.NetReceiver;

/**
 * The player SDK's start and stop.
 */
public class SohuPlayerSDK {

    /**
     * Sets AppContext and registers NetReceiver for connectivity changes.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        AppContext.setContext(app);
        app.registerReceiver(NetReceiver.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Unregisters NetReceiver and clears AppContext.
     */
    public static void close() {
        Context app = AppContext.getContext();
        // close does nothing when init never ran or close already ran, because a cleared context
        // marks the receiver as not registered.
        if (app != null) {
            app.unregisterReceiver(NetReceiver.getInstance());
            AppContext.setContext(null);
        }
    }
}
