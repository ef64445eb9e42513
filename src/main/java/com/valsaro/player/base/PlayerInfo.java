/*
 * Builds one set of device and app values on the first getInstance call, using the context that
 * AppContext holds at that moment.
 */
package com.valsaro.player.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Device and app values that the player's statistics report. Read from AppContext's context on
 * first use; pid, genType and tkey come from nothing in this code and stay empty (0).
 */
public class PlayerInfo {
    private static PlayerInfo instance;

    public String softwareVersion = "";
    /**
     * Build values belong to the device and need no context.
     */
    public String systemVersion = Build.VERSION.RELEASE;
    public String unitType = Build.MODEL;
    public String uid = "";
    public String pid = "";
    private int genType;
    private String tkey = "";

    private PlayerInfo(Context context) {
        if (context != null) {
            try {
                softwareVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package leaves the version empty.
                softwareVersion = "";
            }
            uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static synchronized PlayerInfo getInstance() {
        if (instance == null) {
            // The values are read only once. If AppContext has no context at this first call,
            // softwareVersion and uid stay empty, because the instance is never rebuilt.
            instance = new PlayerInfo(AppContext.getContext());
        }
        return instance;
    }

    public int getGenType() {
        return genType;
    }

    public String getTkey() {
        return tkey;
    }
}
