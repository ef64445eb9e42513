/*
 * Checks PushServiceReceiver against the stopped state that PushStateUtils reads. While push is
 * not stopped, a broadcast is passed on to SohuNewsService with its action and extras intact.
 * After PushManager.stopPush has run through SohuNewsService and the stopped state is written, a
 * later broadcast starts nothing. Order matters here: the state is checked before the first
 * broadcast, and the second broadcast is sent only after polling confirms the stop.
 */
package com.sohu.push.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.sohu.android.plugin.PluginTestSupport;
import com.sohu.news.mp.sp.SohuNewsService;
import com.sohu.push.utils.PushStateUtils;
import com.valsaro.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class PushServiceReceiverTest {

    @Test
    public void wakeUpReachesThePushServiceUntilStopWritesTheStoppedState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean declared = false;
        // The receiver must be declared for CONNECTIVITY_CHANGE in the manifest, not merely exist
        // as a class.
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(
                new Intent("android.net.conn.CONNECTIVITY_CHANGE"), 0)) {
            declared |= PushServiceReceiver.class.getName().equals(info.activityInfo.name);
        }
        assertTrue(declared);
        PluginTestSupport.freshManager(app);
        // The started-service record is cleared, so the next started service taken from it is the
        // one the receiver starts.
        shadowOf(app).clearStartedServices();

        assertFalse(PushStateUtils.isPushStopped(app));
        new PushServiceReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("k", "v"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, SohuNewsService.class), started.getComponent());
        assertEquals("android.net.conn.CONNECTIVITY_CHANGE", started.getAction());
        assertEquals("v", started.getStringExtra("k"));

        PushManager.getInstance(app).stopPush();
        Intent stop = shadowOf(app).getNextStartedService();
        // stopPush only asks for a service start, so SohuNewsService is run with that intent by
        // hand to carry out the stop.
        Robolectric.buildService(SohuNewsService.class, stop).create().startCommand(0, 1);
        // The stopped state is not written at once, so it is polled for up to 100 × 50 ms while
        // main-looper posts run.
        for (int i = 0; i < 100 && !PushStateUtils.isPushStopped(app); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(PushStateUtils.isPushStopped(app));
        shadowOf(app).clearStartedServices();
        // With push stopped, even BOOT_COMPLETED starts no service.
        new PushServiceReceiver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
