/*
 * Forwards each broadcast straight to the one plugin receiver it wraps. With no receiver wrapped,
 * it reads a plugin name and a nested plugin intent from the extras and has the plugin manager
 * load that plugin and deliver the intent.
 */
package com.sohu.android.plugin.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sohu.android.plugin.constants.PluginConstants;
import com.sohu.android.plugin.internal.SHPluginMananger;

/**
 * Broadcast receiver that stands for a plugin receiver. Registered at run time it wraps one
 * PluginBroadcastReceiver; declared in the manifest it receives the intents that
 * SHPluginLoader.getProxyBroadcastIntent built (for PendingIntents) and hands the plugin intent to
 * its plugin.
 */
public class ProxyBroadcastReceiver extends BroadcastReceiver {

    private PluginBroadcastReceiver receiver;

    /**
     * The system needs this constructor to create the manifest-declared receiver; receiver stays
     * null, so onReceive takes the extras path.
     */
    public ProxyBroadcastReceiver() {
    }

    public ProxyBroadcastReceiver(PluginBroadcastReceiver receiver) {
        this.receiver = receiver;
        // Links back so that the plugin receiver can reach its proxy through getProxyReceiver.
        receiver.setProxyReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (receiver != null) {
            receiver.onReceive(context, intent);
        } else {
            String pluginName = intent.getStringExtra(PluginConstants.PLUGIN_NAME);
            Intent pluginIntent = intent.getParcelableExtra(PluginConstants.PLUGIN_INTENT_NAME);
            // Broadcasts that lack either extra are dropped without any error.
            if (pluginName != null && pluginIntent != null) {
                SHPluginMananger.sharedInstance(context).loadPlugin(pluginName).handleBroadcastPendingIntent(pluginIntent);
            }
        }
    }
}
