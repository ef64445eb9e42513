/*
 * Loads, deploys and runs one named plugin inside the host app. Construction picks the CPU ABI and
 * the plugin's directories, reads the built-in version from host assets, and chooses internal or
 * external storage for the deployed jar. Most getters lazily call installBuildInPlugin first,
 * which reassembles the jar from split assets when needed and extracts matching native libraries.
 * It then builds the package info, base context, asset manager and class loader over that jar.
 * init() and getApplication() bring up dependency plugins first, then the plugin Application and
 * its manifest-declared receivers. Plugin component intents are mapped to host proxy components.
 */
package com.sohu.android.plugin.internal;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.sohu.android.plugin.FrameworkBuild;
import com.sohu.android.plugin.app.PluginApplication;
import com.sohu.android.plugin.app.PluginBroadcastReceiver;
import com.sohu.android.plugin.classloader.PluginDexClassLoader;
import com.sohu.android.plugin.content.PluginContext;
import com.sohu.android.plugin.content.PluginContextImpl;
import com.sohu.android.plugin.content.PluginInfo;
import com.sohu.android.plugin.helper.AssetManagerHelper;
import com.sohu.android.plugin.helper.ReflectHelper;
import com.sohu.android.plugin.utils.CPResourceUtil;
import com.sohu.android.plugin.utils.FileUtils;
import com.sohu.android.plugin.utils.IOUtils;
import com.sohu.android.plugin.utils.JniUtils;
import com.sohu.android.plugin.utils.ProcessUtils;
import com.sohu.news.steamer.core.BuildConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * One instance per plugin name; other code reaches it through
 * SHPluginMananger.mananger.loadPlugin(name). Fields below hold lazily built objects that
 * reBuildCache clears together.
 */
public class SHPluginLoader {

    private Context appContext;

    private PluginInfo pluginInfo;

    /**
     * True once the jar and libraries have been verified or freshly written; it lets
     * installBuildInPlugin return at once on later calls.
     */
    private boolean deployed;
    /**
     * Only set for non-library plugins, so a library plugin keeps running init() each time.
     */
    private boolean inited;
    private PluginPackageManager pluginPackageManager;
    /**
     * Receiver instances keyed by class name, so each receiver class is created once and reused
     * for registration and pending intents.
     */
    private Map<String, PluginBroadcastReceiver> allReceivers = new HashMap<String, PluginBroadcastReceiver>();

    private PackageInfo pluginPackageInfo;
    private PluginContextImpl pluginBaseContext;
    /**
     * getApplication later replaces this with the plugin Application's pluginFeatureFlags();
     * getHostResourceId tests the bit with value 4.
     */
    public int featureFlags = 0xFFFF; // 初始化前默认打开全部feature

    /**
     * Filled from "deploy.plugin.depends" in the deployed jar's properties by
     * loadPluginCustomInfo, so it stays null until a deploy check has run.
     */
    private String[] dependPluginNames;
    private PluginDexClassLoader deployClassLoader;

    private PluginApplication pluginApplication;

    private AssetManager assets;

    private int default_loading_layout_id;
    /**
     * Cache from plugin resource id to host resource id; 0 is the array's default, so 0 means "not
     * looked up yet".
     */
    private SparseIntArray hostResourcesMap = new SparseIntArray();
    /**
     * Set by reBuildCache when the cache was reset before any class loader existed; nothing in
     * this class clears it.
     */
    private boolean newDeploy;

    /**
     * ABI family used for the library dir and the .so filter, e.g. "arm64" or "armeabi".
     */
    private String cpuArch;
    private PluginUpgradeBroadcastReceiver upgradeReceiver;

