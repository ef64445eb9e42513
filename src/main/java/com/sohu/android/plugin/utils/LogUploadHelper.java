/*
 * Builds query-string style log entries about plugin upgrades and hands them to the log collector
 * for immediate posting. Each entry is the shared prefix from getCommonParams, an ampersand, then
 * the caller's text, and both upgrade helpers use log type 1. The prefix gathers ids from
 * KVManager and PluginPreferences, the framework and app versions, the channel, the network type
 * and an optional numeric id from manifest meta-data.
 */
package com.sohu.android.plugin.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.sohu.android.plugin.FrameworkBuild;
import com.sohu.android.plugin.STeamerConfiguration;
import com.sohu.android.plugin.helper.PluginPreferences;
import com.sohu.android.plugin.keyvalue.KVManager;
import com.sohu.android.plugin.log.collector.api.LogInstance;

import java.util.Locale;

public class LogUploadHelper {

    public static void uploadPluginUpdateLog(Context mContext,String pluginName,int beforeVersion,int afterVersion){
        // For plugin "foo" going from 3 to 4, this gives
        // "Type=steamer&statType=upgrade&objType=foo&old-v=3&new-v=4". The numbers are formatted
        // with ASCII digits, whatever the device's locale.
        String log = String.format(Locale.US, "Type=steamer&statType=upgrade&objType=%s&old-v=%d&new-v=%d", pluginName,beforeVersion,afterVersion);
        uploadLog(mContext, pluginName, 1, log);
    }

    /**
     * This uses the same format as the success log but with statType "upgrade-f", so the two
     * entries differ only in that value.
     */
    public static void uploadPluginUpdateFailedInfo(Context mContext,String pluginName,int beforeVersion,int afterVersion){
        String log = String.format(Locale.US, "Type=steamer&statType=upgrade-f&objType=%s&old-v=%d&new-v=%d", pluginName,beforeVersion,afterVersion);
        uploadLog(mContext, pluginName, 1, log);
    }

    public static void uploadLog(Context mContext,String pluginName,int logtype,String log){
        // The posted text looks like
        // "c=...&p=a&s=...&sdk-v=...&v=...&channel=...&Type=steamer&statType=...".
        LogInstance.getLogInstance(mContext).getLogCollect().addLogAndPostNow(logtype,getCommonParams(mContext,pluginName).append("&").append(log).toString());
    }

    private static StringBuffer getCommonParams(Context mContext,String pluginName) {
        StringBuffer logEntity = new StringBuffer();
        // The per-plugin key is the plugin name plus ".STeamerId", e.g. "foo.STeamerId"; a null
        // value is appended by StringBuffer as the text "null".
        logEntity.append("c=").append(KVManager.getValueFromThisApp(mContext,pluginName+".STeamerId"));
        logEntity.append("&p=").append("a");
        logEntity.append("&s=").append(PluginPreferences.getInstance(mContext).getSteamerID());
        // 库版本
        logEntity.append("&sdk-v=").append(FrameworkBuild.FRAMEWORK_VERSION);
        // 应用版本
        logEntity.append("&v=").append(getAppVersion(mContext));
        logEntity.append("&channel=").append(STeamerConfiguration.getInstance().getChannelID());
        ConnectivityManager conManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        int netType = NetWorkUtils.getNetWorkType(conManager);
        // Network types other than the four listed add no net parameter at all.
        if (netType == NetWorkUtils.NETWORK_WIFI) {
            logEntity.append("&net=wifi");
        } else if (netType == NetWorkUtils.NETWORK_2G) {
            logEntity.append("&net=2g");
        } else if (netType == NetWorkUtils.NETWORK_3G) {
            logEntity.append("&net=3g");
        } else if (netType == NetWorkUtils.NETWORK_4G) {
            logEntity.append("&net=4g");
        }
        // getUID runs twice, re-reading the package meta-data each time; a result of 0, from a
        // missing key or any failure, omits the u parameter.
        if (getUID(mContext) != 0) {
            logEntity.append("&u=").append(getUID(mContext));
        }
        return logEntity;
    }

    private static String getAppVersion(Context mContext) {
        String appVersion;
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),
                    0);
            // versionName is null when the manifest sets none, and it then appears in the log as
            // "null".
            appVersion = info.versionName;
        } catch (Exception e) {
            appVersion = "";
            e.printStackTrace();
        }
        return appVersion;
    }

    private static int getUID(Context mContext) {
        int mUID = 0;
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; the resulting
            // NullPointerException is caught like any other failure and gives 0, as does a missing
            // key in getInt.
            mUID = appInfo.metaData.getInt("SOHUPUSH_PID");
        } catch (Exception e) {
            mUID = 0;
            e.printStackTrace();
        }
        return mUID;
    }
}
