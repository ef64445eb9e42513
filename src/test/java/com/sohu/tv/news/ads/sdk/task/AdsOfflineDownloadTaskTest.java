/*
 * Exercises AdsOfflineDownloadTask. Given a video id and the front-ad and pause-ad endpoints, it
 * downloads the media files into external LOCALCACHE and PAUSECACHE directories and records them
 * in OfflineAdsStore and PauseStore. Later requests for that video are served from these files
 * without going to the server. cleanOfflineData and a run without a video id remove data, and the
 * stall test shows FileDownloader gives up on a server that stops sending.
 */
package com.sohu.tv.news.ads.sdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sohu.tv.news.ads.sdk.AdsTestSupport;
import com.sohu.tv.news.ads.sdk.core.AdsLoader;
import com.sohu.tv.news.ads.sdk.database.AdDatabaseHelper;
import com.sohu.tv.news.ads.sdk.database.OfflineAdsStore;
import com.sohu.tv.news.ads.sdk.database.PauseStore;
import com.sohu.tv.news.ads.sdk.fetch.FileDownloader;
import com.sohu.tv.news.ads.sdk.iterface.PopWindowCallback;
import com.sohu.tv.news.ads.sdk.model.AdCommon;
import com.sohu.tv.news.ads.sdk.model.AdsResponse;
import com.sohu.tv.news.ads.sdk.parser.AdRequestManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubServer;
import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class AdsOfflineDownloadTaskTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = AdsTestSupport.sdkContext();
        // Downloads go ahead only with a network reported, and the files need mounted external
        // storage, so both are set before each test.
        AdsTestSupport.setNetwork(app, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
    }

    /**
     * run() is called directly, so the whole download finishes on the test thread before the
     * helper returns.
     */
    private AdsOfflineDownloadTask download(String vid) {
        AdsOfflineDownloadTask task = new AdsOfflineDownloadTask(app);
        task.setVideoId(vid);
        task.setOfflineUrl("http://ads.example/vast/oad");
        task.setPauseUrl("http://ads.example/vast/pause");
        task.run();
        return task;
    }

    /**
     * Counts stub server hits to the pause endpoint, to show whether a later pause ad went back to
     * the network.
     */
    private int pauseRequests() {
        int count = 0;
        for (String hit : StubServer.hits()) {
            if (hit.contains("/vast/pause")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void downloadStoresMediaAndPauseFilesAndServesTheLaterPauseAd() throws Exception {
        AdsOfflineDownloadTask task = download("v3");

        File localCache = app.getExternalFilesDir("LOCALCACHE");
        ArrayList<AdsResponse> fronts = new OfflineAdsStore(app).loadAds("v3");
        assertEquals(2, fronts.size());
        // The first front ad is stored under a fixed name in LOCALCACHE, and its media path now
        // points at that local file.
        assertEquals(new File(localCache, "oad1.mp4").getPath(), fronts.get(0).getMediaFile());
        // The second front ad's file is written in full: 40 bytes.
        assertEquals(40, new File(fronts.get(1).getMediaFile()).length());
        AdCommon pause = new PauseStore(app).loadPause("v3");
        File pauseFile = new File(pause.getUrl());
        assertEquals(app.getExternalFilesDir("PAUSECACHE"), pauseFile.getParentFile());
        assertEquals(78, pauseFile.length());

        // Asked for front ads with vid=v3 at an endpoint that has none, the manager still plays
        // the stored offline ad.
        ArrayList<?> played = (ArrayList<?>) AdRequestManager.getInstance().request("http://ads.example/vast/none",
                "vid=v3");
        assertEquals(fronts.get(0).getMediaFile(), ((AdsResponse) played.get(0)).getMediaFile());

        // The pause request count is taken before the pause ad is shown, so an extra hit can be
        // detected.
        int requests = pauseRequests();
        FrameLayout container = new FrameLayout(app);
        final List<Boolean> results = new ArrayList<Boolean>();
        // requestPauseAd answers through the callback after background work. The loop idles the
        // main looper for up to 10 s until a result arrives.
        new AdsLoader(app).requestPauseAd(container, null, "http://ads.example/vast/pause", "vid=v3",
                new PopWindowCallback() {
                    @Override
                    public void onOpenResult(boolean success) {
                        results.add(success);
                    }
                });
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true]", results.toString());
        // No new pause request was made, so the ad came from the stored file.
        assertEquals(requests, pauseRequests());
        String page = shadowOf((WebView) container.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("file://" + pauseFile.getPath()));

        // Cleaning removes both store rows and both downloaded files.
        task.cleanOfflineData();
        assertTrue(new OfflineAdsStore(app).loadAds("v3").isEmpty());
        assertEquals(null, new PauseStore(app).loadPause("v3"));
        assertFalse(new File(localCache, "oad1.mp4").exists());
        assertFalse(pauseFile.exists());
    }

    @Test(timeout = 30000)
    public void aDownloadWhoseServerStallsFails() throws Exception {
        // Port 0 lets the system pick a free port; the server only listens on loopback.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                // The server promises 100 bytes, sends 5 and then stalls for 20 s. A download that
                // waited for the rest would run into the 30 s test timeout.
                socket.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 100\r\n\r\nstart".getBytes());
                Thread.sleep(20000);
            } catch (Exception e) {
            }
        }).start();
        String url = "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/f";
        // downloadFile returns false instead of hanging or keeping a partial file as success.
        assertFalse(FileDownloader.getInstance().downloadFile(url, app.getCacheDir(), "stalled"));
        server.close();
    }

    @Test
    public void expiredVideoLosesItsAdsButKeepsFilesAnotherVideoShares() {
        download("old");
        download("new");
        SQLiteDatabase db = new AdDatabaseHelper(app).getWritableDatabase();
        // A time of 0 makes the old video's rows look expired.
        db.execSQL("UPDATE offlineAds SET time=0 WHERE vid=?", new Object[] {"old"});
        db.execSQL("UPDATE offlinePause SET time=0 WHERE vid=?", new Object[] {"old"});
        db.close();

        // A task with no video id downloads nothing and only clears out expired entries.
        new AdsOfflineDownloadTask(app).run();

        assertTrue(new OfflineAdsStore(app).loadAds("old").isEmpty());
        assertEquals(null, new PauseStore(app).loadPause("old"));
        ArrayList<AdsResponse> kept = new OfflineAdsStore(app).loadAds("new");
        assertEquals(2, kept.size());
        // Both videos downloaded the same ads, so removing old's rows must leave the files that
        // new still points at.
        assertTrue(new File(kept.get(0).getMediaFile()).exists());
        assertTrue(new File(new PauseStore(app).loadPause("new").getUrl()).exists());
    }
}
