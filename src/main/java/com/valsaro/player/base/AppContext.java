/*
 * Holds process-wide player state in statics: a settable Context, and one AppContext instance
 * created at class load that owns the free-flow settings.
 */
package com.valsaro.player.base;

import android.content.Context;

/**
 * The player's hold on the application: its context, set by SohuPlayerSDK.init, and its free-flow
 * config.
 */
public class AppContext {
    /**
     * Null until SohuPlayerSDK.init and null again after close, so readers such as PlayerInfo and
     * StatisticBase must allow for null.
     */
    private static Context context;
    private static final AppContext app = new AppContext();

    private final FreeFlowConfig freeFlowConfig = new FreeFlowConfig();

    private AppContext() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static AppContext getApp() {
        return app;
    }

    public FreeFlowConfig getFreeFlowConfig() {
        return freeFlowConfig;
    }

    /**
     * Whether the user's carrier free-flow (zero-rated traffic) subscription is in force. Nothing
     * in this code turns it on, so it stays off.
     */
    public static class FreeFlowConfig {
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }
}
