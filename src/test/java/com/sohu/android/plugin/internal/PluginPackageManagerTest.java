/*
 * Loads the demo plugin through a new manager and checks its PluginPackageManager. Activity and
 * service queries are matched against the declared filters of every plugin, and providers are
 * found by authority. Package, activity and application info come from the plugin, while the
 * host's own package still answers. Then it checks the helpers a plugin context uses to reach the
 * host: the host context and package name, and the mapping of a plugin resource id to the host id
 * with the same type and name, whose result depends on loader.featureFlags.
 */
package com.sohu.android.plugin.internal;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sohu.android.plugin.PluginTestSupport;
import com.sohu.android.plugin.helper.PluginHelper;
import com.sohu.plugin.demo.DemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Component resolution across plugins, plugin-aware package info, and the host ids and context a plugin asks
 * for.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginPackageManagerTest {

    private static final String DEMO = "com.sohu.plugin.demo";

    @Test
    public void resolvesPluginComponentsAndHostIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SHPluginMananger manager = PluginTestSupport.freshManager(app);
        SHPluginLoader loader = manager.loadPlugin(DEMO);
        PluginPackageManager pm = loader.getPluginPackageManager();

        ComponentName activity = new ComponentName(DEMO, DemoActivity.class.getName());
        Intent show = new Intent("com.sohu.plugin.demo.SHOW").addCategory(Intent.CATEGORY_DEFAULT);
        // The SHOW action with the DEFAULT category matches only DemoActivity.
        assertEquals(Arrays.asList(activity), pm.queryPluginIntentActivities(show));
        // The intent is resolved to a service of another plugin, so a loader's package manager
        // searches across plugins and not only its own.
        assertEquals(Arrays.asList(new ComponentName("com.sohu.pushsdk", "com.sohu.push.deploy.app.PushService")),
                pm.queryPluginIntentServices(new Intent("com.sohu.push.action.SERVICE_STOP").setPackage("com.sohu.pushsdk")));
        // The same intent under PROVIDER_INDEX yields nothing, since the index selects which kind
        // of component is searched.
        assertTrue(pm.queryPluginIntentBundle(show, PluginPackageManager.PROVIDER_INDEX).isEmpty());
        assertEquals(new ComponentName(DEMO, DEMO + ".DemoProvider"),
                PluginPackageManager.queryPluginProviderInfo(app, "com.sohu.plugin.demo.data"));
        assertEquals(1, pm.getPackageInfo(DEMO, 0).versionCode);
        // A package that belongs to no plugin falls back to the host's own package info.
        assertEquals(app.getPackageName(), pm.getPackageInfo(app.getPackageName(), 0).packageName);
        assertEquals(DemoActivity.class.getName(), pm.getActivityInfo(activity, 0).name);
        assertEquals(DEMO, pm.getApplicationInfo(DEMO, 0).packageName);

        Context pluginContext = loader.getPluginBaseContext();
        assertSame(app, PluginHelper.getHostContext(pluginContext));
        assertEquals(app.getPackageName(), PluginHelper.getHostPackageName(pluginContext));
        int pluginAppName = pluginContext.getResources().getIdentifier("app_name", "string", DEMO);
        // With the flags cleared, the loader maps the plugin's app_name id to the host's app_name
        // id.
        loader.featureFlags = 0;
        assertEquals(app.getResources().getIdentifier("app_name", "string", app.getPackageName()),
                loader.getHostResourceId("string", pluginAppName));
        // Called with the test's own class, which comes from no plugin, the helper returns the id
        // unchanged.
        assertEquals(pluginAppName, PluginHelper.getHostResourceId(getClass(), "string", pluginAppName));
    }
}
