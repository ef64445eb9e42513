/*
 * Acts as the per-process registry for plugins: it caches one SHPluginLoader per plugin name,
 * builds combined class loaders for sets of plugins, and lists built-in and installed plugins. At
 * construction it scans the host app's manifest for proxy activity, service and receiver
 * subclasses. It indexes them by task affinity or by process suffix, so that plugin components can
 * later be mapped to a host proxy class, with the base proxy classes as fallback. It also starts a
 * core service with a check-update sub-action; if that start fails, loadPlugin schedules an update
 * check itself for every newly loaded plugin.
 */
package com.sohu.android.plugin.internal;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.sohu.android.plugin.app.BaseProxyActivity;
import com.sohu.android.plugin.app.ProxyActivity;
import com.sohu.android.plugin.app.ProxyBroadcastReceiver;
import com.sohu.android.plugin.app.ProxyService;
import com.sohu.android.plugin.app.ProxyTransparentActivity;
import com.sohu.android.plugin.classloader.PluginDependsClassLoader;
import com.sohu.android.plugin.constants.PluginConstants;
import com.sohu.android.plugin.utils.FileUtils;
import com.sohu.android.plugin.utils.ProcessUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 插件管理器。
 *
 */
@SuppressLint("NewApi")
public class SHPluginMananger {

    public static SHPluginMananger mananger;

    /**
     * Double-checked creation with the application context; contexts passed on later calls are
     * ignored.
     */
    public static SHPluginMananger sharedInstance(Context context) {
        if (mananger == null) {
            synchronized (SHPluginMananger.class) {//考虑多进程可能存在的问题。这里的mananger还是会出现多个实例吧？
                if (mananger == null) {
                    mananger = new SHPluginMananger(context.getApplicationContext());
                }
            }
        }

        return mananger;
    }

    private Context appContext;

    private Set<String> allPlugins;//所有插件的包名的集合
    private List<String> allBuildInPlugins;//内置插件的包名列表
    private List<String> allInstalledPlugins;//安装的插件的包名列表
    private Map<String, SHPluginLoader> allPluginLoaded = new HashMap<String, SHPluginLoader>();//已经加载的插件的加载器
    private Map<Set<String>, ClassLoader> dependsClassLoaders = new HashMap<Set<String>, ClassLoader>();//依赖部分

    private Resources resources;

    /**
     * True when startService returned a component, meaning a matching service exists in this
     * package. This decides whether loadPlugin schedules update checks.
     */
    private boolean coreServiceRegist;

    /**
     * Filled by initProxyClassInfo. Task affinity maps to a proxy activity class, with translucent
     * and opaque themes kept apart, and process suffix maps to a proxy service or receiver class.
     */
    private Map<String, Class<?>> taskAffinities = new HashMap<String, Class<?>>();
    private Map<String, Class<?>> taskAffinitiesTransparent = new HashMap<String, Class<?>>();
    private Map<String, Class<?>> processService = new HashMap<String, Class<?>>();
    private Map<String, Class<?>> processBroadcastReceiver = new HashMap<String, Class<?>>();

    public SHPluginMananger(Context context) {
        this.appContext = context;
        this.resources = context.getResources();
        ProcessUtils.init(appContext);

        // Runs before any proxy lookup; lookups fall back to the base proxy classes when a map has
        // no entry.
        initProxyClassInfo();

        Intent intent = new Intent("com.sohu.plugin.action.CORE_SERVICE");
        intent.putExtra(PluginConstants.EXTRA_SUB_ACTION, PluginConstants.SUB_ACTION_CHECKUPDATE);
        // Limiting the intent to this package means only the host's own core service can match it.
        intent.setPackage(context.getPackageName());

        ComponentName componentName = context.startService(intent);
        coreServiceRegist = componentName != null;
    }

    public Context getAppContext() {
        return this.appContext;
    }

    public Resources getResources() {
        return this.resources;
    }

