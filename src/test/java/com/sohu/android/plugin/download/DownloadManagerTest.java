/*
 * Exercises DownloadManager end to end against the stub HTTP server started by StubServerRunner.
 * Files are placed through PluginPaths, requests are enqueued, and results are seen through the
 * success and failed broadcasts the manager sends. setUp clears the manager and database
 * singletons, registers filesystem stats for the cache path, and sets a connected Wi-Fi network.
 * It registers one receiver under two filters so that both untagged and tagged broadcasts are
 * caught. await polls those broadcasts by URL while idling the main looper.
 */
package com.sohu.android.plugin.download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.sohu.android.plugin.internal.PluginHandlerThread;
import com.sohu.android.plugin.service.PluginCoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.PluginPaths;
import stubs.StubServer;
import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class DownloadManagerTest {
    /**
     * Must equal the actions the manager broadcasts, or await never matches an intent.
     */
    private static final String SUCCESS = "com.sohu.plugin.action.DOWNLOAD_SUCCESS";
    private static final String FAILED = "com.sohu.plugin.action.DOWNLOAD_FAILED";

    private Application app;
    private String cacheDir;
    /**
     * Filled by the receiver when the main looper is idled; await scans it after each idle.
     */
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<Intent>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Nulled so each test builds its manager and database helper on its own Application.
        ReflectionHelpers.setStaticField(DownloadManager.class, "downloadManager", null);
        ReflectionHelpers.setStaticField(DownloadDBHelper.class, "downloadDBHelper", null);
        cacheDir = app.getCacheDir().getAbsolutePath() + File.separator + ".SohuPluginCache";
        // Registers filesystem stats for the download cache path, so space queries on it return
        // registered values rather than the shadow's defaults.
        ShadowStatFs.registerStats(cacheDir, 1000, 1000, 1000);
        network(ConnectivityManager.TYPE_WIFI, 0);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        IntentFilter plain = new IntentFilter(SUCCESS);
        plain.addAction(FAILED);
        // A filter with a data scheme matches only intents whose data has that scheme, and a
        // filter without one matches only intents with no data. Tagged broadcasts therefore need
        // this second registration.
        IntentFilter tagged = new IntentFilter(plain);
        tagged.addDataScheme("pluginupgrade");
        app.registerReceiver(receiver, plain, Context.RECEIVER_NOT_EXPORTED);
        app.registerReceiver(receiver, tagged, Context.RECEIVER_NOT_EXPORTED);
    }

    private void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Seeding Random with the size makes the content repeatable for a given size. The bytes are
     * then served by the stub server under this name.
     */
    private static byte[] hold(String name, int size) {
        byte[] content = new byte[size];
        new Random(size).nextBytes(content);
        PluginPaths.putFile(name, content);
        return content;
    }

    private static String md5(byte[] content) throws Exception {
        // %032x pads to 32 lowercase hex digits; BigInteger alone would drop the leading zeros of
        // a digest that starts with zero.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
    }

    private Intent await(String url) throws Exception {
        // Up to 200 rounds of 25 ms, about 5 s. A null result means no broadcast arrived for the
        // URL.
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            for (Intent intent : broadcasts) {
                if (url.equals(intent.getStringExtra(DownloadManager.EXTRA_DOWNLOAD_URL))) {
                    return intent;
                }
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void enqueuedFileLandsWithItsMd5CheckedAndSuccessBroadcast() throws Exception {
        byte[] content = hold("dm-a.bin", 30000);
        String url = PluginPaths.FILES_URL + "dm-a.bin";
        DownloadManager manager = DownloadManager.getDownloadManager(app);
        // The MD5 is given in uppercase, so success shows the comparison ignores case.
        long id = manager.enqueue(new DownloadManager.DownloadRequest(url).setMd5(md5(content).toUpperCase())
                .setTag("pluginupgrade:com.example.a").setShowInNotification(true)
                .setAllowedNetType(DownloadManager.DownloadRequest.NETWORK_WIFI));

        Intent done = await(url);
        assertEquals(SUCCESS, done.getAction());
        // The tag pluginupgrade:com.example.a comes back as the broadcast's data URI: scheme
        // pluginupgrade, scheme-specific part com.example.a.
        assertEquals("com.example.a", done.getData().getSchemeSpecificPart());
        assertEquals(id, done.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_TASKID, 0));
        File file = new File(done.getStringExtra(DownloadManager.EXTRA_LOCALFILE_URL));
        // The file is stored under cacheDir at the URL's host followed by its path.
        assertEquals(new File(cacheDir, "api.plugin-server.example/plugin-files/dm-a.bin"), file);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        assertEquals(Uri.fromFile(file), manager.getUriForDownloadedFile(id));
        assertEquals("application/octet-stream", manager.getMimeTypeForDownloadedFile(id));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());

        // remove deletes the file and forgets the task, so the URI lookup then gives null.
        manager.remove(id);
        assertFalse(file.exists());
        assertNull(manager.getUriForDownloadedFile(id));

        // a file whose MD5 doesn't match is reported as failed and deleted
        hold("dm-bad.bin", 1000);
        String badUrl = PluginPaths.FILES_URL + "dm-bad.bin";
        // This MD5 belongs to the first file's content, so it cannot match these 1000 bytes.
        manager.enqueue(new DownloadManager.DownloadRequest(badUrl).setMd5(md5(content)));
        Intent failed = await(badUrl);
        assertEquals(FAILED, failed.getAction());
        // the download thread deletes the file after the broadcast
        File badFile = new File(failed.getStringExtra(DownloadManager.EXTRA_LOCALFILE_URL));
        for (int i = 0; i < 200 && badFile.exists(); i++) {
            Thread.sleep(25);
        }
        assertFalse(badFile.exists());
    }

    @Test
    public void networkReceiverIsRegisteredOnTheAppNotOnAShortLivedCallersContext() {
        final List<BroadcastReceiver> onCaller = new CopyOnWriteArrayList<BroadcastReceiver>();
        // Records any receiver registered directly on this wrapper. The manager must put
        // netChangedReceiver on the application instead, so the list stays empty and the
        // application's receivers include it.
        Context activityLike = new ContextWrapper(app) {
            @Override
            public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                onCaller.add(receiver);
                return super.registerReceiver(receiver, filter);
            }
        };
        Object receiver = ReflectionHelpers.getField(DownloadManager.getDownloadManager(activityLike), "netChangedReceiver");
        assertTrue(onCaller.isEmpty());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).contains(receiver));
    }

    @Test
    public void brokenDownloadResumesWithRange() throws Exception {
        byte[] content = hold("dm-b.bin", 40000);
        String url = PluginPaths.FILES_URL + "dm-b.bin";
        // cutOnce makes the first transfer of this file stop at 12000 bytes, as the later Range
        // header bytes=12000- confirms.
        PluginPaths.cutOnce("dm-b.bin", 12000);
        DownloadManager manager = DownloadManager.getDownloadManager(app);
        DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(url).setMd5(md5(content));
        manager.enqueue(request);
        // the first transfer breaks off, and the task stops running
        Map<?, ?> running = ReflectionHelpers.getField(manager, "runingTasks");
        // runingTasks empties once the broken task stops. The loop waits up to 800 rounds of 25
        // ms, about 20 s.
        for (int i = 0; i < 800 && !running.isEmpty(); i++) {
            Thread.sleep(25);
        }

        // The same request is enqueued again and resumes from the 12000 bytes already on disk. Its
        // MD5 check passes only if both parts join byte for byte.
        manager.enqueue(request);
        Intent done = await(url);
        assertEquals(SUCCESS, done.getAction());
        assertTrue(PluginPaths.ranges().contains("dm-b.bin bytes=12000-"));
        assertArrayEquals(content, Files.readAllBytes(new File(done.getStringExtra(DownloadManager.EXTRA_LOCALFILE_URL)).toPath()));
    }

    @Test
    public void serviceTaskWaitsForAnAllowedNetworkAndExpiredTasksAreDropped() throws Exception {
        // A mobile LTE network while the task allows Wi-Fi only, so the task must wait.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        byte[] content = hold("dm-c.bin", 5000);
        String url = PluginPaths.FILES_URL + "dm-c.bin";
        Intent intent = new Intent(app, PluginCoreService.class);
        // These extras carry the download request to PluginCoreService; URL is the same key
        // DownloadTaskInfo reads from a Bundle.
        intent.putExtra("subAction", 2);
        intent.putExtra("URL", url);
        intent.putExtra("ALLOWED_NET", DownloadManager.DownloadRequest.NETWORK_WIFI);
        Robolectric.buildService(PluginCoreService.class, intent).create().startCommand(0, 1);
        // The service creates the manager asynchronously, so this polls first for the static
        // singleton and then for the stored task.
        for (int i = 0; i < 200 && ReflectionHelpers.getStaticField(DownloadManager.class, "downloadManager") == null; i++) {
            Thread.sleep(25);
        }
        DownloadDBHelper db = DownloadDBHelper.sharedInstance(app);
        for (int i = 0; i < 200 && db.getAllDownloadTaskInfo().isEmpty(); i++) {
            Thread.sleep(25);
        }
        hold("dm-old.bin", 100);
        String oldUrl = PluginPaths.FILES_URL + "dm-old.bin";
        DownloadManager.getDownloadManager(app).enqueue(new DownloadManager.DownloadRequest(oldUrl)
                .setAllowedNetType(DownloadManager.DownloadRequest.NETWORK_WIFI).setExpTime(1));
        Thread.sleep(300);
        // On mobile, neither task has reached the server, yet both are still stored.
        assertFalse(StubServer.hits().toString().contains("dm-c.bin"));
        assertEquals(2, db.getAllDownloadTaskInfo().size());

        network(ConnectivityManager.TYPE_WIFI, 0);
        // The broadcast makes netChangedReceiver check the network again, and the waiting Wi-Fi
        // task now starts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent done = await(url);
        assertNotNull(done);
        assertEquals(SUCCESS, done.getAction());
        assertArrayEquals(content, Files.readAllBytes(new File(done.getStringExtra(DownloadManager.EXTRA_LOCALFILE_URL)).toPath()));
        assertFalse(StubServer.hits().toString().contains("dm-old.bin"));
        // Waits until the plugin handler thread has run everything queued before this marker, so
        // the table is read after that work. The expired row is gone and only the finished task
        // remains.
        final CountDownLatch resumed = new CountDownLatch(1);
        PluginHandlerThread.defaultHandler().post(new Runnable() {
            @Override
            public void run() {
                resumed.countDown();
            }
        });
        assertTrue(resumed.await(5, TimeUnit.SECONDS));
        assertEquals(1, db.getAllDownloadTaskInfo().size());
        assertEquals(url, db.getAllDownloadTaskInfo().get(0).url);
    }
}
