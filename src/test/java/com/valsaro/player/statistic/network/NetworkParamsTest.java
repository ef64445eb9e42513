/*
 * Checks NetworkParams.buildParams, which builds the statistics parameters in a fixed key order.
 * The network type and name come from the active connection, and the device model comes from
 * PlayerInfo. PlayerNetTest.network sets up the fake connection between calls.
 */
package com.valsaro.player.statistic.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.valsaro.player.base.AppContext;
import com.valsaro.player.base.PlayerInfo;
import com.valsaro.player.util.PlayerNetTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkParamsTest {

    @Test
    public void buildParamsReportsNetworkAndDeviceInOrder() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        // The space in the model name is there to show it is removed from the unittype value.
        PlayerInfo.getInstance().unitType = "Nexus 5";
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        PlayerNetTest.network(app, ConnectivityManager.TYPE_WIFI, "WIFI", null);

        Map<String, String> params = new NetworkParams().buildParams();
        // Key order is checked as well as content, so the returned map keeps insertion order.
        assertEquals(Arrays.asList("api_key", "poid", "plat", "sver", "partner", "sysver", "uid", "gentype",
                "nettype", "netname", "pid", "unittype", "sim", "mfo", "subpartner", "tkey"),
                new ArrayList<String>(params.keySet()));
        assertEquals("1", params.get("nettype"));
        // Wi-Fi gives type "1" and the fixed name "WiFi"; mobile gives "2" and the lowercased APN.
        assertEquals("WiFi", params.get("netname"));
        assertEquals("Nexus5", params.get("unittype"));
        assertEquals("1.0", params.get("sver"));

        PlayerNetTest.network(app, ConnectivityManager.TYPE_MOBILE, "MOBILE", "CMNET");
        params = new NetworkParams().buildParams();
        assertEquals("2", params.get("nettype"));
        assertEquals("cmnet", params.get("netname"));

        Locale locale = Locale.getDefault();
        // Under a Turkish default locale, locale-sensitive lowercasing would turn "I" into a
        // dotless i. The expected "uniwap" shows the lowering does not depend on the default
        // locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            PlayerNetTest.network(app, ConnectivityManager.TYPE_MOBILE, "MOBILE", "UNIWAP");
            assertEquals("uniwap", new NetworkParams().buildParams().get("netname"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