    /**
     * Resolves a manifest component name to a class through the host class loader, expanding a
     * leading dot with the app's package name. Example: ".Foo" in package a.b becomes a.b.Foo. A
     * missing class gives null.
     */
    private Class<?> getComponentClass(ComponentInfo info) {
        String className = info.name;
        if (className.startsWith(".")) {
            className = appContext.getPackageName() + className;
        }

        Class<?> clz = null;
        try {
            clz = appContext.getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return clz;
    }

    /**
     * Returns the part after the colon of a process name, or null when there is no colon or more
     * than one. Example: "pkg:remote" gives "remote" and "pkg" gives null. The component's process
     * name is used first, then the application's. A null result is itself a map key, so
     * main-process proxies are stored under null.
     */
    private String getComponentProcess(ComponentInfo info) {
        String process = null;
        String processName = info.processName;
        if (TextUtils.isEmpty(processName)) {
            processName = info.applicationInfo.processName;
            if (TextUtils.isEmpty(processName)) {
                return process;
            }
        }

        String[] nameParts = processName.split(":");
        if (nameParts.length == 2) {
            process = nameParts[1];
        }

        return process;
    }

    public void initProxyClassInfo() {
        try {
            // The scan is skipped once taskAffinities has an entry; if the host declares no opaque
            // proxy activity, every call scans again.
            if (taskAffinities.isEmpty()) {
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
                String appTaskAffinity = packageInfo.applicationInfo == null ? null : packageInfo.applicationInfo.taskAffinity;

                for (ActivityInfo activityInfo : packageInfo.activities) {
                    Class<?> clz = getComponentClass(activityInfo);
                    if (clz != null && BaseProxyActivity.class.isAssignableFrom(clz)) {
                        // Activities without their own affinity are filed under the application's
                        // affinity, the same fallback getTaskAffinity applies to plugin
                        // activities.
                        String key = activityInfo.taskAffinity;
                        if (TextUtils.isEmpty(key)) {
                            key = appTaskAffinity;
                        }

                        // Only these three platform translucent themes count as transparent; any
                        // other theme lands in the opaque map. A later activity with the same
                        // affinity overwrites an earlier one.
                        if (activityInfo.theme == android.R.style.Theme_Translucent
                                || activityInfo.theme == android.R.style.Theme_Translucent_NoTitleBar
                                || activityInfo.theme == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
                            taskAffinitiesTransparent.put(key, clz);
                        } else {
                            taskAffinities.put(key, clz);
                        }
                    }
                }

                for (ServiceInfo serviceInfo : packageInfo.services) {
                    Class<?> clz = getComponentClass(serviceInfo);
                    if (clz != null && ProxyService.class.isAssignableFrom(clz)) {
                        String process = getComponentProcess(serviceInfo);
                        // Keyed by process suffix, so when two proxy services share a process only
                        // the last one declared is kept.
                        processService.put(process, clz);
                    }
                }

                for (ActivityInfo activityInfo : packageInfo.receivers) {
                    Class<?> clz = getComponentClass(activityInfo);
                    if (clz != null && ProxyBroadcastReceiver.class.isAssignableFrom(clz)) {
                        String process = getComponentProcess(activityInfo);
                        processBroadcastReceiver.put(process, clz);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the application's affinity and writes it back into the given ActivityInfo, so
     * the argument is modified. Returns null when neither value is set.
     */
    public String getTaskAffinity(ActivityInfo activityInfo) {
        String taskAffinity;
        if (TextUtils.isEmpty(activityInfo.taskAffinity)) {
            if (activityInfo.applicationInfo == null) {
                taskAffinity = null;
            } else {
                taskAffinity = activityInfo.applicationInfo.taskAffinity;
                activityInfo.taskAffinity = taskAffinity;
            }
        } else {
            taskAffinity = activityInfo.taskAffinity;
        }
        return taskAffinity;
    }

    public Class<?> getProxyActivityOfTaskAffinity(ActivityInfo activityInfo) {
        // An unknown or null affinity yields the base ProxyActivity.
        Class<?> clz = taskAffinities.get(getTaskAffinity(activityInfo));
        if (clz == null) {
            clz = ProxyActivity.class;
        }

        return clz;
    }

    public Class<?> getProxyTransparentActivityOfTaskAffinity(ActivityInfo activityInfo) {
        Class<?> clz = taskAffinitiesTransparent.get(getTaskAffinity(activityInfo));
        if (clz == null) {
            clz = ProxyTransparentActivity.class;
        }

        return clz;
    }

    /**
     * Picks the host proxy service declared in the same process suffix as the plugin's service, or
     * the base ProxyService when none matches. The receiver lookup below works the same way.
     */
    public Class<?> getProxyService(ServiceInfo serviceInfo) {
        String process = getComponentProcess(serviceInfo);
        Class<?> clz = processService.get(process);
        if (clz == null) {
            clz = ProxyService.class;
        }

        return clz;
    }

    public Class<?> getProxyBroadcastReceiver(ActivityInfo activityInfo) {
        String process = getComponentProcess(activityInfo);
        Class<?> clz = processBroadcastReceiver.get(process);
        if (clz == null) {
            clz = ProxyBroadcastReceiver.class;
        }

        return clz;
    }

    public boolean isPluginLoaded(String pluginName) {
        return allPluginLoaded.containsKey(pluginName);
    }

    /**
     * Synchronized so that concurrent callers asking for one name share a single loader, which
     * stays cached for the life of the manager. The loader returned may still need init, which
     * callers check with isInited.
     */
    public synchronized SHPluginLoader loadPlugin(String pluginName) {
        SHPluginLoader loader = allPluginLoaded.get(pluginName);
        if (loader == null) {
            loader = new SHPluginLoader(appContext, pluginName);
            allPluginLoaded.put(pluginName, loader);

            if (!coreServiceRegist) {
                SHPluginUpdateManager pluginUpdateManager = SHPluginUpdateManager.getUpdateManager(appContext);
                pluginUpdateManager.checkUpdateAtPointTime(pluginName);
            }
        }

        return loader;
    }

    /**
     * The callback runs on the calling thread if the loader is already initialized, or on the
     * background handler thread after init otherwise.
     */
    public void initPluginInBackground(String pluginName, final InitPluginFeatureResult callback) {
        final SHPluginLoader loader = loadPlugin(pluginName);
        if (loader.isInited()) {
            if (callback != null) {
                callback.onPluginLoaded(loader);
            }
        } else {
            PluginHandlerThread.defaultHandler().post(new Runnable() {
                @Override
                public void run() {
                    loader.init();
                    if (callback != null) {
                        callback.onPluginLoaded(loader);
                    }
                }
            });
        }
    }

    public static interface InitPluginFeatureResult {
        /**
         * 插件初始化完成后回调
         */
        void onPluginLoaded(SHPluginLoader loader);
    }

    /**
     * 获取多个插件的ClassLoader。此方法加载的多个插件并不会进行插件初始化
     *
     * @param pluginNames
     * @return
     */
    public ClassLoader getClassLoaderOfPlugins(String... pluginNames) {
        ClassLoader dependClassLoader;

        // No names gives the host class loader, one name gives that plugin's own loader, and
        // several give a cached combined loader.
        if (pluginNames == null || pluginNames.length == 0) {
            dependClassLoader = appContext.getClassLoader();
        } else if (pluginNames.length == 1) {
            dependClassLoader = loadPlugin(pluginNames[0]).getClassLoader();
        } else {
            // Keyed by a set, so ("a","b") and ("b","a") share one loader, which was built with
            // the name order of the first call.
            Set<String> dependsKey = new HashSet<String>(Arrays.asList(pluginNames));
            dependClassLoader = dependsClassLoaders.get(dependsKey);
            if (dependClassLoader == null) {
                // The unlocked lookup lets a cache hit skip the lock; the lookup repeated inside
                // the lock keeps two threads from building two loaders for one key.
                synchronized (dependsClassLoaders) {
                    dependClassLoader = dependsClassLoaders.get(dependsKey);
                    if (dependClassLoader == null) { //double check here
                        dependClassLoader = new PluginDependsClassLoader(this, appContext.getClassLoader(), pluginNames);
                        dependsClassLoaders.put(dependsKey, dependClassLoader);
                    }
                }
            }
        }

        return dependClassLoader;
    }

    /**
     * 获取所有的内置插件的包名列表
     *
     * @return 所有的内置插件的包名列表
     */
    public List<String> getAllBuildInPlugins() {
        // The asset listing is cached only on success; an IOException returns null and the listing
        // is tried again on the next call.
        if (allBuildInPlugins == null) {

            try {
                allBuildInPlugins = Arrays.asList(appContext.getAssets().list("SHPlugins"));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return allBuildInPlugins;
    }

    public File getSTeamerDir() {
        return appContext.getDir("steamer", Context.MODE_PRIVATE);
    }

    public File getExternalSTeamerDir() {
        File externalDir = null;
        // The platform external files directory is used from FROYO on; if it is unavailable, the
        // conventional Android/data path is built by hand and created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            externalDir = appContext.getExternalFilesDir("steamer");
        }

        if (externalDir == null) {
            externalDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + appContext.getPackageName() + File.separator
                    + "files" + File.separator + "steamer");
            FileUtils.mkdirs(externalDir);
        }

        return externalDir;
    }

    /**
     * The list of plugins were installed.
     * @return The list of plugins were installed
     */
    public List<String> getAllInstalledPlugins() {
        // Merges the entry names from the internal and external directories, with the set removing
        // names present in both. The result is cached after the first call, so later installs have
        // to add to it, as installPlugin does.
        if (allInstalledPlugins == null) {
            HashSet<String> allInstalled = new HashSet<String>();
            String[] installedList = getSTeamerDir().list();
            if (installedList != null) {
                allInstalled.addAll(Arrays.asList(installedList));
            }
            installedList = getExternalSTeamerDir().list();
            if (installedList != null) {
                allInstalled.addAll(Arrays.asList(installedList));
            }
            allInstalledPlugins = new ArrayList<String>(allInstalled);
        }
        return allInstalledPlugins;
    }

    /**
     * All plugins, including the built-in plugins and installed plugins.
     * @return All plugins, including the built-in plugins and installed plugins
     */
    public Collection<String> getAllPlugins() {
        if (allPlugins == null) {
            // Built once from both lists; installPlugin adds new names so the cached set stays
            // current.
            allPlugins = new HashSet<String>(4);
            allPlugins.addAll(getAllBuildInPlugins());
            allPlugins.addAll(getAllInstalledPlugins());
        }
        return allPlugins;
    }

    /**
     * The list of plugins were loaded(method loadPlugin called with plugin name as argument), returns a keySet of {@link SHPluginMananger#allPluginLoaded}.
     * @return The list of plugins were loaded
     */
    public Collection<String> getLoadedPlugins() {
        // A live view of the loader map's keys, so it grows as loadPlugin adds loaders.
        return allPluginLoaded.keySet();
    }

    public void installPlugin(String pluginName, InputStream is) throws Exception {
        // Reuses or creates the loader for the name and installs from the stream, then records the
        // name in both cached lists. If the install throws, the lists are left unchanged.
        // Reinstalling a name adds it to the installed list again, while the set ignores the
        // duplicate.
        SHPluginLoader shPluginLoader = loadPlugin(pluginName);
        shPluginLoader.installPlugin(is);
        getAllInstalledPlugins().add(pluginName);
        getAllPlugins().add(pluginName);
    }
}
