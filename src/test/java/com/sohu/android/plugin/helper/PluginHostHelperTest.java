/*
 * Runs a plugin service end to end: startPluginService turns the plugin intent into a start of
 * ProxyService, and the original intent rides along in the "pluginIntent" extra. The test then
 * drives that proxy by hand, because Robolectric only records service starts and does not run
 * them. DemoService.CALLS is a static log that every step must extend in order, so it is cleared
 * first and compared whole by awaitCalls. The second test binds and unbinds through the plugin's
 * base context before any proxy binder exists, and checks that only the host's binding to the
 * proxy is released.
 */
package com.sohu.android.plugin.helper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sohu.android.plugin.PluginTestSupport;
import com.sohu.android.plugin.app.ProxyService;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.sohu.plugin.demo.DemoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plugin services started, bound, unbound and stopped through the ProxyService and PluginServiceManager, and
 * unbound before the ProxyService has connected.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostHelperTest {

    /**
     * Serves as both the plugin id given to the manager and helpers and the package of the
     * plugin's components.
     */
    private static final String DEMO = "com.sohu.plugin.demo";

    @Test
    public void pluginServiceRunsThroughTheProxyService() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        SHPluginMananger manager = PluginTestSupport.freshManager(app);
        // CALLS is static and outlives a test, so without this the exact-list comparisons in
        // awaitCalls would also see entries from earlier runs.
        DemoService.CALLS.clear();
        // The explicit class name aims the intent at the plugin's component, and the action is
        // what DemoService logs, giving "onStartCommand com.sohu.plugin.demo.SERVE".
        Intent serve = new Intent("com.sohu.plugin.demo.SERVE").setClassName(DEMO, DemoService.class.getName());

        // Written from the helper's callback, which may run on another thread, so the value is
        // held in an AtomicReference.
        final AtomicReference<ComponentName> started = new AtomicReference<>();
        PluginHostHelper.startPluginService(app, DEMO, serve, new PluginHostHelper.StartPluginServiceFeatureResult() {
            @Override
            public void onResult(ComponentName cn) {
                started.set(cn);
            }
        });
        // The start may happen after startPluginService returns, so this polls until the shadow
        // has recorded a started service; getNextStartedService also removes that entry.
        Intent proxyIntent = PluginTestSupport.await(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(app).getNextStartedService();
            }
        });
        // The host only ever sees ProxyService, while the real target is carried in the extra
        // checked next.
        assertEquals(ProxyService.class.getName(), proxyIntent.getComponent().getClassName());
        assertEquals(new ComponentName(DEMO, DemoService.class.getName()),
                ((Intent) proxyIntent.getParcelableExtra("pluginIntent")).getComponent());

        // the system runs the proxy service
        ProxyService proxy = Robolectric.buildService(ProxyService.class, proxyIntent).create().startCommand(0, 1).get();
        // Creating the proxy and sending it one start must forward exactly these two calls to
        // DemoService, in this order.
        awaitCalls("onCreate", "onStartCommand com.sohu.plugin.demo.SERVE");

        // Robolectric only calls onServiceConnected for a component that has a registered binder,
        // so the proxy's own onBind result is registered for ProxyService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProxyService.class),
                proxy.onBind(proxyIntent));
        final AtomicReference<IBinder> bound = new AtomicReference<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound.set(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        PluginHostHelper.bindPluginService(app, DEMO, serve, connection, Context.BIND_AUTO_CREATE, null);
        // assertSame shows that the connection receives DemoService's own BINDER, not a wrapper
        // made by the proxy.
        assertSame(DemoService.BINDER, PluginTestSupport.await(new Callable<IBinder>() {
            @Override
            public IBinder call() {
                return bound.get();
            }
        }));
        // Unbinding must reach DemoService's onUnbind through the proxy, which appends onBind and
        // onUnbind after the two start entries.
        PluginHostHelper.unbindPluginService(app, DEMO, connection);
        awaitCalls("onCreate", "onStartCommand com.sohu.plugin.demo.SERVE", "onBind", "onUnbind");

        // A stop sent through the plugin's base context is redirected: stopService reports true,
        // DemoService logs onDestroy, and the host records a stop of ProxyService rather than of
        // DemoService.
        assertTrue(manager.loadPlugin(DEMO).getPluginBaseContext().stopService(serve));
        awaitCalls("onCreate", "onStartCommand com.sohu.plugin.demo.SERVE", "onBind", "onUnbind", "onDestroy");
        assertEquals(ProxyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void unbindBeforeTheProxyServiceConnectsOnlyUnbindsTheProxy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Context pluginContext = PluginTestSupport.freshManager(app).loadPlugin(DEMO).getPluginBaseContext();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent serve = new Intent().setClassName(DEMO, DemoService.class.getName());
        // The bind is accepted even though no binder is registered here, so onServiceConnected
        // never runs and the proxy connection is still pending when unbind comes.
        assertTrue(pluginContext.bindService(serve, connection, Context.BIND_AUTO_CREATE));
        pluginContext.unbindService(connection);
        // Exactly one connection reaches the host's unbind, namely the binding to the proxy.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    /**
     * Polls until CALLS matches the given calls as an ordered list, so a missing, extra or
     * reordered call keeps the wait going.
     */
    private static void awaitCalls(final String... calls) throws Exception {
        PluginTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DemoService.CALLS.equals(Arrays.asList(calls));
            }
        });
    }
}
