/*
 * Robolectric tests of UiPluginInit. By the time a test runs, the application's start has already
 * called init in the main process. The tests check what that start set up: the cache and player
 * contexts, the screen width, and one NetReceiver registration. They also check that close undoes
 * the player parts, and that init called from a process named other than the package does nothing.
 */
package com.valsaro.ui_plugin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.sohu.lib.net.cache.CacheConstants;
import com.valsaro.player.base.AppContext;
import com.valsaro.player.util.NetReceiver;
import com.valsaro.ui_plugin.utils.LayoutConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UiPluginInitTest {

    private static int netReceivers(Application app) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // The == check counts only the NetReceiver singleton, so other receivers for the same
            // action do not add to the count.
            if (w.broadcastReceiver == NetReceiver.getInstance()
                    && w.intentFilter.hasAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void appStartInitsInTheMainProcessAndCloseUndoesThePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, CacheConstants.getContext());
        assertTrue(LayoutConstants.screenWidth > 0);
        assertSame(app, AppContext.getContext());
        // Exactly one registration is expected; registering twice would show as 2 here.
        assertEquals(1, netReceivers(app));

        UiPluginInit.close();
        assertNull(AppContext.getContext());
        assertEquals(0, netReceivers(app));
    }

    @Test
    public void otherProcessesSkipInit() {
        Application app = RuntimeEnvironment.getApplication();
        // Undoes what the application's start did, so the assertions below see only what this init
        // call does.
        UiPluginInit.close();
        // The process carries the current pid under the name package + ":push", so a lookup of
        // this process by pid finds a name other than the package name.
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":push", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(push));
        UiPluginInit.init(app);
        assertNull(AppContext.getContext());
        assertEquals(0, netReceivers(app));
    }
}
