/*
 * Static helpers that classify the current connection as an int code (WIFI, M_2G, M_3G, NONE,
 * UNKNOWN), report the APN or network name, and pick a carrier proxy host. getNetworkType2 and
 * getNetworkTypeDetail are two classifiers that use different checks. isWifi, isMobile and
 * getProxyHost build on getNetworkType2, which also stores each result in the shared lastNetType.
 * APN names are grouped into lists in a static initializer. No method shown returns MOBILE; it
 * appears only in describeNetworkType and as the threshold in isMobile.
 */
package com.valsaro.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 网络状态工具类：主要提供一些网络状态操作命令
 */
public class NetworkUtils2 {
    public static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * The codes are ordered so that MOBILE, M_2G and M_3G are all 2 or more, which isMobile relies
     * on.
     */
    public static final int WIFI = 1;
    public static final int MOBILE = 2;
    public static final int M_2G = 3;
    public static final int M_3G = 4;

    public static final int NONE = 0;
    public static final int UNKNOWN = -1;

    public static final String APN_3GNET = "3gnet";
    public static final String APN_CMWAP = "cmwap";
    public static final String APN_UNINET = "uninet";
    public static final String APN_UNIWAP = "uniwap";
    public static final String APN_CMNET = "cmnet";
    public static final String APN_CTWAP = "ctwap";
    public static final String APN_CTNET = "ctnet";
    public static final String APN_3GWAP = "3gwap";

    public static final String PROXY_3G = "10.0.0.172";

    public static final ArrayList<String> mobileApns = new ArrayList<String>();

    public static final ArrayList<String> unicomApns = new ArrayList<String>();

    public static final ArrayList<String> netApns = new ArrayList<String>();

    public static final ArrayList<String> uninetApns = new ArrayList<String>();

    public static final ArrayList<String> wapApns = new ArrayList<String>();

    public static final ArrayList<String> uniwapApns = new ArrayList<String>();

    public static final ArrayList<String> pendingApns = new ArrayList<String>();

    public static final ArrayList<String> reserveApns = new ArrayList<String>();

    static {
        // APN Map manager
        netApns.add(APN_3GNET);
        netApns.add(APN_CTNET);
        netApns.add(APN_CMNET);

        wapApns.add(APN_3GWAP);
        wapApns.add(APN_CTWAP);
        wapApns.add(APN_CMWAP);

        // addAll copies the current contents, so netApns and wapApns must be filled first;
        // mobileApns becomes 3gnet, ctnet, cmnet, 3gwap, ctwap, cmwap.
        mobileApns.addAll(netApns);
        mobileApns.addAll(wapApns);

        // 联通APN
        uninetApns.add(APN_UNINET);
        uniwapApns.add(APN_UNIWAP);
        // unicomApns becomes uninet followed by uniwap.
        unicomApns.addAll(uninetApns);
        unicomApns.addAll(uniwapApns);
    }

    /**
     * Only getNetworkType2 updates this field, and only when given a context, so it stays UNKNOWN
     * until that first call.
     */
    public static int lastNetType = UNKNOWN;

