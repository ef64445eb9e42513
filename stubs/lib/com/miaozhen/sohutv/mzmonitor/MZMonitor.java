package com.miaozhen.sohutv.mzmonitor;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Miaozhen monitoring SDK (not available here): adTrack sends the tracking URL it is
 * given by GET, as the tracking plugin expects of it.
 */
public class MZMonitor {

    public static void adTrack(Context context, String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
