/*
 * Runs a plugin activity through the framework. PluginHostHelper is asked to start it, and the
 * recorded ProxyActivity intent is built into a real activity. The plugin's init is held on the
 * framework thread so the loading layout can be seen. Lifecycle callbacks record only
 * ProxyActivity events. Starting the same plugin activity again with single-top must reuse the
 * plugin instance in a second proxy. Finally the loader is asked which proxy class a translucent
 * plugin activity maps to.
 */
package com.sohu.android.plugin.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sohu.android.plugin.PluginTestSupport;
import com.sohu.android.plugin.helper.PluginHostHelper;
import com.sohu.plugin.demo.DemoActivity;
import com.sohu.plugin.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A plugin activity through ProxyActivity: the loading layout while the plugin inits, then the plugin activity
 * on its own resources; started again single-top it moves to the new proxy and gets the intent. A translucent
 * plugin activity gets the translucent proxy. The proxy's own lifecycle runs once, though the plugin activity's start
 * and resume are replayed after its init.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyActivityTest {

    /**
     * JUnit creates a new test instance for each test, so this is the current test's Robolectric
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Waits for an activity start recorded on the application and returns its intent. The
     * framework starts the proxy this way, so this is how the proxy intent is caught.
     */
    private Intent nextStartedActivity() throws Exception {
        return PluginTestSupport.await(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(app).getNextStartedActivity();
            }
        });
    }

    @Test
    public void pluginActivityRunsInTheProxy() throws Exception {
        PluginTestSupport.freshManager(app);
        // NEW_TASK is needed because the start comes from the Application context, not from an
        // activity.
        Intent show = new Intent().setClassName("com.sohu.plugin.demo", DemoActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PluginHostHelper.startPluginActivity(app, "com.sohu.plugin.demo", show);
        Intent proxyIntent = nextStartedActivity();
        // The framework rewrote the plugin intent into one for ProxyActivity. Building
        // ProxyActivity from this intent is what brings up DemoActivity below.
        assertEquals(ProxyActivity.class.getName(), proxyIntent.getComponent().getClassName());

        // the plugin's init waits until the loading layout has been seen
        CountDownLatch seen = PluginTestSupport.holdPluginThread();
        final List<String> proxyLifecycle = new ArrayList<String>();
        // Registered before the proxy is built, so even its created event is captured.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private void record(Activity activity, String event) {
                if (activity instanceof ProxyActivity) {
                    proxyLifecycle.add(event);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                record(activity, "created");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                record(activity, "started");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                record(activity, "resumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // setup() drives create, start and resume while the plugin thread is held, so only the
        // loading layout can be present at this point.
        final ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, proxyIntent).setup().get();
        assertNotNull(proxy.findViewById(com.valsaro.ui_plugin.R.id.sohuplugin_loading));
        seen.countDown();
        // Polls until the proxy has its plugin activity, which appears on the main looper after
        // the released init.
        DemoActivity demo = (DemoActivity) PluginTestSupport.await(new Callable<PluginActivity>() {
            @Override
            public PluginActivity call() {
                return proxy.getPluginActivity();
            }
        });
        assertEquals("Shown from the plugin's own resources",
                ((TextView) proxy.findViewById(R.id.demo_text)).getText().toString());
        assertTrue(demo.resumed);
        assertSame(proxy, demo.getProxy());
        // Exactly three events: replaying start and resume for the plugin activity after init must
        // not run the proxy through them a second time.
        assertEquals(Arrays.asList("created", "started", "resumed"), proxyLifecycle);

        // This start becomes a second proxy start. The first proxy finishes, and the same plugin
        // instance moves to the new proxy and receives the new intent.
        demo.startActivity(new Intent(show).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        ProxyActivity next = Robolectric.buildActivity(ProxyActivity.class, nextStartedActivity()).setup().get();
        assertSame(demo, next.getPluginActivity());
        assertNotNull(demo.newIntent);
        assertTrue(proxy.isFinishing());
        assertNotNull(next.findViewById(R.id.demo_text));

        // Only the loader's mapping for this class name is checked; the activity is never
        // launched.
        Intent translucent = new Intent().setClassName("com.sohu.plugin.demo", "com.sohu.plugin.demo.DemoTranslucentActivity");
        assertEquals(ProxyTransparentActivity.class.getName(),
                demo.getPluginLoader().getProxyActivityIntent(translucent).getComponent().getClassName());
    }
}
