/*
 * Drives ProxyFragment inside a host FragmentActivity under Robolectric, using PluginTestSupport
 * for fresh framework singletons, a held plugin thread and main-looper polling. Each test blocks
 * the plugin thread before the proxy is added, so the proxy's state before plugin init can be
 * checked. It then counts the latch down and waits for the outcome. The first test follows an
 * intent sent during init and intents travelling both ways. The second removes the proxy during
 * init.
 */
package android.support.v4.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sohu.android.plugin.PluginTestSupport;
import com.sohu.plugin.demo.DemoFragment;
import com.sohu.plugin.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;


import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * A plugin fragment in a host FragmentActivity: ProxyFragment shows its loading view while the plugin inits,
 * then the plugin's fragment on the plugin's resources (none once the proxy is removed); intents go to the
 * fragment and back to the host.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyFragmentTest {

    /**
     * Its content is a FrameLayout with id 1, which both tests use as the proxy's container.
     * onNewPluginIntent keeps the last intent, so the test can compare it by identity with what
     * the plugin sent.
     */
    public static class HostActivity extends FragmentActivity implements IHostFragmentActivity {
        Intent fromPlugin;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            // The add(1, ...) transactions look the container up by this id, so the two values
            // must match.
            frame.setId(1);
            setContentView(frame);
        }

        @Override
        public void onNewPluginIntent(PluginHostFragment fragment, Intent intent) {
            fromPlugin = intent;
        }
    }

    @Test
    public void pluginFragmentShowsInTheProxyFragment() throws Exception {
        PluginTestSupport.freshManager(RuntimeEnvironment.getApplication());
        // Held before the activity and proxy exist, so the plugin cannot finish its init before
        // the loading view has been checked.
        CountDownLatch seen = PluginTestSupport.holdPluginThread();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        final ProxyFragment proxy = new ProxyFragment("com.sohu.plugin.demo", DemoFragment.class.getName(), null, 0);
        // commitNow runs the fragment's creation synchronously, so proxy.getView() is available on
        // the next line.
        host.getSupportFragmentManager().beginTransaction().add(1, proxy, "plugin").commitNow();
        assertEquals("正在加载...", ((TextView) ((FrameLayout) proxy.getView()).getChildAt(0)).getText().toString());
        Intent early = new Intent("early");
        // Sent while init is still held. demo.lastIntent later being this same object shows that
        // the proxy kept the intent and delivered it once the plugin fragment existed.
        proxy.sendIntent(early);
        seen.countDown();

        // Polls until the plugin fragment exists and has a view, because its creation finishes on
        // the main looper after the plugin thread is released.
        final DemoFragment demo = (DemoFragment) PluginTestSupport.await(new Callable<Fragment>() {
            @Override
            public Fragment call() {
                Fragment fragment = proxy.getPluginFragment();
                return fragment != null && fragment.getView() != null ? fragment : null;
            }
        });
        assertEquals("Plugin fragment", ((TextView) host.findViewById(R.id.demo_fragment_text)).getText().toString());
        assertSame(early, demo.lastIntent);
        Intent later = new Intent("later");
        proxy.sendIntent(later);
        assertSame(later, demo.lastIntent);
        Intent toHost = new Intent("to.host");
        demo.sendIntentToHost(toHost);
        assertSame(toHost, host.fromPlugin);
    }

    @Test
    public void proxyFragmentRemovedWhileThePluginInitsAddsNoPluginFragment() throws Exception {
        PluginTestSupport.freshManager(RuntimeEnvironment.getApplication());
        CountDownLatch seen = PluginTestSupport.holdPluginThread();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ProxyFragment proxy = new ProxyFragment("com.sohu.plugin.demo", DemoFragment.class.getName(), null, 0);
        host.getSupportFragmentManager().beginTransaction().add(1, proxy, "plugin").commitNow();
        // Removed before the latch is released, so the plugin's init completes only after the
        // proxy is gone.
        host.getSupportFragmentManager().beginTransaction().remove(proxy).commitNow();
        seen.countDown();

        // Drains the plugin thread, then idles the main looper so anything it posted back has run
        // before the null check.
        PluginTestSupport.awaitPluginThread();
        shadowOf(getMainLooper()).idle();
        assertNull(proxy.getPluginFragment());
    }
}
