package com.android.sohu.sdk.common.toolbox;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.valsaro.player.util.NetworkUtils2;

/**
 * 网络工具类: the network state comes from NetworkUtils2.
 */
public class NetworkUtils {

    public static boolean isOnline(Context context) {
        return NetworkUtils2.isConnected(context);
    }

    /**
     * One of the NetworkUtils2 type codes (WIFI, M_2G, M_3G, NONE, UNKNOWN).
     */
    public static int getNetworkType(Context context) {
        return NetworkUtils2.getNetworkType2(context);
    }

    public static String getNetworkStringByType(int networkType) {
        return NetworkUtils2.describeNetworkType(networkType);
    }

    /**
     * The WiFi MAC address, or null when it can't be read.
     */
    public static String getLocalMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }
}
