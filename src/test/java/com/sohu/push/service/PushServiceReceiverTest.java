package com.sohu.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.sohu.news.mp.sp.SohuNewsService;
import com.sohu.push.utils.PushStateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServiceReceiverTest {

    @Test
    public void wakeUpReachesThePushServiceUntilThePushSideWritesStopped() {
        Application app = RuntimeEnvironment.getApplication();
        boolean declared = false;
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(
                new Intent("android.net.conn.CONNECTIVITY_CHANGE"), 0)) {
            declared |= PushServiceReceiver.class.getName().equals(info.activityInfo.name);
        }
        assertTrue(declared);
        shadowOf(app).clearStartedServices();

        assertFalse(PushStateUtils.isPushStopped(app));
        new PushServiceReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("k", "v"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, SohuNewsService.class), started.getComponent());
        assertEquals("android.net.conn.CONNECTIVITY_CHANGE", started.getAction());
        assertEquals("v", started.getStringExtra("k"));

        app.getSharedPreferences("sohupush", Context.MODE_PRIVATE).edit().putBoolean("push_stoped", true).commit();
        assertTrue(PushStateUtils.isPushStopped(app));
        new PushServiceReceiver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
