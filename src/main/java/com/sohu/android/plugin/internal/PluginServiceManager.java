/*
 * Hosts plugin service objects inside one proxy Android service and keeps one state record per
 * plugin component in a map keyed by ComponentName. Start requests go through onStartCommand,
 * which loads the plugin and creates its service through createPluginService, the only place
 * records are added. If the plugin is not yet initialized, initialization runs on the background
 * handler and creation runs afterwards on the main handler. Binds go through the stub returned by
 * onBind, which keeps a per-record bind count. A plugin service is destroyed only when it is
 * neither started nor bound, and the proxy service is stopped once the map is empty. Lifecycle
 * callbacks the proxy receives are passed on to every live plugin service.
 */
package com.sohu.android.plugin.internal;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.sohu.android.plugin.app.IPluginService;
import com.sohu.android.plugin.app.PluginService;
import com.sohu.android.plugin.app.ProxyService;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件service管理器，管理所有插件的Services
 *
 */
public final class PluginServiceManager implements IPluginService {

    private static PluginServiceManager serviceManager;
    private ProxyService proxyService;

    public static PluginServiceManager sharedInstance(Context context) {
        // Double-checked creation: the unlocked test skips the lock once the instance exists, and
        // the second test stops two threads that both saw null from each building one. Contexts
        // passed on later calls are ignored.
        if (serviceManager == null) {
            synchronized (PluginServiceManager.class) {
                if (serviceManager == null) {
                    serviceManager = new PluginServiceManager(context);
                }
            }
        }

        return serviceManager;
    }

    private PluginServiceManager(Context context) {
        appContext = context.getApplicationContext();
        // Fixed once at construction and read by every onStartCommand exit that returns a sticky
        // code.
        mStartCompatibility = appContext.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ECLAIR;
    }

    /**
     * 设置ProxyService
     *
     * @param proxyService
     */
    public void setProxyService(ProxyService proxyService) {
        // The stored proxy is handed to plugin services by createPluginService and onCreate, and
        // its class is used to start or stop the proxy Android service.
        this.proxyService = proxyService;
    }

    /**
     * Returns at once whether a record existed, while the stop itself runs later on the main
     * handler. The record is read again there because it may have been removed or recreated in
     * between.
     */
    public boolean stopPluginService(final ComponentName cn) {
        PluginServiceStateInfo stateInfo = services.get(cn);
        if (stateInfo != null) {
            PluginHandlerThread.mainHandler().post(new Runnable() {

                @Override
                public void run() {
                    PluginServiceStateInfo stateInfo = services.get(cn);
                    if (stateInfo != null) {
                        stateInfo.started = false;
                        // A service that is still bound is only marked not started.
                        // unbindPluginService calls this method again when the count reaches zero,
                        // and that call destroys it.
                        if (stateInfo.binderCount <= 0) {
                            services.remove(cn);
                            stateInfo.service.onDestroy();
                        }
                    }

                    // Checked even when no record was found, so the hosting proxy service is
                    // stopped whenever the map is empty.
                    if (services.isEmpty() && getProxy() != null) {
                        appContext.stopService(new Intent(appContext, getProxy().getClass()));
                    }
                }
            });
        }
        return stateInfo != null;
    }

    private Context appContext;
    private Map<ComponentName, PluginServiceStateInfo> services = new HashMap<ComponentName, PluginServiceStateInfo>();

    /**
     * started is set by start requests and cleared by stopPluginService, binderCount counts live
     * binds, and binder caches the first onBind result so later binds reuse it.
     */
    private class PluginServiceStateInfo {
        PluginService service;
        boolean started;
        int binderCount;
        IBinder binder;
    }

    @Override
    public void onCreate() {
        // Hands the current proxy to every existing plugin service, including those created before
        // setProxyService last ran.
        for (PluginServiceStateInfo stateInfo : services.values()) {
            stateInfo.service.setProxy(getProxy());
        }
    }

