/*
 * Applies a theme like ContextThemeWrapper and forwards the plugin-specific calls (loader,
 * receiver registration, host package name) to the nearest PluginContext in its base chain.
 */
package com.sohu.android.plugin.content;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.ContextThemeWrapper;

import com.sohu.android.plugin.app.PluginBroadcastReceiver;
import com.sohu.android.plugin.internal.SHPluginLoader;

public class PluginContextThemeWrapper extends ContextThemeWrapper implements PluginContext {

    private PluginContext mBase;

    public PluginContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
        // A base that is not a PluginContext leaves mBase null. getPluginLoader then returns null,
        // and the other forwarding methods dereference mBase directly.
        mBase = base != null && base instanceof PluginContext ? (PluginContext) base : null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Attaching a base that is not a PluginContext keeps the previously stored mBase.
        if (newBase instanceof PluginContext) {
            mBase = (PluginContext) newBase;
        }
    }

    @Override
    public SHPluginLoader getPluginLoader() {
        return mBase == null ? null : mBase.getPluginLoader();
    }

    @Override
    public Intent registerReceiver(PluginBroadcastReceiver receiver, IntentFilter filter) {
        return mBase.registerReceiver(receiver, filter);
    }

    @Override
    public Intent registerReceiver(PluginBroadcastReceiver receiver, IntentFilter filter,
            String broadcastPermission, Handler scheduler) {
        return mBase.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    @Override
    public void unregisterReceiver(PluginBroadcastReceiver receiver) {
        mBase.unregisterReceiver(receiver);
    }

    @Override
    public String getHostPackageName() {
        return mBase.getHostPackageName();
    }
}
