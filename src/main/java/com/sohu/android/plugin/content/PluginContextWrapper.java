/*
 * Wraps a context like ContextWrapper and forwards the plugin-specific calls (loader, receiver
 * registration, host package name) to its base when that base is a PluginContext.
 */
package com.sohu.android.plugin.content;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.sohu.android.plugin.app.PluginBroadcastReceiver;
import com.sohu.android.plugin.internal.SHPluginLoader;

public class PluginContextWrapper extends ContextWrapper implements PluginContext {

    private PluginContext mBase;

    public PluginContextWrapper(Context base) {
        super(base);
        // A base that is not a PluginContext leaves mBase null, so getPluginLoader returns null
        // and the other forwarding methods dereference it directly.
        mBase = base != null && base instanceof PluginContext ? (PluginContext) base : null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // A later non-plugin base does not replace the stored mBase.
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
