/*
 * Makes plugin code run against the plugin's own class loader, assets, resources, data directories
 * and, depending on flags, its own package identity, while passing everything else to a host base
 * context. Most overrides consult the SHPluginLoader given to the constructor, and bits of its
 * featureFlags decide the source of some values. Bit 2 picks the application info and application
 * context, and bit 1 picks the package manager and package name. Activity and service intents go
 * through the loader's proxy-intent methods: when a proxy intent comes back, the host component it
 * names is started or bound instead. For binding, a ProxyServiceConnection relays the plugin's own
 * binder back to the caller's connection. Resources, theme, application info and layout inflater
 * are built on first use and cached, the last two only through weak references.
 */
package com.sohu.android.plugin.content;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Display;
import android.view.LayoutInflater;

import com.sohu.android.plugin.app.PluginApplication;
import com.sohu.android.plugin.app.PluginBroadcastReceiver;
import com.sohu.android.plugin.app.ProxyBroadcastReceiver;
import com.sohu.android.plugin.internal.PluginPackageManager;
import com.sohu.android.plugin.internal.PluginServiceBinder;
import com.sohu.android.plugin.internal.PluginServiceBinderCallback;
import com.sohu.android.plugin.internal.PluginServiceManager;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.sohu.android.plugin.utils.ProcessUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class PluginContextImpl extends ContextWrapper implements PluginContext {

    /**
     * Built on the first getTheme call and reused afterwards.
     */
    private Resources.Theme mTheme;
    private int mThemeResource;
    private SHPluginLoader pluginLoader;
    /**
     * Weakly held, so the collector may clear it and getApplicationInfo then builds it again.
     */
    private WeakReference<ApplicationInfo> applicationInfoRef;
    private WeakReference<LayoutInflater> layoutInflaterRef;
    /**
     * Created once by getResources from the plugin's assets.
     */
    private Resources resources;

    public PluginContextImpl(SHPluginLoader _pluginLoader, Context base) {
        super(base);
        pluginLoader = _pluginLoader;
    }

    @Override
    public ClassLoader getClassLoader() {
        return pluginLoader.getClassLoader();
    }

    @Override
    public Resources getResources() {
        // Display metrics and configuration are copied from the host resources at the first call
        // only, and the cached object keeps them.
        if (resources == null) {
            Resources hostres = SHPluginMananger.mananger.getResources();
            resources = new Resources(getAssets(), hostres.getDisplayMetrics(),
                    hostres.getConfiguration());
        }
        return resources;
    }

    @Override
    public AssetManager getAssets() {
        return pluginLoader.getAsset();
    }

    @Override
    public Resources.Theme getTheme() {
        if (mTheme == null) {
            // A fixed translucent, title-less platform theme is applied, whatever theme the plugin
            // declares.
            mThemeResource = android.R.style.Theme_Translucent_NoTitleBar;
            mTheme = getResources().newTheme();
            mTheme.applyStyle(mThemeResource, true);
        }
        return mTheme;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        // The derived base context is wrapped again so that it keeps the plugin class loader,
        // assets and resources.
        Context base = super.createConfigurationContext(overrideConfiguration);
        return new PluginContextImpl(pluginLoader, base);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public Context createDisplayContext(Display display) {
        Context base = super.createDisplayContext(display);
        return new PluginContextImpl(pluginLoader, base);
    }

    @Override
    public Context createPackageContext(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        // Only names listed by getAllPlugins are loaded as plugins, and in that branch the flags
        // argument is ignored; other names go to the platform.
        if (SHPluginMananger.mananger.getAllPlugins().contains(packageName)) {
            SHPluginLoader loader = SHPluginMananger.mananger.loadPlugin(packageName);
            return new PluginContextWrapper(loader.getPluginBaseContext());
        } else {
            return super.createPackageContext(packageName, flags);
        }
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        ApplicationInfo applicationInfo = null;
        // Reuses the cached info while the weak reference still holds it.
        if (applicationInfoRef != null && applicationInfoRef.get() != null) {
            applicationInfo = applicationInfoRef.get();
        } else {
            // Bit value 2 of featureFlags selects plugin-built info; when it is clear, the host's
            // info is returned and nothing is cached.
            if ((pluginLoader.featureFlags & 2) != 0) {
                applicationInfo = pluginLoader.getPluginPackageInfo().applicationInfo;
                PluginInfo pluginInfo = pluginLoader.getPluginInfo();

                // When the plugin's package info has no ApplicationInfo, a minimal one is made
                // whose class is PluginApplication and whose package and task affinity are the
                // plugin name.
                if (applicationInfo == null) {
                    applicationInfo = new ApplicationInfo();
                    applicationInfo.className = PluginApplication.class.getName();
                    applicationInfo.packageName = pluginInfo.pluginName;
                    applicationInfo.taskAffinity = applicationInfo.packageName;
                }
                // The paths are overwritten even when the object came from the plugin's package
                // info, so that object itself is changed.
                applicationInfo.publicSourceDir = pluginInfo.pluginFile;
                applicationInfo.dataDir = pluginInfo.dataDir;
                applicationInfo.sourceDir = applicationInfo.publicSourceDir;
                applicationInfo.processName = ProcessUtils.getProcessName();
                // The nativeLibraryDir field only exists from Gingerbread on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    applicationInfo.nativeLibraryDir = pluginInfo.libraryDir;
                }
                applicationInfoRef = new WeakReference<ApplicationInfo>(applicationInfo);
            } else {
                applicationInfo = super.getApplicationInfo();
            }
        }
        return applicationInfo;
    }

    @Override
    public String getPackageResourcePath() {
        return pluginLoader.getPluginInfo().pluginFile;
    }

    @Override
    public SHPluginLoader getPluginLoader() {
        return pluginLoader;
    }

    @Override
    public Context getApplicationContext() {
        // Same bit 2 as getApplicationInfo: plugin application object when set, host application
        // context otherwise.
        if ((pluginLoader.featureFlags & 2) != 0) {
            return pluginLoader.getApplication();
        } else {
            return super.getApplicationContext();
        }
    }

    PluginPackageManager getPluginPackageManager() {
        return pluginLoader.getPluginPackageManager();
    }

    @Override
    public PackageManager getPackageManager() {
        // Bit value 1 selects the plugin package manager; the same bit switches getPackageName
        // below.
        if ((pluginLoader.featureFlags & 1) != 0) {
            return pluginLoader.getPluginPackageManager();
        } else {
            return super.getPackageManager();
        }
    }

    @Override
    public String getOpPackageName() {
        // Always the host package name, even when getPackageName reports the plugin's name.
        return super.getPackageName();
    }

    @Override
    public String getPackageName() {
        if ((pluginLoader.featureFlags & 1) != 0) {
            return pluginLoader.getPluginInfo().pluginName;
        } else {
            return super.getPackageName();
        }
    }

    @Override
    public String getHostPackageName() {

        return super.getPackageName();
    }

    @Override
    public void startActivity(Intent intent) {
        // A null proxy intent means the intent is started unchanged.
        Intent proxyIntent = pluginLoader.getProxyActivityIntent(intent);
        if (proxyIntent != null) {
            super.startActivity(proxyIntent);
        } else {
            super.startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivity(Intent intent, Bundle options) {
        Intent proxyIntent = pluginLoader.getProxyActivityIntent(intent);
        if (proxyIntent != null) {
            super.startActivity(proxyIntent, options);
        } else {
            super.startActivity(intent, options);
        }
    }

    @Override
    public ComponentName startService(Intent intent) {
        ComponentName componentName = null;
        // When proxied, the result is the component named in the caller's intent, not the value
        // the host returns for the proxy start.
        Intent proxyIntent = pluginLoader.getProxyServiceIntent(intent);
        if (proxyIntent != null) {
            super.startService(proxyIntent);
            componentName = intent.getComponent();
        } else {
            componentName = super.startService(intent);
        }
        return componentName;
    }

    @Override
    public boolean stopService(Intent name) {
        boolean result = false;
        Intent proxyIntent = pluginLoader.getProxyServiceIntent(name);
        if (proxyIntent != null) {
            // A proxied service is stopped through PluginServiceManager by its plugin component,
            // not by stopping the proxy intent.
            result = PluginServiceManager.sharedInstance(getBaseContext()).stopPluginService(
                    name.getComponent());
        } else {
            result = super.stopService(name);
        }
        return result;
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        boolean result = false;
        Intent proxyIntent = pluginLoader.getProxyServiceIntent(service);
        if (proxyIntent != null) {
            // The caller's connection is the map key, so unbindService can find the wrapper that
            // the host actually bound.
            ProxyServiceConnection proxyCon = new ProxyServiceConnection(conn, service);
            pluginServiceConnections.put(conn, proxyCon);
            result = super.bindService(proxyIntent, proxyCon, flags);
        } else {
            result = super.bindService(service, conn, flags);
        }
        return result;
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // Non-null only for connections bound through the proxy branch of bindService.
        ProxyServiceConnection proxyConn = pluginServiceConnections.remove(conn);
        if (proxyConn != null) {
            // The host binding is released first, then the plugin service is unbound through the
            // relayed binder.
            super.unbindService(proxyConn);
            proxyConn.unbindService();
        } else {
            super.unbindService(conn);
        }
    }

    /**
     * WeakHashMap keys are held weakly, so an entry goes away once the caller no longer references
     * its connection.
     */
    private Map<ServiceConnection, ProxyServiceConnection> pluginServiceConnections = new WeakHashMap<ServiceConnection, ProxyServiceConnection>();

    /**
     * Receives the host proxy service's binder, asks it to bind the plugin intent, and passes the
     * plugin binder to the caller's connection, always reporting the component from the plugin
     * intent.
     */
    public class ProxyServiceConnection implements ServiceConnection {

        private ServiceConnection pluginConn;
        private Intent pluginIntent;
        private PluginServiceBinder pluginServiceBinder;


        public ProxyServiceConnection(ServiceConnection pluginConn, Intent pluginIntent) {
            this.pluginConn = pluginConn;
            this.pluginIntent = pluginIntent;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Reports the plugin component instead of the proxy service name the host passes in.
            pluginConn.onServiceDisconnected(pluginIntent.getComponent());
        }

        @Override
        public void onServiceConnected(ComponentName name, android.os.IBinder service) {
            try {
                // The proxy service's binder is used as a PluginServiceBinder, and the plugin
                // binder arrives later through the callback.
                pluginServiceBinder = PluginServiceBinder.Stub.asInterface(service);
                pluginServiceBinder.bindPluginService(pluginIntent,
                        new PluginServiceBinderCallback.Stub() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service)
                                    throws RemoteException {
                                // A null plugin binder makes the outer context unbind the caller's
                                // connection, which drops the map entry and releases the proxy
                                // binding.
                                if (service != null) {
                                    pluginConn.onServiceConnected(pluginIntent.getComponent(), service);
                                } else {
                                    PluginContextImpl.this.unbindService(pluginConn);
                                }
                            }
                        });
            } catch (RemoteException e) {
                // On a remote failure the stack trace is printed and the caller's connection gets
                // no callback.
                e.printStackTrace();
            }
        }

        public void unbindService() {
            // Still null if onServiceConnected never ran, so there is nothing to unbind remotely.
            if (pluginServiceBinder == null) {
                return;
            } else {
                try {
                    pluginServiceBinder.unbindPluginService(pluginIntent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private File makeDataDir(String name) {
        // For example, dataDir "/x/plugin" and name "files" give "/x/plugin/files", created
        // together with any missing parents.
        String dataDir = pluginLoader.getPluginInfo().dataDir + File.separator + name;
        File pdd = new File(dataDir);
        if (!pdd.isDirectory()) {
            pdd.mkdirs();
        }

        return pdd;
    }

    private File chmode(File dir, int mode) {
        // The second argument is ownerOnly, so permission is owner-only unless the matching world
        // bit is set in mode; for example MODE_PRIVATE (0) leaves both owner-only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            dir.setReadable(true, (mode & Context.MODE_WORLD_READABLE) == 0);
            dir.setWritable(true, (mode & Context.MODE_WORLD_WRITEABLE) == 0);
        }
        return dir;
    }

    @Override
    public File getFilesDir() {
        return makeDataDir("files");
    }

    @Override
    public File getDir(String name, int mode) {
        // For example, name "prefs" maps to the "app_prefs" folder under the plugin data
        // directory.
        return chmode(makeDataDir("app_" + name), mode);
    }

    @Override
    public File getCacheDir() {
        return makeDataDir("cache");
    }

    @Override
    public File getDatabasePath(String name) {
        // Only the databases folder is created; the database file itself is not.
        File dir = makeDataDir("databases");
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
            SQLiteDatabase.CursorFactory factory) {

        // Permissions are applied to the database file path before it is opened.
        return SQLiteDatabase.openOrCreateDatabase(chmode(getDatabasePath(name), mode),
                factory);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
            SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(chmode(getDatabasePath(name), mode).getAbsolutePath(), factory, errorHandler);
    }

    @Override
    public File getCodeCacheDir() {
        // The plugin data directory root itself serves as the code cache.
        return new File(pluginLoader.getPluginInfo().dataDir);
    }

    @Override
    public String getPackageCodePath() {
        return pluginLoader.getPluginInfo().pluginFile;
    }

    /**
     * Cached weakly; the host inflater is cloned into the loader's application, so views it
     * inflates get that context instead of this one.
     */
    private LayoutInflater getLayoutInflater() {
        LayoutInflater newHostLayoutInflater = null;
        if (layoutInflaterRef != null) {
            newHostLayoutInflater = layoutInflaterRef.get();
            if (newHostLayoutInflater != null) {
                return newHostLayoutInflater;
            }
        }

        LayoutInflater hostLayoutInflater = (LayoutInflater) super
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        newHostLayoutInflater = hostLayoutInflater.cloneInContext(pluginLoader.getApplication());
        layoutInflaterRef = new WeakReference<LayoutInflater>(newHostLayoutInflater);

        return newHostLayoutInflater;
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            return getLayoutInflater();
        } else {
            return super.getSystemService(name);
        }
    }

    private ProxyBroadcastReceiver getProxyOfPluginBroadcastReceiver(
            PluginBroadcastReceiver receiver) {
        // Reuses a proxy the receiver already reports, else wraps it in a new one.
        ProxyBroadcastReceiver proxyBroadcastReceiver = receiver.getProxyReceiver();
        if (proxyBroadcastReceiver == null) {
            proxyBroadcastReceiver = new ProxyBroadcastReceiver(receiver);
        }
        return proxyBroadcastReceiver;
    }

    @Override
    public Intent registerReceiver(PluginBroadcastReceiver receiver, IntentFilter filter) {
        // The host registers the proxy, never the plugin receiver itself.
        return super.registerReceiver(getProxyOfPluginBroadcastReceiver(receiver), filter);
    }

    @Override
    public Intent registerReceiver(PluginBroadcastReceiver receiver, IntentFilter filter,
            String broadcastPermission, Handler scheduler) {
        return super.registerReceiver(getProxyOfPluginBroadcastReceiver(receiver), filter,
                broadcastPermission, scheduler);
    }

    @Override
    public void unregisterReceiver(PluginBroadcastReceiver receiver) {
        // Unregistering finds the proxy only through getProxyReceiver on the plugin receiver.
        super.unregisterReceiver(receiver.getProxyReceiver());
    }
}
