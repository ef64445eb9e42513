/*
 * Holds a plugin receiver's callback and a link back to the proxy receiver that stands in for it
 * with the system.
 */
package com.sohu.android.plugin.app;

import android.content.Context;
import android.content.Intent;

/**
 * Base class of a plugin's broadcast receivers. The system sees only the ProxyBroadcastReceiver
 * that wraps it.
 */
public abstract class PluginBroadcastReceiver {

    private ProxyBroadcastReceiver proxyReceiver;

    public abstract void onReceive(Context context, Intent intent);

    public ProxyBroadcastReceiver getProxyReceiver() {
        return proxyReceiver;
    }

    /**
     * Set by ProxyBroadcastReceiver when it wraps this receiver; package-private so plugin code
     * cannot change it.
     */
    void setProxyReceiver(ProxyBroadcastReceiver proxyReceiver) {
        this.proxyReceiver = proxyReceiver;
    }
}