    SHPluginLoader(Context context, String pluginName) {
        this.appContext = context.getApplicationContext();

        // From Lollipop, the native helper is asked for the ABI the APK runs as. If it can't load,
        // a native library dir named "arm64..." gives "arm64", and anything else falls back to
        // Build.CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                cpuArch = JniUtils.getApkRunningArc();
            } catch (Throwable e) {
                Log.e("steamer", "系统版本为：" + Build.VERSION.SDK_INT + ",没有找到libsteamer.so");
                String nativeLibraryDir = appContext.getApplicationInfo().nativeLibraryDir;
                cpuArch = nativeLibraryDir == null ? "" : new File(nativeLibraryDir).getName();
                if (cpuArch.startsWith("arm64")) {
                    cpuArch = "arm64";
                } else {
                    cpuArch = Build.CPU_ABI;
                }
            }
        } else {
            cpuArch = Build.CPU_ABI;
        }
        // E.g. "arm64-v8a" becomes "arm64"; a string with no '-' is kept whole.
        cpuArch = cpuArch.split("-")[0]; // 避免armeabi-v7a之类的奇葩问题

        // The order matters: initPluginInfo needs cpuArch for libraryDir, and initDeployDir needs
        // the buildInSplit read by loadBuildInVersion.
        initPluginInfo(pluginName);
        loadBuildInVersion();
        initDeployDir();
    }

    /**
     * eg: ClassLoader classLoader = SHPlugin.class.getClassLoader();
     * 本方法不保证返回的SHPluginLoader是已初始化状态，请检查getPluginLoader().isInited()
     */
    public static SHPluginLoader getPluginLoader(Class<?> callClass) {
        // Returns null for any class not loaded by a PluginDexClassLoader; otherwise the loader is
        // found by the plugin name stored in that class loader.
        return callClass.getClassLoader() instanceof PluginDexClassLoader ? SHPluginMananger.mananger.loadPlugin(((PluginDexClassLoader) callClass.getClassLoader()).getPluginInfo().pluginName) : null;
    }

    public int getHostLayoutId(int layoutId) {
        return getHostResourceId("layout", layoutId);
    }

    public int getHostAnimId(int id) {
        return getHostResourceId("anim", id);
    }

    public int getHostStyleId(int id) {
        return getHostResourceId("style", id);
    }

    /**
     * get host id when use plugin resource
     */
    public int getHostId(int id) {
        return getHostResourceId("id", id);
    }

    public int getHostDrawableId(int id) {
        return getHostResourceId("drawable", id);
    }

    public int getHostResourceId(String type, int pluginResourceId) {
        int resourceId;
        // With bit value 4 set in featureFlags, plugin ids are returned as they are, with no host
        // lookup and no caching.
        if ((this.featureFlags & 4) != 0) {
            resourceId = pluginResourceId;
        } else if (pluginResourceId == 0) {
            resourceId = 0;
        } else {
            // On a miss, the full plugin resource name has the plugin name replaced by the host
            // package. For example "com.a.plug:layout/main" becomes "<host>:layout/main", which is
            // then looked up in the host resources. This happens only if the id's type matches the
            // requested type.
            resourceId = hostResourcesMap.get(pluginResourceId);
            if (resourceId == 0) {
                try {
                    Resources resources = getPluginBaseContext().getResources();
                    String typeName = resources.getResourceTypeName(pluginResourceId);
                    if (!TextUtils.isEmpty(typeName) && type.equals(typeName)) {
                        String resourceName = resources.getResourceName(pluginResourceId);
                        resourceName = resourceName.replace(pluginInfo.pluginName, appContext.getPackageName());
                        resourceId = appContext.getResources().getIdentifier(resourceName, null, null);
                    }
                } catch (Resources.NotFoundException ignore) {
                }
                // If there is no host match, the plugin id itself is cached and returned, so a
                // failed lookup is not repeated.
                if (resourceId == 0) {
                    resourceId = pluginResourceId;
                }

                hostResourcesMap.put(pluginResourceId, resourceId);
            }
        }

        return resourceId;
    }

    public int getDefaultLoadingLayoutId() {

        // Looks first in the "<pluginName>.res" package, then in the host package. It is
        // recomputed on every call and is 0 when neither has the layout.
        default_loading_layout_id = CPResourceUtil.getIdentifier("sohuplugin_default_loading", "layout", pluginInfo.pluginName + ".res");
        if (default_loading_layout_id == 0) {
            default_loading_layout_id = appContext.getResources().getIdentifier("sohuplugin_default_loading", "layout", appContext.getPackageName());
        }
        return default_loading_layout_id;
    }

    /**
     * get resource from plugin's package
     */
    public InputStream getPluginResource(String name) throws IOException {
        // Reads from the host APK's assets under SHPlugins/<pluginName>/, not from the deployed
        // plugin jar.
        return appContext.getAssets().open("SHPlugins" + File.separator + pluginInfo.pluginName + File.separator + name);
    }

    /**
     * Only names paths here; no directory is created. libraryDir is e.g. <dataDir>/lib/arm64.
     */
    private void initPluginInfo(String pluginName) {
        this.pluginInfo = new PluginInfo();
        pluginInfo.pluginName = pluginName;
        pluginInfo.dataDir = SHPluginMananger.mananger.getSTeamerDir().getAbsolutePath() + File.separator + pluginName;
        pluginInfo.libraryDir = pluginInfo.dataDir + File.separator + "lib/" + cpuArch;
    }

    /**
     * If the asset is missing or a key is absent or not a number, the exception is logged and the
     * plugin is treated as not built in. buildInVersion may already be set when buildInSplit fails
     * to parse.
     */
    private void loadBuildInVersion() {
        Properties assetsProperties = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = getPluginResource("deploy_plugin.properties");
            assetsProperties.load(inputStream);
            pluginInfo.buildInVersion = Integer.valueOf(assetsProperties.getProperty("deploy.plugin.version"));
            pluginInfo.buildInSplit = Integer.valueOf(assetsProperties.getProperty("deploy.plugin.split"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("SHPluginLoader", "Plugin: " + pluginInfo.pluginName + "is not an build in plugin");
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Reads the same properties name, but from inside the deployed jar. Every dependency named
     * there gets its loader created now through the manager.
     */
    private void loadPluginCustomInfo() {
        Properties pluginProperties = new Properties();
        ZipFile zipFile = null;
        InputStream inputStream = null;
        try {
            zipFile = new ZipFile(pluginInfo.pluginFile);
            ZipEntry entry = zipFile.getEntry("deploy_plugin.properties");
            inputStream = zipFile.getInputStream(entry);
            pluginProperties.load(inputStream);

            String dependsNames = pluginProperties.getProperty("deploy.plugin.depends");
            if (!TextUtils.isEmpty(dependsNames)) {
                // A colon-separated list, e.g. "base:ui" gives two dependencies whose PluginInfo
                // objects go into pluginInfo.depends in that order.
                dependPluginNames = dependsNames.split(":");
                PluginInfo[] dependsInfos = new PluginInfo[dependPluginNames.length];
                for (int i = 0, c = dependPluginNames.length; i < c; i++) {
                    dependsInfos[i] = SHPluginMananger.mananger.loadPlugin(dependPluginNames[i]).getPluginInfo();
                }

                pluginInfo.depends = dependsInfos;
            }

            String minSTVerStr = pluginProperties.getProperty("deploy.plugin.minSTeamerVersion");
            if (!TextUtils.isEmpty(minSTVerStr)) {
                pluginInfo.minSTeamerVersion = Integer.valueOf(minSTVerStr);
            }

            String isLibStr = pluginProperties.getProperty("deploy.plugin.library");
            if (!TextUtils.isEmpty(isLibStr)) {
                pluginInfo.isLibrary = Boolean.valueOf(isLibStr);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.w("SHPluginLoader", "Plugin: " + pluginInfo.pluginName + "do not has plugin_deploy.properties");
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(zipFile);
        }
    }

    private void initDeployDir() {
        // isInstalled() below therefore checks the internal dataDir, because deployDir has not
        // been redirected yet.
        pluginInfo.deployDir = pluginInfo.dataDir;
        // E.g. buildInSplit 3 needs 3 MiB (3145728 bytes).
        long needSpace = pluginInfo.buildInSplit * 1024 * 1024;
        // External storage is used when the app is debuggable, or when the plugin isn't installed
        // internally and internal space is short. In both cases external space must exceed the
        // need and the external dir must exist or be creatable.
        if (((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 || (!isInstalled() && FileUtils.getInternalAvailableSpace() < needSpace)) && FileUtils.getExternalAvailableSpace() > needSpace) {
            File externalDir = SHPluginMananger.mananger.getExternalSTeamerDir();
            if (externalDir.isDirectory() || externalDir.mkdirs()) {
                pluginInfo.deployDir = externalDir.getAbsolutePath() + File.separator + pluginInfo.pluginName;
            }
        }
        pluginInfo.pluginFile = pluginInfo.deployDir + File.separator + "deploy_plugin.jar";
    }

    public boolean isInstalled() {
        // Needs both the "ok" marker and the jar; installs write the marker last, so a copy that
        // stopped part way reads as not installed.
        return new File(pluginInfo.deployDir, "deploy_plugin.ok").exists() && new File(pluginInfo.deployDir, "deploy_plugin.jar").exists();
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * Synchronized so concurrent callers deploy and create the class loader once.
     */
    public synchronized void init() {
        if (!isInited()) {
            installBuildInPlugin(false);

            // 一定要在dependPluginNames初始化前

            if (dependPluginNames != null) {
                for (String dependPluginName : dependPluginNames) {
                    SHPluginMananger.mananger.loadPlugin(dependPluginName).init();
                }
            }

            // Registered once: a library plugin never counts as inited, so init() runs again.
            if (upgradeReceiver == null) {
                upgradeReceiver = new PluginUpgradeBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter("com.sohu.plugin.action.PLUGIN_UPGRADED");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    appContext.registerReceiver(upgradeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    appContext.registerReceiver(upgradeReceiver, intentFilter);
                }
            }

            // Creates the package manager and class loader eagerly, so the class loader is built
            // over the jar just verified.
            getPluginPackageManager();
            getClassLoader();

            if (!pluginInfo.isLibrary) {
                ProcessUtils.init(appContext);
                // The framework hook runs only in the main process, but inited is set in every
                // process.
                if (ProcessUtils.isMainProcess()) {
                    ReflectHelper.initSHFramework(getPluginBaseContext());
                }
                inited = true;
            }
        }
    }

    public boolean isPluginPackageManagerLoaded() {
        return pluginPackageManager != null;
    }

    public PluginPackageManager getPluginPackageManager() {
        if (pluginPackageManager == null) {
            pluginPackageManager = new PluginPackageManager(appContext, pluginInfo);
        }
        return pluginPackageManager;
    }

    public boolean isPluginPackageInfoLoaded() {
        return pluginPackageInfo != null;
    }

    public PackageInfo getPluginPackageInfo() {
        PackageInfo packageInfo = pluginPackageInfo;
        if (packageInfo == null) {
            installBuildInPlugin(false);
            packageInfo = getPluginPackageInfoInternal();
        }
        return packageInfo;
    }

    private PackageInfo getPluginPackageInfoInternal() {
        if (pluginPackageInfo == null) {
            // Requests every GET_* flag bit below 0x10000, except GET_SIGNATURES on KITKAT_WATCH
            // and later.
            int flags = 65535;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                flags &= ~PackageManager.GET_SIGNATURES; // 去掉GET_SIGNATURES
            }
            // Parsed from the deployed jar path; the result is null if the archive can't be
            // parsed, and installBuildInPlugin then redeploys.
            pluginPackageInfo = appContext.getPackageManager().getPackageArchiveInfo(pluginInfo.pluginFile, flags);
        }
        return pluginPackageInfo;
    }

    public ActivityInfo getPluginActivityInfo(String className) {
        return getPluginComponentInfo(className, PluginPackageManager.ACTIVITY_INDEX);
    }

    public ServiceInfo getPluginServiceInfo(String className) {
        return getPluginComponentInfo(className, PluginPackageManager.SERVICE_INDEX);
    }

    public ActivityInfo getPluginReceiverInfo(String className) {
        return getPluginComponentInfo(className, PluginPackageManager.RECEIVER_INDEX);
    }

    public ActivityInfo getPluginProviderInfo(String className) {
        return getPluginComponentInfo(className, PluginPackageManager.PROVIDER_INDEX);
    }

    /**
     * @param index 0-activity 1-service 2-receiver 3-provider
     */
    @SuppressWarnings("unchecked")
    public <T extends ComponentInfo> T getPluginComponentInfo(String className, int index) {
        getPluginPackageInfo(); // deploys a built-in plugin not yet deployed
        ComponentInfo[] componentInfos;

        // Unknown index values return null. pluginPackageInfo is not null-checked here, so the
        // call above must have parsed the jar.
        switch (index) {
            case PluginPackageManager.ACTIVITY_INDEX:
                componentInfos = pluginPackageInfo.activities;
                break;
            case PluginPackageManager.SERVICE_INDEX:
                componentInfos = pluginPackageInfo.services;
                break;
            case PluginPackageManager.RECEIVER_INDEX:
                componentInfos = pluginPackageInfo.receivers;
                break;
            case PluginPackageManager.PROVIDER_INDEX:
                componentInfos = pluginPackageInfo.providers;
                break;
            default:
                return null;
        }

        if (componentInfos != null) {
            // A short name such as ".MainActivity" becomes "<pluginName>.MainActivity", as in
            // manifest notation; the match is then an exact linear scan.
            if (className.startsWith(".")) {
                className = pluginInfo.pluginName + className;
            }
            for (ComponentInfo info : componentInfos) {
                if (info.name.equals(className)) {
                    return (T) info;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Two-letter suffix from a zero-based index: 0 gives "aa", 1 gives "ab", 27 gives 'a'+1,'a'+1
     * = "bb". Up to 676 parts are covered.
     */
    private String getSplitFix(int i) {
        char[] fix = {(char) ('a' + i / 26), (char) ('a' + i % 26)};
        return new String(fix);
    }

    public synchronized void installBuildInPlugin(boolean forceOverWrite) {

        File deployFile = new File(pluginInfo.pluginFile);
        File okFile = new File(pluginInfo.deployDir, "deploy_plugin.ok");

        // Fast path: the marker and jar exist and the jar parses. A deploy already verified in
        // this instance returns at once.
        if (!forceOverWrite && okFile.exists() && deployFile.exists() && getPluginPackageInfoInternal() != null) {
            if (deployed) {
                return;
            }
            loadPluginCustomInfo();
            // If the host ships a newer built-in version than the deployed jar, or the plugin
            // needs a newer framework, control falls through and the jar is rewritten from assets.
            if (pluginInfo.buildInVersion > pluginPackageInfo.versionCode || pluginInfo.minSTeamerVersion > FrameworkBuild.FRAMEWORK_VERSION) {
            } else {
                try {
                    // Extracts libraries only if the library dir is missing; any failure here is
                    // swallowed and leads to a full redeploy below.
                    deployLibs(deployFile, false);
                    deployed = true;
                    return;
                } catch (Exception e) {
                }
            }

        }

        // The marker goes first, so an interrupted redeploy leaves isInstalled() false.
        okFile.delete();
        try {
            deployFile.delete();

            // Writes parts deploy_plugin.jetaa, jetab, … in order into the freshly deleted jar;
            // with buildInSplit 0, no part is written.
            for (int i = 0; i < pluginInfo.buildInSplit; i++) {
                InputStream inputStream = getPluginResource("deploy_plugin.jet" + getSplitFix(i));
                try {
                    FileUtils.copyToFile(inputStream, deployFile, true);
                } finally {
                    inputStream.close();
                }
            }

            // Properties and dependencies are read again from the new jar before caches are
            // rebuilt; the marker is created only after everything above succeeded.
            loadPluginCustomInfo();
            reBuildCache(deployFile);
            okFile.createNewFile();
            deployed = okFile.exists();
        } catch (Exception e) {
            throw new RuntimeException("Error when install build-in plugin. plugin name: " + pluginInfo.pluginName, e);
        }
    }

    protected void installPlugin(InputStream inputStream) throws Exception {
        File deployFile = new File(pluginInfo.pluginFile);
        installPlugin(inputStream, deployFile);
    }

    /**
     * Same marker order as the built-in path: delete the marker, write the jar, rebuild caches,
     * then create the marker.
     */
    private synchronized void installPlugin(InputStream inputStream, File deployFile) throws Exception {
        File okFile = new File(pluginInfo.deployDir + File.separator + "deploy_plugin.ok");

        okFile.delete();
        FileUtils.copyToFile(inputStream, deployFile);
        reBuildCache(deployFile);
        okFile.createNewFile();
    }

    private void reBuildCache(File deployFile) throws ZipException, IOException {

        // The dex file always lives under dataDir, even when the jar was deployed externally.
        String dexFile = pluginInfo.dataDir + File.separator + "deploy_plugin.dex";
        File deplpyDexFile = new File(dexFile);
        deplpyDexFile.delete();

        // Old libraries are deleted and then force-extracted from the new jar, so none from a
        // previous version remain.
        FileUtils.deleteRecyle(new File(pluginInfo.libraryDir));
        deployLibs(deployFile, true);

        synchronized (this) {
            // Cached objects are dropped only while no class loader exists. Once plugin classes
            // are loaded, this process keeps using them and the new jar takes effect after a
            // restart.
            if (deployClassLoader == null) {
                pluginBaseContext = null;
                pluginPackageInfo = null;
                assets = null;
                inited = false;
                newDeploy = true;
                deployed = false;
            }
        }
    }

    private void deployLibs(File deployFile, boolean forceWrite) throws IOException {
        File libDir = new File(pluginInfo.libraryDir);
        // Without forceWrite, an existing library dir is trusted and the zip is not opened.
        if (forceWrite || !libDir.exists()) {
            FileUtils.mkdirs(libDir);

            ZipFile zipFile = new ZipFile(deployFile);
            InputStream iStream;
            try {
                // For cpuArch "armeabi" this matches both lib/armeabi/x.so and
                // lib/armeabi-v7a/x.so, because the family name is followed by '/' or '-'.
                Pattern soLibPattern = Pattern.compile(String.format(Locale.getDefault(), "^lib/%s[/-].*\\.so$", cpuArch));
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry zipEntry = entries.nextElement();
                    String zipName = zipEntry.getName();
                    if (soLibPattern.matcher(zipName).find()) {
                        String soFileName = zipName.substring(zipName.lastIndexOf(File.separator) + 1);
                        File soFile = new File(pluginInfo.libraryDir + File.separator + soFileName);
                        // A library is rewritten only when the zip entry time differs from the
                        // file's last-modified time; a missing file reports 0 and so is written.
                        if (zipEntry.getTime() != soFile.lastModified()) { // 判断是否可更新
                            iStream = zipFile.getInputStream(zipEntry);
                            FileUtils.copyToFile(iStream, soFile);
                            iStream.close();
                        }
                    }
                }
            } finally {
                zipFile.close();
            }
        }
    }

    public PluginInfo getPluginInfo() {
        return this.pluginInfo;
    }

    /**
     * 返回已安装的和内置的版本中大的一个
     */
    public int getCurrentVersion() {
        // The installed version is read only when the marker and jar exist. getPluginPackageInfo
        // may redeploy the built-in jar first.
        int installedVersion = isInstalled() ? getPluginPackageInfo().versionCode : 0;
        return Math.max(pluginInfo.buildInVersion, installedVersion);
    }


    /**
     * 获取宿主Applicationcontext
     *
     * @return 宿主Applicationcontext
     */
    public Context getHostApplicationContext() {
        return this.appContext;
    }


    public Context getApplicationContext() {
        return this.appContext;
    }

    public AssetManager getAsset() {
        // Built over the deployed jar path and cached until reBuildCache clears it; a null result
        // from the helper turns into an exception on every call.
        if (this.assets == null) {
            AssetManagerHelper manager = new AssetManagerHelper();
            manager.addAssetPath(pluginInfo.pluginFile);
            this.assets = manager.get();
        }
        if (this.assets == null) {
            throw new RuntimeException("can not get plugin assets");
        }
        return this.assets;
    }

    public Context getPluginBaseContext() {
        // Double-checked creation. The built-in plugin is deployed before the context is built,
        // because the context works from this loader's jar and info.
        if (pluginBaseContext == null) {
            synchronized (this) {
                if (pluginBaseContext == null) {
                    installBuildInPlugin(false);
                    pluginBaseContext = new PluginContextImpl(SHPluginLoader.this, appContext);
                }
            }
        }
        return this.pluginBaseContext;
    }

    public PluginDexClassLoader getClassLoader() {
        if (this.deployClassLoader == null) {
            synchronized (this) {
                // The parent loaders come from the dependency plugins, which loadPluginCustomInfo
                // has named by the time installBuildInPlugin returns.
                if (deployClassLoader == null) {
                    installBuildInPlugin(false);
                    this.deployClassLoader = new PluginDexClassLoader(pluginInfo, SHPluginMananger.mananger.getClassLoaderOfPlugins(dependPluginNames));
                }
            }
        }
        return this.deployClassLoader;
    }

    @SuppressWarnings("unchecked")
    private <T> Class<T> loadPluginClassInternal(String className) throws ClassNotFoundException {

        // Loads through the plugin class loader, which delegates to the dependency plugins'
        // loaders.
        ClassLoader classLoader = getClassLoader();
        return (Class<T>) classLoader.loadClass(className);
    }

    /**
     * 载入插件类
     *
     * @param className 类全名
     */
    public <T> Class<T> loadPluginClass(String className) {
        // Any loading failure is rethrown unchecked, with the cause attached.
        try {
            return loadPluginClassInternal(className);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 创建对象
     *
     * @param className 类全名
     * @param <T>       created object type
     * @return 创建的对象实例
     */
    public <T> T newPluginInstance(String className) {
        // Needs a public no-argument constructor; failures are rethrown unchecked.
        try {
            Class<T> clz = loadPluginClassInternal(className);
            return clz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public PluginApplication getApplication() {
        if (pluginApplication != null) {
            return pluginApplication;
        }

        // init() also makes sure pluginPackageInfo is parsed, which the lines below read without a
        // null check.
        init();

        //一定要先初始化依赖的Plugin,使Plugin的Application正常运行。
        if (dependPluginNames != null) {
            for (String dependPluginName : dependPluginNames) {
                SHPluginLoader pluginLoader = SHPluginMananger.mananger.loadPlugin(dependPluginName);
                if (!pluginLoader.pluginInfo.isLibrary) {
                    pluginLoader.getApplication();
                }
            }
        }

        // The manifest's application class name must subclass PluginApplication. A plugin without
        // one gets a plain PluginApplication.
        if (pluginPackageInfo.applicationInfo != null && pluginPackageInfo.applicationInfo.className != null) {
            try {
                pluginApplication = (PluginApplication) loadPluginClassInternal(pluginPackageInfo.applicationInfo.className).newInstance();
            } catch (Exception e) {
                // A failure to load or create the class forces the jar to be rewritten from host
                // assets before the error is thrown.
                installBuildInPlugin(true);
                throw new RuntimeException(pluginPackageInfo.applicationInfo.className + "类没有找到");
            }
        } else {
            pluginApplication = new PluginApplication();
        }

        // The order matters. Feature flags are read before attach, and receivers are registered
        // before onCreate. Receiver creation calls getApplication again, which returns early only
        // because pluginApplication has already been assigned.
        ReflectHelper.setApplicationLoadedApk(appContext, pluginApplication);
        featureFlags = pluginApplication.pluginFeatureFlags();
        pluginApplication.attachBaseContext(getPluginBaseContext());
        registAllBroadcastRecevier();
        pluginApplication.onCreate();
        return pluginApplication;
    }

    public <T> T newComponent(String className) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException {

        // Makes sure the plugin Application, and so its dependencies, exist before any component
        // is created.
        getApplication();
        Class<T> clz = loadPluginClassInternal(className);
        return clz.newInstance();
    }

    public boolean isNewDeploy() {
        return newDeploy;
    }

    public Intent getProxyActivityIntent(Intent intent) {

        // Resolving the info may also rewrite the caller's intent component, to a matched plugin
        // component or to the host package.
        ActivityInfo activityInfo = getPluginComponentInfo(intent, PluginPackageManager.ACTIVITY_INDEX);
        SHPluginMananger mananger = SHPluginMananger.mananger;
        Intent proxyIntent = null;
        if (activityInfo != null) {
            // These stack flags are removed from the proxy intent. They stay on the original
            // plugin intent, which travels as an extra.
            int stackFlags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
            PluginActivityManager pluginActivityManager = PluginActivityManagerFactory.getPluginActivityManager(mananger.getTaskAffinity(activityInfo));
            proxyIntent = new Intent();
            proxyIntent.setAction(intent.getAction());
            proxyIntent.setDataAndType(intent.getData(), intent.getType());
            if (intent.getCategories() != null) {
                for (String c : intent.getCategories()) {
                    proxyIntent.addCategory(c);
                }
            }

            proxyIntent.addFlags(intent.getFlags() & (~stackFlags)); // 代理Intent不带这些栈控制标记
            switch (activityInfo.launchMode) {
                case ActivityInfo.LAUNCH_SINGLE_TOP:
                    // launchMode flags are added to the original intent, not the proxy: singleTop
                    // adds SINGLE_TOP, singleTask and singleInstance add CLEAR_TOP.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    break;
                case ActivityInfo.LAUNCH_SINGLE_INSTANCE:
                case ActivityInfo.LAUNCH_SINGLE_TASK:
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    break;
            }

            // When a stack flag targets an activity the activity manager reports on top, the proxy
            // launches without animation.
            if ((intent.getFlags() & stackFlags) != 0) {
                if (pluginActivityManager.isPluginActivityTop(intent.getComponent()) != null) {
                    proxyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                }
            }

            boolean activityTransprent = false;
            if (activityInfo.metaData != null && activityInfo.metaData.getBoolean("TRANSPARENT")) {
                activityTransprent = true;
            }

            // Meta-data TRANSPARENT=true picks the transparent proxy activity for the activity's
            // task affinity; otherwise the normal proxy is used.
            proxyIntent.setClassName(appContext.getPackageName(), activityTransprent ? mananger
                    .getProxyTransparentActivityOfTaskAffinity(activityInfo).getName() : mananger
                    .getProxyActivityOfTaskAffinity(activityInfo).getName());

            // The receiving proxy reads these three extras: plugin package name, original intent
            // and task affinity.
            proxyIntent.putExtra("pluginName", intent.getComponent().getPackageName());
            proxyIntent.putExtra("pluginIntent", intent);
            proxyIntent.putExtra("pluginTaskAffinity", mananger.getTaskAffinity(activityInfo));
        }

        return proxyIntent;
    }

    public Intent getProxyServiceIntent(Intent intent) {

        ServiceInfo serviceInfo = getPluginComponentInfo(intent, PluginPackageManager.SERVICE_INDEX);
        // Returns null when no plugin service matches; otherwise the proxy service chosen for that
        // service info carries the original intent.
        return null == serviceInfo ? null : new Intent(appContext, SHPluginMananger.mananger
                .getProxyService(serviceInfo)).putExtra("pluginName", intent.getComponent().getPackageName()).putExtra(
                "pluginIntent", intent);
    }

    public Intent getProxyBroadcastIntent(Intent intent) {
        ActivityInfo receiverInfo = getPluginComponentInfo(intent, PluginPackageManager.RECEIVER_INDEX);
        // Same scheme as services, using the proxy receiver chosen for the matched receiver info.
        return null == receiverInfo ? null : new Intent(appContext, SHPluginMananger.mananger
                .getProxyBroadcastReceiver(receiverInfo)).putExtra("pluginName",
                intent.getComponent().getPackageName()).putExtra("pluginIntent", intent);
    }

    public ActivityInfo getPluginActivityInfo(Intent intent) {
        return getPluginComponentInfo(intent, PluginPackageManager.ACTIVITY_INDEX);
    }

    public ServiceInfo getPluginServiceInfo(Intent intent) {
        return getPluginComponentInfo(intent, PluginPackageManager.SERVICE_INDEX);
    }

    public ActivityInfo getPluginReceiverInfo(Intent intent) {
        return getPluginComponentInfo(intent, PluginPackageManager.RECEIVER_INDEX);
    }

    public ActivityInfo getPluginProviderInfo(Intent intent) {
        return getPluginComponentInfo(intent, PluginPackageManager.PROVIDER_INDEX);
    }

    /**
     * @param index 0-activity 1-service 2-receiver 3-provider
     */
    private <T extends ComponentInfo> T getPluginComponentInfo(Intent intent, int index) {

        ComponentName cn = intent.getComponent();
        T componentInfo = null;
        // An explicit component in this plugin is looked up directly. If it is not found, the
        // intent is redirected to the same class name in the host package.
        if (cn != null && cn.getPackageName().equals(pluginInfo.pluginName)) {// 准确intent
            componentInfo = getPluginComponentInfo(cn.getClassName(), index);
            if (componentInfo == null) {
                intent.setComponent(new ComponentName(appContext.getPackageName(), cn.getClassName()));
            }
        } else {
            // Otherwise the intent is matched against the plugin manifests. The first match wins,
            // is written into the intent, and is resolved by the loader of that match's package,
            // which may be another plugin.
            List<ComponentName> bundles = getPluginPackageManager().queryPluginIntentBundle(intent, index);
            if (bundles.size() > 0) {
                cn = bundles.get(0);
                intent.setComponent(cn);
                SHPluginLoader pluginLoader = SHPluginMananger.sharedInstance(appContext).loadPlugin(cn.getPackageName());
                componentInfo = pluginLoader.getPluginComponentInfo(cn.getClassName(), index);
            }

        }
        return componentInfo;
    }

    private PluginBroadcastReceiver getBroadcastReceiver(String className) {
        // A failed creation is not cached, so the next call tries again.
        PluginBroadcastReceiver broadcastReceiver = allReceivers.get(className);
        if (broadcastReceiver == null) {
            try {
                broadcastReceiver = newComponent(className);
                allReceivers.put(className, broadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
                if (BuildConfig.DEBUG) {
                    Log.w("SOHUPLUGIN", "can not regist all broadcast recevier of plugin: " + pluginInfo.pluginName);
                }
            }
        }

        return broadcastReceiver;
    }

    /**
     * 注册一下广播
     */
    private void registAllBroadcastRecevier() {
        // Receiver intent filters come from the plugin manifest. Each filter is registered with
        // one shared instance of its receiver class, through the plugin base context.
        Map<IntentFilter, String> filters = getPluginPackageManager().getReceiverIntentFilters(pluginInfo.pluginName);
        if (filters != null) {
            for (Map.Entry<IntentFilter, String> entry : filters.entrySet()) {
                PluginBroadcastReceiver receiver = getBroadcastReceiver(entry.getValue());
                if (receiver != null) {
                    ((PluginContext) getPluginBaseContext()).registerReceiver(receiver, entry.getKey());
                }
            }
        }
    }

    public void handleBroadcastPendingIntent(Intent pluginIntent) {
        // Uses the cached receiver for the intent's class, or creates one, and delivers the intent
        // with the plugin Application as its context.
        PluginBroadcastReceiver pluginBroadcastRecevier = getBroadcastReceiver(pluginIntent.getComponent().getClassName());
        if (pluginBroadcastRecevier != null) {
            pluginBroadcastRecevier.onReceive(getApplication(), pluginIntent);
        } else {
            Log.e("SOHUPLUGIN", "handle Intent but pluginBroadcastRecevier is null. pluginIntent:" + pluginIntent);
        }
    }

    /**
     * Registered on the application context by init(). It ends this process after an upgrade that
     * names this plugin, so the new jar is loaded on restart.
     */
    private class PluginUpgradeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The main process waits for the screen to turn off by registering this same receiver
            // for SCREEN_OFF. Other processes are ended at once.
            String action = intent.getAction();
            if ("com.sohu.plugin.action.PLUGIN_UPGRADED".equals(action)) {
                List<String> plugins = intent.getStringArrayListExtra("plugins");
                if (plugins != null && plugins.contains(pluginInfo.pluginName)) {
                    ProcessUtils.init(appContext);
                    if (ProcessUtils.isMainProcess()) {
                        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                        appContext.registerReceiver(this, intentFilter);
                    } else {
                        retartProcess();
                    }
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                retartProcess();
            }
        }

        /**
         * Kills the current process by its own pid, so nothing after this call in the process
         * runs.
         */
        private void retartProcess() {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
