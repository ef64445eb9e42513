/*
 * Loads the demo plugin through a fresh manager and checks three things in one test. Its
 * PluginApplication is created once, on a PluginContextImpl. Resource, asset, class-loader,
 * package and code-path calls resolve to the loader's values rather than the host's. Files, cache,
 * named dirs and databases all resolve under the plugin's own data directory.
 */
package com.sohu.android.plugin.content;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.sohu.android.plugin.PluginTestSupport;
import com.sohu.android.plugin.app.PluginApplication;
import com.sohu.android.plugin.internal.PluginPackageManager;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.plugin.demo.DemoApplication;
import com.sohu.plugin.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The plugin's application and its context: plugin resources, assets, class loader, package name and manager,
 * and its own files, cache, databases and dirs.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginContextImplTest {

    @Test
    public void applicationRunsOnThePluginContext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SHPluginLoader loader = PluginTestSupport.freshManager(app).loadPlugin("com.sohu.plugin.demo");
        PluginApplication pluginApp = loader.getApplication();
        assertTrue(pluginApp instanceof DemoApplication);
        // Calling getApplication again returns the same object and created stays at 1, so each
        // loader makes the application and runs its creation only once.
        assertSame(pluginApp, loader.getApplication());
        assertEquals(1, ((DemoApplication) pluginApp).created);

        Context context = pluginApp.getBaseContext();
        assertTrue(context instanceof PluginContextImpl);
        // The text comes from the plugin's string table, which shows the application's resources
        // are the plugin's.
        assertEquals("Shown from the plugin's own resources", pluginApp.getResources().getString(R.string.demo_text));
        assertSame(loader.getAsset(), pluginApp.getAssets());
        assertSame(loader.getClassLoader(), pluginApp.getClassLoader());
        assertEquals("com.sohu.plugin.demo", pluginApp.getPackageName());
        // The application reports the plugin's package name, while PluginContext still gives
        // access to the host's.
        assertEquals(app.getPackageName(), ((PluginContext) context).getHostPackageName());
        assertTrue(pluginApp.getPackageManager() instanceof PluginPackageManager);
        assertSame(pluginApp, context.getApplicationContext());
        assertEquals(loader.getPluginInfo().pluginFile, context.getPackageCodePath());

        String dataDir = loader.getPluginInfo().dataDir;
        assertEquals(dataDir, pluginApp.getApplicationInfo().dataDir);
        // Files, cache, getDir (whose folder gets the app_ prefix) and databases all sit under
        // dataDir, in the same layout Android uses under an app's data directory.
        assertEquals(new File(dataDir, "files"), pluginApp.getFilesDir());
        assertEquals(new File(dataDir, "cache"), pluginApp.getCacheDir());
        assertEquals(new File(dataDir, "app_maps"), pluginApp.getDir("maps", Context.MODE_PRIVATE));
        // getDir also creates its directory, not just the path.
        assertTrue(new File(dataDir, "app_maps").isDirectory());
        // A table is created and the database closed before checking that the file exists at
        // dataDir/databases/notes.db.
        SQLiteDatabase db = pluginApp.openOrCreateDatabase("notes.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE note (text TEXT)");
        db.close();
        assertTrue(new File(new File(dataDir, "databases"), "notes.db").exists());
    }
}
