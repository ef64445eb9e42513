/*
 * Base class for plugin services: a context wrapper that gets its context and its proxy from the
 * host, with a default, mostly empty answer to every lifecycle callback the proxy forwards. Until
 * setProxy and attachBaseContext are called, getProxy returns null and the wrapper has no base
 * context. Subclasses override only the callbacks they need, and they must supply onBind.
 */
package com.sohu.android.plugin.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.sohu.android.plugin.content.PluginContextWrapper;

/**
 * Base class of a plugin's services. The host runs it through a ProxyService (or the
 * PluginServiceManager behind one), which attaches the plugin base context and forwards the
 * service lifecycle here.
 */
public abstract class PluginService extends PluginContextWrapper implements IPluginService, IPluginBundle<ProxyService> {

    private ProxyService proxy;

    /**
     * No base context yet: the host supplies it later through attachBaseContext, so a plugin
     * subclass needs only a no-argument constructor.
     */
    public PluginService() {
        super(null);
    }

    @Override
    public void setProxy(ProxyService proxy) {
        this.proxy = proxy;
    }

    @Override
    public ProxyService getProxy() {
        return proxy;
    }

    /**
     * Public so host code outside this class hierarchy can attach the plugin base context.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Like Service's default, this passes the start on to onStart, then asks the system to
        // recreate the service after it is killed.
        onStart(intent, startId);
        return Service.START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    /**
     * Abstract: every plugin service must say what it returns on binding, or null if it allows
     * none.
     */
    @Override
    public abstract IBinder onBind(Intent intent);

    @Override
    public boolean onUnbind(Intent intent) {
        // false means onRebind is not requested when clients bind again.
        return false;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }
}
