/*
 * Gives plugin code a way to reach its loader and the host package name. Receiver registration
 * wraps a PluginBroadcastReceiver in a proxy that the system accepts.
 */
package com.sohu.android.plugin.content;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.sohu.android.plugin.app.PluginBroadcastReceiver;
import com.sohu.android.plugin.internal.SHPluginLoader;

/**
 * A context that belongs to a plugin: it knows its loader, registers plugin receivers through a
 * proxy receiver and names the host package.
 */
public interface PluginContext {

    SHPluginLoader getPluginLoader();

    Intent registerReceiver(PluginBroadcastReceiver receiver, IntentFilter filter);

    Intent registerReceiver(PluginBroadcastReceiver receiver, IntentFilter filter,
            String broadcastPermission, Handler scheduler);

    /**
     * Takes the plugin receiver, not its proxy, so callers need not keep the proxy that
     * registration created.
     */
    void unregisterReceiver(PluginBroadcastReceiver receiver);

    String getHostPackageName();
}