    /**
     * 获得当前网络类型
     */
    public static int getNetworkType2(Context context) {
        // Classifies the active network by its type name. An available network named wifi gives
        // WIFI. A mobile network gives M_2G for GPRS or EDGE and M_3G for any other radio type. No
        // active or no available network gives NONE. Any other type name, or a null context,
        // leaves UNKNOWN.
        int type = UNKNOWN;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                String tn = info.getTypeName();
                if (tn.equalsIgnoreCase("wifi")) {
                    type = WIFI;
                } else if (tn.equalsIgnoreCase("mobile")) {
                    TelephonyManager tm = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // Any radio type other than GPRS or EDGE counts as 3G; for example
                    // NETWORK_TYPE_LTE yields M_3G.
                    int network = tm.getNetworkType();
                    if (network == TelephonyManager.NETWORK_TYPE_GPRS
                            || network == TelephonyManager.NETWORK_TYPE_EDGE) {
                        type = M_2G;
                    } else {
                        type = M_3G;
                    }
                }
            } else {
                type = NONE; // not connected
            }
            lastNetType = type;
        }
        return type;
    }

    /**
     * Any code outside the five cases, including UNKNOWN (-1), falls through to "Unknown".
     */
    public static String describeNetworkType(int networkType) {
        switch (networkType) {
            case MOBILE:
                return "Mobile";
            case M_2G:
                return "2G";
            case M_3G:
                return "3G";
            case WIFI:
                return "WiFi";
            case NONE:
                return "None";
        }
        return "Unknown";
    }

    /**
     * 获取当前接入网络的名称
     * 
     * @return 网络接入名称，WiFi or 移动网络的 APN
     */
    public static String getApnName(Context context) {
        // Returns "None" unless the active network is CONNECTED. WiFi returns the reported type
        // name. A mobile network returns its extra info (the APN) when non-empty, otherwise its
        // type name. The context must not be null here.
        String result = "None";
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            result = info.getTypeName();
            if (result != null && !result.equalsIgnoreCase("WIFI")) {
                String extraInfo = info.getExtraInfo();
                if (extraInfo != null && !extraInfo.equals("")) {
                    result = extraInfo;
                }
            }
        }
        return result;
    }

    /**
     * 是否接入网络
     */
    public static boolean isConnected(Context context) {
        boolean connected = false;
        if (context != null) {
            String networkName = getApnName(context);
            if (!TextUtils.isEmpty(networkName)) {
                // Any name other than "None" counts as connected, so this follows getApnName's
                // CONNECTED check.
                if (!networkName.equals("None")) {
                    connected = true;
                }
            }
        }
        return connected;
    }

    /**
     * 获得网络类型详情
     * 
     * @return 网络类型
     */
    public static int getNetworkTypeDetail(Context context) {
        // Stricter than getNetworkType2. WIFI needs the WiFi radio enabled and an active network
        // of TYPE_WIFI. Any other active network is graded 2G or 3G only when the SIM is ready and
        // the network is available, and otherwise gives NONE. A null context gives UNKNOWN, and
        // lastNetType is not touched.
        int iNetworkType = UNKNOWN;
        if (context != null) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (wifiMgr != null && connectMgr != null) {
                NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();

                if (activeNetInfo == null) {
                    iNetworkType = NONE;
                } else if ((wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
                        && (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                    iNetworkType = WIFI;
                } else {
                    TelephonyManager telMgr = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (telMgr == null) {
                        iNetworkType = NONE;
                    } else if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
                        if (activeNetInfo.isAvailable()) {
                            int network = telMgr.getNetworkType();
                            if (network == TelephonyManager.NETWORK_TYPE_GPRS
                                    || network == TelephonyManager.NETWORK_TYPE_EDGE) {
                                iNetworkType = M_2G;
                            } else {
                                iNetworkType = M_3G;
                            }
                        } else {
                            iNetworkType = NONE;
                        }
                    } else {
                        iNetworkType = NONE;
                    }
                }
            } else {
                iNetworkType = NONE;
            }
        }
        return iNetworkType;
    }

    /**
     * 是否WIFI联网
     */
    public static boolean isWifi(Context context) {
        int type = getNetworkType2(context);
        return type == WIFI;
    }

    /**
     * 是否是2G 或者 3G
     */
    public static boolean isMobile(Context context) {
        int type = getNetworkType2(context);
        // M_2G (3) and M_3G (4) pass; WIFI (1), NONE (0) and UNKNOWN (-1) do not.
        return type >= MOBILE;
    }

    /**
     * 获取代理的host地址
     */
    public static String getProxyHost(Context context) {
        // isWifi goes through getNetworkType2, so this check also updates lastNetType.
        if (context == null || isWifi(context)) {
            return null;
        }

        String host = null;
        // Any exception during the lookup leaves host null.
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks at the mobile network entry rather than the active one.
            NetworkInfo info = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null) {
                String apn = info.getExtraInfo();
                if (apn != null) {
                    String lowerApn = apn.toLowerCase(Locale.US);
                    if (lowerApn.equals(APN_CMWAP) || lowerApn.equals(APN_3GWAP)
                            || lowerApn.equals(APN_UNIWAP)) {
                        host = PROXY_3G;
                    } else if (lowerApn.toLowerCase().contains(APN_CTWAP)) {
                        host = "10.0.0.200";
                    }
                }
            }

        } catch (Exception e) {
        }
        return host;
    }

}
