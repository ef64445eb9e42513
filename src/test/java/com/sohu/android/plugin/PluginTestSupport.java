/*
 * Test helpers shared by the plugin framework tests. freshManager resets static singletons and
 * builds a new manager. holdPluginThread blocks the framework's default handler, and
 * awaitPluginThread waits for it to drain, both by posting runnables. await and nextStartedService
 * poll the Robolectric main looper. A typical test calls freshManager, calls holdPluginThread
 * before triggering plugin work, checks the intermediate state, counts the latch down, and then
 * awaits the result.
 */
package com.sohu.android.plugin;

import android.app.Application;
import android.content.Intent;

import com.sohu.android.plugin.download.DownloadDBHelper;
import com.sohu.android.plugin.download.DownloadManager;
import com.sohu.android.plugin.helper.PluginPreferences;
import com.sohu.android.plugin.internal.PluginActivityManagerFactory;
import com.sohu.android.plugin.internal.PluginHandlerThread;
import com.sohu.android.plugin.internal.PluginServiceManager;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.sohu.android.plugin.internal.SHPluginUpdateManager;
import com.sohu.android.plugin.log.collector.api.LogInstance;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the plugin framework's tests: the framework's singletons outlive a test in its sandbox (and hold that
 * test's Application), so each test starts from fresh ones; holding the framework's handler thread; and waiting
 * for work the framework hands to its handler thread and then to the main looper.
 */
public final class PluginTestSupport {

    private PluginTestSupport() {
    }

    /** Drops the framework's singletons and returns a fresh plugin manager for this test's application. */
    public static SHPluginMananger freshManager(Application app) throws Exception {
        // Each singleton is set to null so its next use builds it again on this test's
        // Application. The manager's field is assigned directly; the others are set through
        // reflection.
        SHPluginMananger.mananger = null;
        clear(PluginServiceManager.class, "serviceManager");
        clear(PluginPreferences.class, "instance");
        clear(SHPluginUpdateManager.class, "pluginUpdateManager");
        clear(LogInstance.class, "logInstance");
        clear(DownloadManager.class, "downloadManager");
        clear(DownloadDBHelper.class, "downloadDBHelper");
        // The activity-manager cache is a static map, not a single instance, so it is emptied
        // instead of nulled; otherwise its entries would still belong to the previous test.
        Field managers = PluginActivityManagerFactory.class.getDeclaredField("pluginActivityManagers");
        managers.setAccessible(true);
        ((Map<?, ?>) managers.get(null)).clear();
        // The loop after this drains every service intent recorded so far, so nextStartedService
        // later sees only intents that the test itself causes.
        SHPluginMananger manager = SHPluginMananger.sharedInstance(app);
        while (shadowOf(app).getNextStartedService() != null) {
            // the start's own service intents
        }
        return manager;
    }

    /**
     * Nulls a static field by name, whatever its access modifier. A renamed field makes this throw
     * NoSuchFieldException.
     */
    private static void clear(Class<?> clz, String field) throws Exception {
        Field f = clz.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Holds the framework's handler thread, where plugins init, until the returned latch counts down. */
    public static CountDownLatch holdPluginThread() {
        // The posted runnable parks the handler thread on this latch, so anything posted after it,
        // such as a plugin's init, waits until the caller counts down. If the caller never counts
        // down, the thread stays blocked.
        final CountDownLatch released = new CountDownLatch(1);
        PluginHandlerThread.defaultHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    released.await();
                } catch (InterruptedException e) {
                    // An interrupt ends the hold by throwing an unchecked exception on the handler
                    // thread.
                    throw new IllegalStateException(e);
                }
            }
        });
        return released;
    }

    /** Waits until the framework's handler thread has run what was posted to it before this call. */
    public static void awaitPluginThread() throws InterruptedException {
        // The handler runs messages in order, so this marker runs only after everything posted
        // earlier. The 20 s bound ends the wait with a failure if the thread is still held.
        final CountDownLatch done = new CountDownLatch(1);
        PluginHandlerThread.defaultHandler().post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        if (!done.await(20, TimeUnit.SECONDS)) {
            fail("timed out");
        }
    }

    /** Idles the main looper until the condition holds (at most 20 s: the machine may be busy). */
    public static <T> T await(Callable<T> condition) throws Exception {
        // 400 rounds with 50 ms sleeps give the 20 s bound. Each round idles the main looper
        // first, so posted callbacks have run before the condition is checked. A result of null or
        // Boolean.FALSE means "not yet"; any other value is returned. A condition may therefore
        // return either the object it waited for or Boolean.TRUE.
        for (int i = 0; i < 400; i++) {
            shadowOf(getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        fail("timed out");
        // Never reached because fail throws, but the method still needs a return value.
        return null;
    }

    /** The next started service intent with this action, waiting for it. */
    public static Intent nextStartedService(final Application app, final String action) throws Exception {
        return await(new Callable<Intent>() {
            @Override
            public Intent call() {
                // Intents with other actions are consumed and dropped while searching, so later
                // calls won't return them either.
                Intent intent = shadowOf(app).getNextStartedService();
                while (intent != null && !action.equals(intent.getAction())) {
                    intent = shadowOf(app).getNextStartedService();
                }
                return intent;
            }
        });
    }
}
