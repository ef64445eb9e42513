/*
 * Base Application for plugins; the loader attaches its context and reads its feature flags.
 */
package com.sohu.android.plugin.app;

import android.app.Application;
import android.content.Context;

/**
 * A plugin's Application. SHPluginLoader creates it (or the class the plugin manifest names),
 * attaches the plugin base context and calls onCreate.
 */
public class PluginApplication extends Application {

    /**
     * Public, though Application's is protected, so the loader in another package can attach the
     * plugin base context.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Features of the plugin context, read by the loader after creation: bit 1 plugin package
     * manager and package name, bit 2 plugin application info and application context, bit 4
     * plugin resource ids used as they are. All on unless a plugin turns some off.
     */
    public int pluginFeatureFlags() {
        // 0xFFFF sets bits 1, 2 and 4 and every other low bit; a subclass clears a bit to turn a
        // feature off, e.g. 0xFFFB turns off feature 4.
        return 0xFFFF;
    }
}
