/*
 * Tests the network helpers: NetReceiver's connectivity listeners, NetworkUtils2 and NetworkUtils
 * type, APN and proxy lookups, and TrafficUtils.isFreeFlow. The static network() helper fakes a
 * connected NetworkInfo on the ConnectivityManager shadow, and NetworkParamsTest uses it too.
 * tearDown resets the free-flow flag that one test turns on.
 */
package com.valsaro.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.sohu.sdk.common.toolbox.NetworkUtils;
import com.valsaro.api.SohuPlayerSDK;
import com.valsaro.player.base.AppContext;
import com.valsaro.player.net.entity.NetEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PlayerNetTest {
    private Application app;
    private ConnectivityManager cm;

    /** A connected network of the given type, type name and extra info (the APN for mobile). */
    public static NetworkInfo network(Context context, int type, String typeName, String extra) {
        // Builds a connected, available NetworkInfo of the given type with subtype 0.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so it is written into the field directly. The lookups
        // below read it.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf(info).setExtraInfo(extra);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        // The info is set both as the active network and for its type, so lookups by either route
        // see the same connection.
        shadowOf(cm).setNetworkInfo(type, info);
        return info;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @After
    public void tearDown() {
        // freeFlowNeedsUrlModeOneAndTheConfig switches this flag on. Clearing it after every test
        // keeps it from carrying over into later checks.
        ReflectionHelpers.setField(AppContext.getApp().getFreeFlowConfig(), "enabled", false);
    }

    @Test
    public void connectivityChangeNotifiesListenersOnlyWhileRegisteredAndOnline() {
        final int[] updates = new int[1];
        NetReceiver.NetChangeListener listener = new NetReceiver.NetChangeListener() {
            @Override
            public void update() {
                updates[0]++;
            }
        };
        // the app's start (UiPluginInit) has registered NetReceiver
        NetReceiver.getInstance().addListener(listener);
        // The listener is added twice, yet each broadcast below counts once, so duplicate
        // listeners are not notified twice.
        NetReceiver.getInstance().addListener(listener);
        try {
            shadowOf(cm).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // A change to no connection notifies no one.
            assertEquals(0, updates[0]);

            network(app, ConnectivityManager.TYPE_WIFI, "WIFI", null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // Once online, one broadcast means one update.
            assertEquals(1, updates[0]);

            SohuPlayerSDK.close();
            // Closing the SDK clears the app context, and after that broadcasts no longer reach
            // listeners.
            assertNull(AppContext.getContext());
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, updates[0]);
        } finally {
            // Removed in finally because the receiver is a singleton that outlives this test.
            NetReceiver.getInstance().removeListener(listener);
        }
    }

    @Test
    public void wifiGivesWifiTypeAndNameAndNoProxy() {
        network(app, ConnectivityManager.TYPE_WIFI, "WIFI", null);
        assertEquals(NetworkUtils2.WIFI, NetworkUtils2.getNetworkType2(app));
        assertEquals("WIFI", NetworkUtils2.getApnName(app));
        // Wi-Fi has no proxy.
        assertNull(NetworkUtils2.getProxyHost(app));
        assertTrue(NetworkUtils.isOnline(app));
        assertEquals("WiFi", NetworkUtils.getNetworkStringByType(NetworkUtils.getNetworkType(app)));
    }

    @Test
    public void mobileApnGivesGenerationNameAndWapProxy() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The EDGE subtype makes the connection count as 2G.
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        network(app, ConnectivityManager.TYPE_MOBILE, "MOBILE", "CMWAP");
        assertEquals(NetworkUtils2.M_2G, NetworkUtils2.getNetworkType2(app));
        assertTrue(NetworkUtils2.isMobile(app));
        assertEquals("CMWAP", NetworkUtils2.getApnName(app));
        // A CMWAP APN is reported as-is and gets this proxy host.
        assertEquals("10.0.0.172", NetworkUtils2.getProxyHost(app));

        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        network(app, ConnectivityManager.TYPE_MOBILE, "MOBILE", "#777ctwap");
        // An LTE subtype is reported as "3G" by NetworkUtils.
        assertEquals("3G", NetworkUtils.getNetworkStringByType(NetworkUtils.getNetworkType(app)));
        // An APN ending in ctwap, even with a prefix in front, maps to a different proxy host.
        assertEquals("10.0.0.200", NetworkUtils2.getProxyHost(app));

        network(app, ConnectivityManager.TYPE_MOBILE, "MOBILE", "cmnet");
        // A net APN has no proxy.
        assertNull(NetworkUtils2.getProxyHost(app));
    }

    @Test
    public void typeNamesAndApnsMatchUnderATurkishLocale() {
        Locale locale = Locale.getDefault();
        // Under Turkish locale rules, case conversion of "I" differs. The checks below show the
        // type names and APN still match.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            network(app, ConnectivityManager.TYPE_WIFI, "WIFI", null);
            assertTrue(NetworkUtils2.isWifi(app));
            network(app, ConnectivityManager.TYPE_MOBILE, "MOBILE", "UNIWAP");
            assertTrue(NetworkUtils2.isMobile(app));
            // UNIWAP gets the same proxy as CMWAP.
            assertEquals("10.0.0.172", NetworkUtils2.getProxyHost(app));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void noActiveNetworkIsNoneAndOffline() {
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NetworkUtils2.NONE, NetworkUtils2.getNetworkType2(app));
        // With no active network the APN name is "None" rather than null.
        assertEquals("None", NetworkUtils2.getApnName(app));
        assertFalse(NetworkUtils.isOnline(app));
    }

    @Test
    public void freeFlowNeedsUrlModeOneAndTheConfig() {
        // nothing in the code sets url mode or the config: the test sets the fields
        NetEntity entity = new NetEntity();
        ReflectionHelpers.setField(entity, "urlMode", 1);
        // A null entity counts as free flow.
        assertTrue(TrafficUtils.isFreeFlow(null));
        // urlMode 1 alone is not enough while the config is off.
        assertFalse(TrafficUtils.isFreeFlow(entity));
        ReflectionHelpers.setField(AppContext.getApp().getFreeFlowConfig(), "enabled", true);
        assertTrue(TrafficUtils.isFreeFlow(entity));
        // With the config on, an entity whose urlMode was never set is still not free flow.
        assertFalse(TrafficUtils.isFreeFlow(new NetEntity()));
    }
}
