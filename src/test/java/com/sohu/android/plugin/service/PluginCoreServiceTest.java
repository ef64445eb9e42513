/*
 * Drives the plugin core service end to end against the stub server. Each test first gets a fresh
 * manager with a connected Wi-Fi network and registered disk stats, then holds plugin archives on
 * the server. It then waits, by polling, for the effects that arrive on other threads: the
 * broadcast, the installed files, the log lines the server collects under "log.lines", and the
 * stored framework id.
 */
package com.sohu.android.plugin.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sohu.android.plugin.PluginTestSupport;
import com.sohu.android.plugin.download.DownloadManager;
import com.sohu.android.plugin.helper.PluginPreferences;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.sohu.android.plugin.internal.SHPluginUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.PluginPaths;
import stubs.StubServer;
import stubs.StubServerRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The core service's update check: the update (and the plugin it depends on) that the stand-in plugin server
 * holds is downloaded, installed, logged through the log plugin and broadcast (one that fails to install is
 * logged as failed, not broadcast, and its download kept); and the framework id it asks for while none is stored.
 */
@RunWith(StubServerRunner.class)
public class PluginCoreServiceTest {

    @Test
    public void checkInstallsTheHeldUpdateAndKeepsTheFrameworkId() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        SHPluginMananger manager = freshConnectedManager(app);
        // Reads archives from target/plugins, so those update builds must exist before the test
        // runs.
        final byte[] demo2 = Files.readAllBytes(Paths.get("target/plugins/com.sohu.plugin.demo/update-2.apk"));
        final byte[] log2 = Files.readAllBytes(Paths.get("target/plugins/com.sohu.news.log/update-2.apk"));
        Map<String, String> fields = new HashMap<>();
        fields.put("verCode", "2");
        fields.put("verName", "2.0");
        PluginPaths.holdPlugin("com.sohu.news.log", fields, log2);
        // Because the map is reused, demo is held with version 2 and a dependency on the log
        // plugin held just before.
        fields.put("depends", "com.sohu.news.log");
        PluginPaths.holdPlugin("com.sohu.plugin.demo", fields, demo2);

        Intent check = new Intent("com.sohu.plugin.action.CORE_SERVICE").putExtra("subAction", 1)
                .putExtra("extra.CHECKNOW", true);
        // Robolectric's service controller creates the service and delivers the intent with flags
        // 0 and start id 1.
        Robolectric.buildService(PluginCoreService.class, check).create().startCommand(0, 1);
        // PluginTestSupport.await keeps calling until the callable returns a non-null value, here
        // the first upgrade broadcast.
        Intent upgraded = PluginTestSupport.await(new Callable<Intent>() {
            @Override
            public Intent call() {
                for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                    if ("com.sohu.plugin.action.PLUGIN_UPGRADED".equals(intent.getAction())) {
                        return intent;
                    }
                }
                return null;
            }
        });
        // The dependency is listed before the plugin that depends on it.
        assertEquals(Arrays.asList("com.sohu.news.log", "com.sohu.plugin.demo"), upgraded.getStringArrayListExtra("plugins"));
        SHPluginLoader loader = manager.loadPlugin("com.sohu.plugin.demo");
        // The installed file must be byte-for-byte the held archive, not just a file of the right
        // version.
        assertArrayEquals(demo2, Files.readAllBytes(new File(loader.getPluginInfo().pluginFile).toPath()));
        assertEquals(2, loader.getCurrentVersion());
        SHPluginLoader logLoader = manager.loadPlugin("com.sohu.news.log");
        assertArrayEquals(log2, Files.readAllBytes(new File(logLoader.getPluginInfo().pluginFile).toPath()));
        assertEquals(2, logLoader.getCurrentVersion());

        // the upgrade log, posted by the log plugin
        awaitLogLine("statType=upgrade&objType=com.sohu.plugin.demo&old-v=1&new-v=2");
        // A value other than "0" shows a framework id was fetched and stored during the check.
        assertNotEquals("0", PluginPreferences.getInstance(app).getSteamerID());
    }

    @Test
    public void failedInstallIsNeitherBroadcastNorCleared() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        freshConnectedManager(app);
        Map<String, String> fields = new HashMap<>();
        fields.put("verCode", "3");
        // Bytes that are not an archive, held at version 3 so the failure log shows old-v=1 and
        // new-v=3.
        PluginPaths.holdPlugin("com.sohu.plugin.demo", fields, "not a plugin archive".getBytes());

        // Goes through the update manager directly instead of the service, so no framework id
        // request is involved.
        SHPluginUpdateManager.getUpdateManager(app).checkUpdate("com.sohu.plugin.demo");
        awaitLogLine("statType=upgrade-f&objType=com.sohu.plugin.demo&old-v=1&new-v=3");
        // Waiting for the plugin thread and then idling the main looper means any broadcast the
        // failure would post has been sent before the loop below checks that none was.
        PluginTestSupport.awaitPluginThread();
        shadowOf(getMainLooper()).idle();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals("com.sohu.plugin.action.PLUGIN_UPGRADED", intent.getAction());
        }
        // The download id stored for the plugin must still resolve to a file, so the failed
        // download is kept.
        long downloadId = PluginPreferences.getInstance(app).getDownloadId("com.sohu.plugin.demo");
        assertNotNull(DownloadManager.getDownloadManager(app).getUriForDownloadedFile(downloadId));
    }

    /**
     * Registers 1000 total, free and available blocks for the plugin cache directory so StatFs
     * reports space there, and makes a connected Wi-Fi network active.
     */
    private static SHPluginMananger freshConnectedManager(Application app) throws Exception {
        SHPluginMananger manager = PluginTestSupport.freshManager(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowStatFs.registerStats(new File(app.getCacheDir(), ".SohuPluginCache"), 1000, 1000, 1000);
        return manager;
    }

    /**
     * Polls until some collected log line contains text; the shared list is null until the first
     * line is posted, which counts as not found yet.
     */
    private static void awaitLogLine(final String text) throws Exception {
        PluginTestSupport.await(new Callable<Boolean>() {
            @Override
            @SuppressWarnings("unchecked")
            public Boolean call() {
                List<String> lines = (List<String>) StubServer.shared().get("log.lines");
                if (lines != null) {
                    for (String line : lines) {
                        if (line.contains(text)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }
}
