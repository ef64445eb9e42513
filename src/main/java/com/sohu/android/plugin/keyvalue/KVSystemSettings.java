/*
 * Stores encoded values in the system-wide Settings.System table, but only when the host app
 * targets an SDK below 23. Otherwise writes do nothing and reads return null. The target SDK is
 * read from PluginHelper's host context rather than from the passed context.
 */
package com.sohu.android.plugin.keyvalue;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.sohu.android.plugin.helper.PluginHelper;

public class KVSystemSettings {
    public static void setKVInfo(Context mContext, String key, String value) {
        if (PluginHelper.getHostContext(mContext).getApplicationInfo().targetSdkVersion < 23) {
            Settings.System.putString(mContext.getContentResolver(), key, KVEncryption.encode(value));
        }
    }
    
    public static String getKVInfo(Context mContext, String key) {
        String result = null;
        if (PluginHelper.getHostContext(mContext).getApplicationInfo().targetSdkVersion < 23) {
            String resultEncode = Settings.System.getString(mContext.getContentResolver(), key);
            result = KVEncryption.decode(resultEncode);
            // Empty decoded strings are turned into null so callers can treat them as missing.
            result = TextUtils.isEmpty(result) ? null : result;
        }
        return result;
    }
}
