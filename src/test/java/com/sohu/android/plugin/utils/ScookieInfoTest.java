/*
 * Checks what ScookieInfo derives for the device: the imei and imsi it generates and stores, the
 * gid built from them, the ordered key=value string from toString, the network type and the p1
 * value. A Wi-Fi network and a stored steamer id are set first, and the static cached steamer id
 * is cleared so that this run reads the stored one.
 */
package com.sohu.android.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sohu.android.plugin.helper.PluginPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScookieInfoTest {

    @Test
    public void fingerprintIsStableAcrossRuns() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        PluginPreferences.getInstance(app).editor().setSteamerId("10000009").commit();
        // Clears the static steamerID so the constructor reads "10000009" from preferences instead
        // of a value cached by an earlier test.
        ReflectionHelpers.setStaticField(ScookieInfo.class, "steamerID", null);

        ScookieInfo first = new ScookieInfo(app, "29", "8");
        String imei = ScookieInfo.getImei(app);
        String imsi = ScookieInfo.getImsi(app);
        assertNotEquals(ScookieInfo.DEFAULT_IMEI, imei);
        assertNotEquals(ScookieInfo.DEFAULT_IMSI, imsi);
        // The preference holds the imei in a different form than getImei returns, yet reading it
        // back gives the same value.
        assertNotEquals(imei, PluginPreferences.getInstance(app).getImei());
        // the next run reads the stored ids back
        assertEquals(imei, ScookieInfo.getImei(app));
        assertEquals(imsi, ScookieInfo.getImsi(app));
        ScookieInfo second = new ScookieInfo(app, "29", "8");
        assertEquals(first.getGid(app), second.getGid(app));
        // Fixed prefix, four binary digits, then 32 lowercase hex digits; the same gid comes from
        // both instances.
        assertTrue(first.getGid(app).matches("02ffff1106[01]{4}[0-9a-f]{32}"));

        String text = first.toString();
        // a is the first constructor argument, b the steamer id, and c and d the device and
        // session ids, in that order.
        assertTrue(text, text.startsWith("a=29&b=10000009&c=" + DeviceUUIDUtils.getGUDID(app)
                + "&d=" + DeviceUUIDUtils.getGUSID(app) + "&e=1&f=Android&g="));
        assertTrue(text, text.contains("&j=STEAMER&m=S&q=wifi&r="));
        // u carries the second constructor argument.
        assertTrue(text, text.contains("&u=8"));
        assertTrue(text, text.endsWith("&gd=" + DeviceUUIDUtils.getGUDID(app) + "&gs=" + DeviceUUIDUtils.getGUSID(app)));
        assertEquals("wifi", ScookieInfo.getNetType(app));
        // p1 is a fixed encoded form of the stored steamer id.
        assertEquals("MTAwMDAwMDk%3D", ScookieInfo.getP1(app));
    }
}
