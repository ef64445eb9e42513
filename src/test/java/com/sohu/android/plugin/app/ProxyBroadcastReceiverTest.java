/*
 * Loads the demo plugin with a fresh manager and checks three broadcast routes in turn. Each
 * broadcast is sent through the host Application and delivered by idling the main looper.
 * DemoReceiver.RECEIVED is a static list, so it is cleared first. The final assertion then indexes
 * into it: entry 0 is the PING, and entry 1 is the PendingIntent's action.
 */
package com.sohu.android.plugin.app;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sohu.android.plugin.PluginTestSupport;
import com.sohu.android.plugin.content.PluginContext;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.plugin.demo.DemoReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plugin receivers: the manifest's, registered with the plugin application; one registered through the plugin
 * context; and a PendingIntent through the manifest's ProxyBroadcastReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyBroadcastReceiverTest {

    @Test
    public void pluginReceiversGetTheirBroadcasts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SHPluginLoader loader = PluginTestSupport.freshManager(app).loadPlugin("com.sohu.plugin.demo");
        DemoReceiver.RECEIVED.clear();
        // Creating the plugin application is what registers the manifest receivers, so this call
        // must come before the PING.
        loader.getApplication();
        app.sendBroadcast(new Intent("com.sohu.plugin.demo.PING"));
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("com.sohu.plugin.demo.PING"), DemoReceiver.RECEIVED);

        final List<String> mine = new ArrayList<>();
        // Records actions locally. The second test.ONE is sent after unregisterReceiver and must
        // not arrive, so the list ends with exactly one entry.
        PluginBroadcastReceiver receiver = new PluginBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mine.add(intent.getAction());
            }
        };
        PluginContext context = (PluginContext) loader.getPluginBaseContext();
        context.registerReceiver(receiver, new IntentFilter("test.ONE"));
        app.sendBroadcast(new Intent("test.ONE"));
        shadowOf(getMainLooper()).idle();
        context.unregisterReceiver(receiver);
        app.sendBroadcast(new Intent("test.ONE"));
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("test.ONE"), mine);

        // The loader rewrites the explicit intent for the plugin's receiver into one addressed to
        // ProxyBroadcastReceiver. The PendingIntent below goes there, and the action still reaches
        // DemoReceiver.
        Intent proxy = loader.getProxyBroadcastIntent(
                new Intent("com.sohu.plugin.demo.LATER").setClassName("com.sohu.plugin.demo", DemoReceiver.class.getName()));
        assertEquals(ProxyBroadcastReceiver.class.getName(), proxy.getComponent().getClassName());
        PendingIntent.getBroadcast(app, 0, proxy, PendingIntent.FLAG_IMMUTABLE).send();
        shadowOf(getMainLooper()).idle();
        // (Robolectric also hands an explicit broadcast to receivers registered at run time of the same class)
        assertEquals("com.sohu.plugin.demo.LATER", DemoReceiver.RECEIVED.get(1));
    }
}