    /**
     * Returns the existing record for the intent's component; otherwise it loads the plugin by
     * package name, instantiates the class named in the component and runs setProxy,
     * attachBaseContext and onCreate in that order. The component must be non-null, and any
     * failure is rethrown unchecked.
     */
    private PluginServiceStateInfo createPluginService(Intent intnet) {
        ComponentName componentName = intnet.getComponent();
        PluginServiceStateInfo stateInfo = services.get(componentName);
        if (stateInfo != null) {
            return stateInfo;
        }
        stateInfo = new PluginServiceStateInfo();
        SHPluginLoader pluginLoader = SHPluginMananger.sharedInstance(appContext).loadPlugin(componentName.getPackageName());
        try {
            stateInfo.service = (PluginService) pluginLoader.newComponent(componentName.getClassName());
            // Registered before the lifecycle calls, so a record stays in the map even if one of
            // them throws.
            services.put(componentName, stateInfo);
            stateInfo.service.setProxy(getProxy());
            stateInfo.service.attachBaseContext(pluginLoader.getPluginBaseContext());
            stateInfo.service.onCreate();

            return stateInfo;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    //targetSdkVersion 低于 ECLAIR 时返回 START_STICKY_COMPATIBILITY
    boolean mStartCompatibility;

    /**
     * An explicit component names the plugin by its package; without one the proxy's default
     * plugin name is used, so a proxy must be set.
     */
    private String getPluginName(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn != null) {
            return cn.getPackageName();
        } else {
            return getProxy().getDefaultPluginName();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The legacy start path reuses onStartCommand with zero flags and drops its return value.
        onStartCommand(intent, 0, startId);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent == null) { //the starting service was killed!
            if (mStartCompatibility) {
                return Service.START_STICKY_COMPATIBILITY;
            } else {
                return Service.START_STICKY;
            }
        }

        SHPluginMananger pluginMananger = SHPluginMananger.sharedInstance(appContext);
        final SHPluginLoader pluginLoader = pluginMananger.loadPlugin(getPluginName(intent));
        if (pluginLoader.isInited()) {
            // Extras are read with the plugin's class loader so that parcelable extras of plugin
            // classes can be unmarshalled.
            intent.setExtrasClassLoader(pluginLoader.getClassLoader());
            if (intent.getComponent() == null) {
                // An implicit intent is resolved against the plugin's services; if the component
                // is still null afterwards, the intent is ignored and the sticky code returned.
                pluginLoader.getPluginServiceInfo(intent);
            }
            if (intent.getComponent() == null) { //can't fetch component after intitialized pluginLoader!
                if (mStartCompatibility) {
                    return Service.START_STICKY_COMPATIBILITY;
                } else {
                    return Service.START_STICKY;
                }
            }
            PluginServiceStateInfo stateInfo = createPluginService(intent);

            // Marking the record started keeps a later unbind from destroying the service.
            stateInfo.started = true;
            return stateInfo.service.onStartCommand(intent, flags, startId);
        } else {
            // The plugin service's own return value is lost on this path and the sticky code is
            // returned at once. Map access and service creation are posted back to the main
            // handler, where the other record updates also run.
            PluginHandlerThread.defaultHandler().post(new Runnable() {

                @Override
                public void run() {
                    pluginLoader.init();
                    intent.setExtrasClassLoader(pluginLoader.getClassLoader());
                    if (intent.getComponent() == null) {
                        pluginLoader.getPluginServiceInfo(intent);
                    }

                    // An intent that still cannot be resolved after init is dropped without
                    // creating anything.
                    if (intent.getComponent() != null) {
                        PluginHandlerThread.mainHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                PluginServiceStateInfo stateInfo = createPluginService(intent);
                                stateInfo.started = true;
                                stateInfo.service.onStartCommand(intent, flags, startId);
                            }
                        });
                    }
                }
            });

