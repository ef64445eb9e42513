/*
 * Exercises the manager on the three built-in plugins found under the host's SHPlugins assets. It
 * covers listing, deploying a built-in plugin together with its native library, installing one
 * from a stream, init with filter parsing, class loader and upgrade receiver, and loading classes
 * and components. Each test starts from the freshManager made in setUp, and the listing test makes
 * a second fresh manager to show that install state is read back by a new manager. buildInJar
 * rebuilds the expected plugin file by joining the asset parts, and the deploy test compares that
 * byte for byte with what the loader wrote.
 */
package com.sohu.android.plugin.internal;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Environment;

import com.sohu.android.plugin.PluginTestSupport;
import com.sohu.android.plugin.classloader.PluginDependsClassLoader;
import com.sohu.android.plugin.classloader.PluginDexClassLoader;
import com.sohu.android.plugin.content.PluginInfo;
import com.sohu.news.log.LogManager;
import com.sohu.plugin.demo.DemoActivity;
import com.sohu.plugin.demo.DemoApplication;
import com.sohu.plugin.demo.DemoReceiver;
import com.sohu.plugin.demo.DemoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Listing, deploying, installing, initialising and loading plugins: the built-in stand-in plugins of the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class SHPluginManangerTest {

    static final String PUSH = "com.sohu.pushsdk";
    static final String LOG = "com.sohu.news.log";
    static final String DEMO = "com.sohu.plugin.demo";

    private final Application app = RuntimeEnvironment.getApplication();
    private SHPluginMananger manager;

    @Before
    public void setUp() throws Exception {
        manager = PluginTestSupport.freshManager(app);
    }

    /** The built-in plugin's parts in the host's assets, joined. */
    private byte[] buildInJar(String name) throws Exception {
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // AssetManager.list promises no order, so the names are sorted before the parts are
        // joined.
        String[] files = app.getAssets().list("SHPlugins/" + name);
        Arrays.sort(files);
        for (String file : files) {
            // Only entries with this prefix are parts of the plugin file; anything else in the
            // folder is skipped.
            if (file.startsWith("deploy_plugin.jet")) {
                try (InputStream in = app.getAssets().open("SHPlugins/" + name + "/" + file)) {
                    in.transferTo(joined);
                }
            }
        }
        return joined.toByteArray();
    }

    @Test
    public void listsBuildInInstalledAllAndLoadedPlugins() throws Exception {
        // All three built-ins are listed whether or not they are installed.
        assertEquals(new HashSet<>(Arrays.asList(PUSH, LOG, DEMO)), new HashSet<>(manager.getAllBuildInPlugins()));
        assertTrue(manager.getAllInstalledPlugins().isEmpty());
        // Deploys DEMO alone, so only it should count as installed afterwards.
        manager.loadPlugin(DEMO).installBuildInPlugin(false);

        SHPluginMananger next = PluginTestSupport.freshManager(app);
        assertEquals(Arrays.asList(DEMO), next.getAllInstalledPlugins());
        // getAllPlugins is the built-ins together with the installed ones, so it still holds three
        // names.
        assertEquals(new HashSet<>(Arrays.asList(PUSH, LOG, DEMO)), next.getAllPlugins());
        next.loadPlugin(LOG);
        // Only LOG is reported, since it is the only plugin loaded through this new manager; the
        // earlier load of DEMO belonged to the previous one.
        assertEquals(new HashSet<>(Arrays.asList(LOG)), new HashSet<>(next.getLoadedPlugins()));
    }

    @Test
    public void deploysBuildInPluginWithItsNativeLibraries() throws Exception {
        SHPluginLoader loader = manager.loadPlugin(PUSH);
        assertFalse(loader.isInstalled());
        // A version is known before install, read from the built-in copy.
        assertEquals(1, loader.getCurrentVersion());
        loader.installBuildInPlugin(false);

        PluginInfo info = loader.getPluginInfo();
        assertTrue(loader.isInstalled());
        // PUSH's asset comes in several parts, and the deployed info records a split count above
        // one.
        assertTrue(info.buildInSplit > 1);
        // The deployed plugin file is exactly the joined asset parts.
        assertArrayEquals(buildInJar(PUSH), Files.readAllBytes(new File(info.pluginFile).toPath()));
        // Deploying leaves the deploy_plugin.ok marker in the deploy dir.
        assertTrue(new File(info.deployDir, "deploy_plugin.ok").exists());
        // The plugin's native library is extracted into its library dir.
        assertTrue(new File(info.libraryDir, "libpushsdk.so").exists());
        assertEquals(1, loader.getPluginPackageInfo().versionCode);
    }

    @Test
    public void installsFromStreamIntoTheDeployDir() throws Exception {
        // room on the external card and none inside: the plugin deploys to the card, away from its data dir
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks as total, free and available on the external storage directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        manager.installPlugin(LOG, new ByteArrayInputStream(buildInJar(LOG)));

        SHPluginLoader loader = manager.loadPlugin(LOG);
        // A deploy dir that differs from the data dir shows that the external card was chosen.
        assertNotEquals(loader.getPluginInfo().dataDir, loader.getPluginInfo().deployDir);
        assertTrue(loader.isInstalled());
        assertTrue(manager.getAllInstalledPlugins().contains(LOG));
        assertTrue(manager.getAllPlugins().contains(LOG));
        assertEquals(1, loader.getCurrentVersion());
    }

    @Test
    public void initParsesFiltersBuildsClassLoaderAndListensForUpgrades() throws Exception {
        SHPluginLoader loader = manager.loadPlugin(DEMO);
        loader.init();
        assertTrue(loader.isInited());
        // The parsed filters map to component class names, so DemoActivity's name appears among
        // the values.
        assertTrue(loader.getPluginPackageManager().getIntentFilters(DEMO, PluginPackageManager.ACTIVITY_INDEX)
                .containsValue(DemoActivity.class.getName()));
        assertTrue(loader.getClassLoader() instanceof PluginDexClassLoader);
        boolean upgradeReceiver = false;
        // Any registered receiver whose filter carries the upgrade action counts.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            IntentFilter filter = wrapper.getIntentFilter();
            upgradeReceiver |= filter.hasAction("com.sohu.plugin.action.PLUGIN_UPGRADED");
        }
        assertTrue(upgradeReceiver);

        final AtomicReference<SHPluginLoader> loaded = new AtomicReference<>();
        // The callback may arrive on another thread after this returns, so the result is polled
        // for below.
        manager.initPluginInBackground(LOG, new SHPluginMananger.InitPluginFeatureResult() {
            @Override
            public void onPluginLoaded(SHPluginLoader loader) {
                loaded.set(loader);
            }
        });
        PluginTestSupport.await(new Callable<SHPluginLoader>() {
            @Override
            public SHPluginLoader call() {
                return loaded.get();
            }
        });
        // The background init hands back the same loader that loadPlugin returns for LOG, so
        // loaders are kept one per plugin.
        assertSame(manager.loadPlugin(LOG), loaded.get());
        assertTrue(loaded.get().isInited());
    }

    @Test
    public void loadsPluginClassesAndComponents() throws Exception {
        SHPluginLoader loader = manager.loadPlugin(DEMO);
        assertSame(DemoService.class, loader.loadPluginClass(DemoService.class.getName()));
        assertTrue(loader.newPluginInstance(DemoReceiver.class.getName()) instanceof DemoReceiver);
        assertTrue(loader.newComponent(DemoService.class.getName()) instanceof DemoService);
        // getApplication creates DemoApplication, and its counter shows that onCreate ran exactly
        // once.
        assertEquals(1, ((DemoApplication) loader.getApplication()).created);

        // Asking with no plugin names yields the host's class loader.
        assertSame(app.getClassLoader(), manager.getClassLoaderOfPlugins());
        assertSame(loader.getClassLoader(), manager.getClassLoaderOfPlugins(DEMO));
        ClassLoader both = manager.getClassLoaderOfPlugins(DEMO, LOG);
        assertTrue(both instanceof PluginDependsClassLoader);
        // Two plugins share one PluginDependsClassLoader, and the same instance comes back
        // whatever order the names are given in.
        assertSame(both, manager.getClassLoaderOfPlugins(LOG, DEMO));
        // The combined loader reaches classes of LOG as well as of DEMO.
        assertSame(LogManager.class, both.loadClass(LogManager.class.getName()));
    }
}
