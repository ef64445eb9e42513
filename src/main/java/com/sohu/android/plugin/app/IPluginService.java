/*
 * Mirrors the callbacks of android.app.Service so a proxy service can forward each one to a plugin
 * service that the system never sees as a Service.
 */
package com.sohu.android.plugin.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

/**
 * The service lifecycle that ProxyService forwards.
 */
public interface IPluginService {

    void onCreate();

    void onStart(Intent intent, int startId);

    int onStartCommand(Intent intent, int flags, int startId);

    void onConfigurationChanged(Configuration newConfig);

    void onDestroy();

    void onLowMemory();

    void onTrimMemory(int level);

    IBinder onBind(Intent intent);

    boolean onUnbind(Intent intent);

    void onRebind(Intent intent);

    void onTaskRemoved(Intent rootIntent);

    /**
     * Gives the plugin service back its host proxy, the real Service that the system knows.
     */
    ProxyService getProxy();
}
