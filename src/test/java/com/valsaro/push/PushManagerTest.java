/*
 * Robolectric tests of the intents that reach the SohuNewsService component: the one the
 * application's start sends, the stop and config intents, and none once the service is gone from
 * the package manager. Every check goes through nextPushServiceIntent, which pops the shadow
 * application's queue of started services. Each call therefore uses up every intent up to the next
 * push-service one, so the checks must run in the order the intents were sent.
 */
package com.valsaro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.sohu.news.mp.sp.SohuNewsService;
import com.sohu.push.SohuPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    /** The next service intent started for the push service, or null. */
    static Intent nextPushServiceIntent(Application app) {
        Intent intent;
        // Intents for other components are popped and dropped here, so a later call can never see
        // them.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (new ComponentName(app, SohuNewsService.class).equals(intent.getComponent())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void appStartStartsThePushServiceWithItsExtras() {
        Intent intent = nextPushServiceIntent(RuntimeEnvironment.getApplication());
        assertEquals("com.sohu.push.action.SERVICE_START", intent.getAction());
        // getBooleanExtra is given true as its default, so each assertFalse passes only when the
        // extra is present and set to false.
        assertFalse(intent.getBooleanExtra("debug", true));
        assertFalse(intent.getBooleanExtra("autoUpgrade", true));
        assertFalse(intent.getBooleanExtra("download", true));
    }

    @Test
    public void stopAndConfigReachThePushServiceUnlessItIsNotDeclared() {
        Application app = RuntimeEnvironment.getApplication();
        // Drops the intent the application's start sent, so the next lookup finds the stop intent.
        nextPushServiceIntent(app);
        PushManager.getInstance(app).stopPush();
        assertEquals("com.sohu.push.action.SERVICE_STOP", nextPushServiceIntent(app).getAction());

        Bundle bundle = new Bundle();
        bundle.putString("tag", "news");
        SohuPushInterface.config(app, bundle);
        Intent conf = nextPushServiceIntent(app);
        assertEquals("com.sohu.push.action.SERVICE_CONF", conf.getAction());
        assertEquals("news", conf.getStringExtra("tag"));

        shadowOf(app.getPackageManager()).removeService(new ComponentName(app, SohuNewsService.class));
        PushManager.getInstance(app).startPush();
        // The null comes from the loop emptying the queue. The test expects startPush to send
        // nothing once the service is no longer declared.
        assertNull(nextPushServiceIntent(app));
    }
}
