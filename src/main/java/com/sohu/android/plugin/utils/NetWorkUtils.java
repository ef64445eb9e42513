/*
 * Maps the active connection to a coarse number: no connection or a null manager gives 0, Wi-Fi
 * gives 1, and other networks are judged by their mobile subtype.
 */
package com.sohu.android.plugin.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The active network as 0 (none), 1 (Wi-Fi, as ConnectivityManager.TYPE_WIFI), 2 (2g), 3 (3g) or 4 (4g).
 */
public class NetWorkUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;

    public static int getNetWorkType(ConnectivityManager conManager) {
        NetworkInfo info = conManager == null ? null : conManager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Every type other than Wi-Fi is judged by its subtype, whatever kind of network it is.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_4G;
            // Any other subtype, such as UMTS, HSPA or an unknown one, counts as 3g.
            default:
                return NETWORK_3G;
        }
    }
}
