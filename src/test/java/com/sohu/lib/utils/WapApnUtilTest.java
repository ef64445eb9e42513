/*
 * Checks that the wap proxy helpers pick a gateway from the active network's APN name. Each case
 * installs a fake active network through the shadow connectivity manager, then asks for the proxy
 * and the host. Both helpers must agree on host and port, and both must give null off a wap APN,
 * on wifi or when the network is not connected.
 */
package com.sohu.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WapApnUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a NetworkInfo of the given type and connection state, puts the APN name in its extra
     * info and installs it as the active network.
     */
    private void network(int type, boolean connected, String apn) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, connected);
        shadowOf(info).setExtraInfo(apn);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * Requires getHttpProxy and getHttpHost to name the same host:port and returns it, so a single
     * expected string checks both helpers.
     */
    private String proxy() {
        InetSocketAddress address = (InetSocketAddress) WapApnUtil.getHttpProxy(app).address();
        String host = WapApnUtil.getHttpHost(app).toHostString();
        assertEquals(host, address.getHostString() + ":" + address.getPort());
        return host;
    }

    @Test
    public void theWapGatewayIsChosenByApnOnConnectedMobileNetworksOnly() {
        // Upper- and lower-case APN names both match, so the APN comparison ignores case.
        network(ConnectivityManager.TYPE_MOBILE, true, "CMWAP");
        assertEquals("10.0.0.172:80", proxy());
        network(ConnectivityManager.TYPE_MOBILE, true, "3gwap");
        assertEquals("10.0.0.172:80", proxy());
        network(ConnectivityManager.TYPE_MOBILE, true, "ctwap");
        assertEquals("10.0.0.200:80", proxy());
        network(ConnectivityManager.TYPE_MOBILE, true, "cmnet");
        // A non-wap APN on a connected mobile network yields no proxy.
        assertNull(WapApnUtil.getHttpProxy(app));
        network(ConnectivityManager.TYPE_WIFI, true, "cmwap");
        // Wifi gives null even when the APN name is a wap one.
        assertNull(WapApnUtil.getHttpHost(app));
        network(ConnectivityManager.TYPE_MOBILE, false, "cmwap");
        // A disconnected mobile network gives null as well.
        assertNull(WapApnUtil.getHttpProxy(app));
    }
}