            if (mStartCompatibility) {
                return Service.START_STICKY_COMPATIBILITY;
            } else {
                return Service.START_STICKY;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only services that already have a record receive the callback; the same holds for the
        // other pass-through callbacks below.
        for (PluginServiceStateInfo stateInfo : services.values()) {
            stateInfo.service.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDestroy() {
        // While plugin services remain, the proxy service is started again so they keep a host;
        // the proxy reference is cleared only when the map is empty.
        if (!services.isEmpty()) {
            appContext.startService(new Intent(appContext, getProxy().getClass()));
        } else {
            proxyService = null; //set to null
        }
    }

    @Override
    public void onLowMemory() {
        for (PluginServiceStateInfo stateInfo : services.values()) {
            stateInfo.service.onLowMemory();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind of the proxy gets a new stub that holds no state of its own; all counts live
        // in the shared records.
        return new PluginServiceBinder.Stub() {
            public void bindPluginService(final Intent pluginIntent, final PluginServiceBinderCallback callBack) throws RemoteException {
                // Requires an explicit component; the plugin is chosen by its package name.
                final SHPluginLoader pluginLoader = SHPluginMananger.sharedInstance(appContext).loadPlugin(pluginIntent.getComponent().getPackageName());
                if (pluginLoader.isInited()) {
                    doBinder(pluginIntent, callBack);
                } else {
                    // Same two-step hop as onStartCommand: init on the background handler, then
                    // the bind on the main handler.
                    PluginHandlerThread.defaultHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            pluginLoader.init();
                            PluginHandlerThread.mainHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    doBinder(pluginIntent, callBack);
                                }
                            });
                        }
                    });
                }
            }

            private void doBinder(Intent pluginIntent, PluginServiceBinderCallback callBack) {
                try {
                    PluginServiceStateInfo stateInfo = createPluginService(pluginIntent);
                    // The first bind calls onBind and caches the binder; a bind after the count
                    // fell to zero calls onRebind and reuses that binder. Example: bind, unbind,
                    // bind gives onBind, onUnbind, onRebind, with the same binder delivered both
                    // times.
                    if (stateInfo.binder == null) {
                        stateInfo.binder = stateInfo.service.onBind(pluginIntent);
                    } else if (stateInfo.binderCount == 0) {
                        stateInfo.service.onRebind(pluginIntent);
                    }
                    stateInfo.binderCount++;

                    // Errors from creation, onBind or the callback are caught here, so the caller
                    // then receives no connection.
                    callBack.onServiceConnected(pluginIntent.getComponent(), stateInfo.binder);
                } catch (Exception e) {
                    //TODO: log something
                }
            }

            public void unbindPluginService(Intent pluginIntent) throws RemoteException {
                // Unlike bind, unbind is not posted to a handler.
                PluginServiceStateInfo stateInfo = services.get(pluginIntent.getComponent());
                if (stateInfo != null) {
                    stateInfo.binderCount--;
                    if (stateInfo.binderCount <= 0) {
                        // Clamping keeps an extra unbind from pushing the count below zero, but
                        // onUnbind still fires again on each extra call.
                        stateInfo.binderCount = 0; //orgnize error state
                        stateInfo.service.onUnbind(pluginIntent);
                        if (!stateInfo.started) {
                            stopPluginService(pluginIntent.getComponent());
                        }
                    }
                }
            }
        };
    }

    public static interface BinderCallback {
        void onPluginServiceBinded(IBinder binder);
    }

    @Override
    public void onRebind(Intent intent) {
        if (intent != null && intent.getComponent() != null) {
            // Unlike the pass-through callbacks, onRebind and onUnbind target a single component
            // and will create its plugin service if no record exists yet.
            PluginServiceStateInfo stateInfo = createPluginService(intent);
            stateInfo.service.onRebind(intent);
        }
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        for (PluginServiceStateInfo stateInfo : services.values()) {
            stateInfo.service.onTaskRemoved(rootIntent);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        for (PluginServiceStateInfo stateInfo : services.values()) {
            stateInfo.service.onTrimMemory(level);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (intent != null && intent.getComponent() != null) {
            PluginServiceStateInfo stateInfo = createPluginService(intent);
            return stateInfo.service.onUnbind(intent);
        }

        // Intents without a component report false.
        return false;
    }

    @Override
    public ProxyService getProxy() {
        // Null until setProxyService runs, and null again after onDestroy finds no services.
        return proxyService;
    }

}
