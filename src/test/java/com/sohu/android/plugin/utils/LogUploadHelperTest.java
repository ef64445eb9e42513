/*
 * Checks the exact strings LogUploadHelper hands to the log collector. The collector is swapped
 * for a recorder that keeps only the immediate posts. Ids and the channel are set first, then the
 * active network is changed before each upload, so each posted line shows the network type at the
 * moment it was sent.
 */
package com.sohu.android.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sohu.android.plugin.STeamerConfiguration;
import com.sohu.android.plugin.helper.PluginPreferences;
import com.sohu.android.plugin.keyvalue.KVManager;
import com.sohu.android.plugin.log.collector.api.ILogCollect;
import com.sohu.android.plugin.log.collector.api.LogInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUploadHelperTest {

    /**
     * Makes a connected network of the given type and subtype active, so the net field of the next
     * upload follows it.
     */
    private static void network(Application app, int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void upgradeLogsReachTheLogCollector() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogInstance instance = LogInstance.getLogInstance(app);
        // the log plugin (the stand-in com.sohu.news.log) is built in
        assertEquals("com.sohu.news.log.LogManager", instance.getLogCollect().getClass().getName());
        final List<String> posted = new ArrayList<String>();
        // Replaces the private logCollect field; only addLogAndPostNow records anything, so lines
        // that are only queued would not show up in posted.
        ReflectionHelpers.setField(instance, "logCollect", new ILogCollect() {
            public void initLog(int type) {
            }

            public void saveLogNow() {
            }

            public void addLog(int type, String logStr) {
            }

            public void addLogAndPostNow(int type, String logStr) {
                posted.add(type + " " + logStr);
            }
        });
        // Stored under the plugin's package prefix, this becomes c=77; the preference steamer id
        // becomes s=123 and the channel becomes channel=ch1.
        KVManager.setValueForThisApp(app, "com.example.foo.STeamerId", "77");
        PluginPreferences.getInstance(app).editor().setSteamerId("123").commit();
        STeamerConfiguration.getInstance().setChannelID("ch1");
        // Common prefix of every line; v is the host app's own versionName, read back from the
        // package manager.
        String common = "c=77&p=a&s=123&sdk-v=1&v="
                + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName + "&channel=ch1";

        network(app, ConnectivityManager.TYPE_WIFI, 0);
        LogUploadHelper.uploadPluginUpdateLog(app, "com.example.foo", 3, 4);
        // EDGE shows as 2g, LTE as 4g and UMTS as 3g in the assertions below.
        network(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        LogUploadHelper.uploadPluginUpdateFailedInfo(app, "com.example.foo", 4, 5);
        network(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        LogUploadHelper.uploadLog(app, "com.example.foo", 2, "Type=x");
        network(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        LogUploadHelper.uploadLog(app, "com.example.foo", 2, "Type=y");

        // Update logs use type 1 and add Type=steamer with statType, objType and both versions; a
        // failure differs only in upgrade-f, and uploadLog with type 2 appends the caller's string
        // unchanged.
        assertEquals("1 " + common + "&net=wifi&Type=steamer&statType=upgrade&objType=com.example.foo&old-v=3&new-v=4", posted.get(0));
        assertEquals("1 " + common + "&net=2g&Type=steamer&statType=upgrade-f&objType=com.example.foo&old-v=4&new-v=5", posted.get(1));
        assertEquals("2 " + common + "&net=4g&Type=x", posted.get(2));
        assertEquals("2 " + common + "&net=3g&Type=y", posted.get(3));
    }
}
