/*
 * Covers RequestManager end to end against the stub server. Setup marks the network online,
 * registers external storage stats, calls RequestManager.initiate to set the cache root and pools,
 * then creates a manager. Callbacks are posted to the main looper, so the await helpers sleep and
 * idle it until the Recorder has enough events. Every URL carries a nanoTime parameter so cache
 * files, memory entries and server hit counts from one test never match another's.
 */
package com.sohu.lib.net.request;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ImageView;

import com.sohu.lib.net.cache.CacheConstants;
import com.sohu.lib.net.cache.DefaultCache;
import com.sohu.lib.net.cache.ImageCache;
import com.sohu.lib.net.parse.CommonDataParser;
import com.sohu.lib.net.request.listener.DataResponseListener;
import com.sohu.lib.net.request.listener.ImageResponseListener;
import com.sohu.lib.net.request.pool.RequestPoolFactory;
import com.sohu.lib.net.util.ErrorType;
import com.sohu.lib.net.util.SohuImageView;
import com.sohu.lib.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubs.StubServer;
import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class RequestManagerTest {

    /** What /net/json answers. */
    public static class Echo {
        /**
         * The request path the server saw.
         */
        String path;
        /**
         * The query parameters the server received, by name.
         */
        Map<String, String> query;
    }

    /**
     * One recorder serves both data and image listeners: events keeps the callbacks in order, and
     * the bitmap variant forwards to the data one so the bitmap also lands in data.
     */
    static class Recorder implements DataResponseListener, ImageResponseListener {
        final List<String> events = new ArrayList<String>();
        Object data;
        /**
         * The thread of the last success, used to check that results are delivered on the main
         * thread.
         */
        Thread thread;

        public void onCancelled() {
            events.add("cancelled");
        }

        public void onSuccess(Object d, boolean isCache) {
            events.add("success:" + isCache);
            data = d;
            thread = Thread.currentThread();
        }

        public void onFailure(ErrorType error) {
            events.add("failure:" + error);
        }

        public void onSuccess(Bitmap bitmap, boolean isCache) {
            onSuccess((Object) bitmap, isCache);
        }

        public void onFailure() {
            events.add("failure");
        }
    }

    private Application app;
    private RequestManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        online(true);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // initiate runs before the manager is created; the first test checks the cache root and
        // pools it sets up.
        RequestManager.initiate(app);
        manager = new RequestManager();
    }

    private void online(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * Waits up to 400 times 25 ms, about 10 seconds, idling the main looper each round so posted
     * callbacks run; it returns quietly on timeout and leaves the check to the caller's assertion.
     */
    private static void await(List<?> events, int count) throws InterruptedException {
        for (int i = 0; i < 400 && events.size() < count; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static String unique(String path) {
        return "http://localhost" + path + "?n=" + System.nanoTime();
    }

    private static int hits(String url) {
        int n = 0;
        for (String hit : StubServer.hits()) {
            if (hit.endsWith(url.substring("http://".length()))) {
                n++;
            }
        }
        return n;
    }

    private DataRequest jsonRequest(String url) {
        DataRequest request = new DataRequest(url);
        // Adds k=v after the n parameter, so the server sees "?n=...&k=v".
        request.addQueryParam("k", "v");
        request.setResultParser(new CommonDataParser(Echo.class));
        return request;
    }

    @Test
    public void initiateSetsTheCacheRootAndCreatesBothPools() {
        // The cache root is the app's external files directory, with DATACACHE and IMAGE under it.
        assertEquals(app.getExternalFilesDir(null), CacheConstants.getRootCacheDir());
        assertEquals(new File(CacheConstants.getRootCacheDir(), "DATACACHE"), new DefaultCache().getDataCacheDir());
        assertEquals(new File(CacheConstants.getRootCacheDir(), "IMAGE"), new ImageCache().getImageCacheDir());
        assertNotNull(RequestPoolFactory.getDataRequestPool());
        assertNotNull(RequestPoolFactory.getImageRequestPool());
    }

    @Test
    public void asyncRequestIsParsedOnTheMainThreadAndTheSecondComesFromTheCache() throws Exception {
        String url = unique("/net/json");
        Recorder first = new Recorder();
        manager.startDataRequestAsync(jsonRequest(url), first, new CommonDataParser(Echo.class), true);
        await(first.events, 1);
        assertEquals("[success:false]", first.events.toString());
        assertEquals("v", ((Echo) first.data).query.get("k"));
        assertSame(getMainLooper().getThread(), first.thread);

        Recorder second = new Recorder();
        // The second identical request reports success:true and reaches the server only once,
        // which shows it was served from the cache.
        manager.startDataRequestAsync(jsonRequest(url), second, new CommonDataParser(Echo.class), true);
        await(second.events, 1);
        assertEquals("[success:true]", second.events.toString());
        assertEquals("v", ((Echo) second.data).query.get("k"));
        assertEquals(1, hits(url + "&k=v"));
    }

    @Test
    public void anExpiredCacheEntryIsRefetchedOnlineAndServedOffline() throws Exception {
        String url = unique("/net/json");
        DataRequest request = jsonRequest(url);
        DefaultCache cache = new DefaultCache();
        NetworkResponse stale = new NetworkResponse("{\"path\":\"stale\"}".getBytes("UTF-8"));
        // Saved 21 minutes ago with a valid interval of 20 * 60 = 1200 seconds, so the entry
        // expired one minute ago; it is written to the file DefaultCache derives from the full URL
        // and ".dch".
        stale.setSaveTime(System.currentTimeMillis() - 21 * 60 * 1000L);
        stale.setValidInterval(20 * 60);
        DefaultCache.saveSerObjectToFile(stale, new File(cache.getDataCacheDir(),
                FileUtils.getFilenameForKey(request.getUrlWithQueryString(), ".dch")));

        // Offline, the expired entry is still delivered as a cache hit.
        online(false);
        Recorder offline = new Recorder();
        manager.startDataRequestAsync(request, offline, new CommonDataParser(Echo.class), true);
        await(offline.events, 1);
        assertEquals("[success:true]", offline.events.toString());
        assertEquals("stale", ((Echo) offline.data).path);

        online(true);
        // Once online, loadLocalData treats the same entry as not usable, so the next request goes
        // to the server and reports success:false.
        assertTrue(!cache.loadLocalData(request).isSuccess());
        Recorder fresh = new Recorder();
        manager.startDataRequestAsync(jsonRequest(url), fresh, new CommonDataParser(Echo.class), true);
        await(fresh.events, 1);
        assertEquals("[success:false]", fresh.events.toString());
        assertEquals("/net/json", ((Echo) fresh.data).path);
    }

    @Test
    public void theCacheKeepsAMonthLongEntryAndReadsBackOnlyAResponse() throws Exception {
        DataRequest request = jsonRequest(unique("/net/json"));
        DefaultCache cache = new DefaultCache();
        // 30 * 24 * 3600 = 2,592,000 seconds, a millisecond count above Integer.MAX_VALUE; the
        // entry must still read back as valid.
        cache.setExpiredTimeInSeconds(30 * 24 * 3600);
        cache.saveData(request, new NetworkResponse("{}".getBytes("UTF-8")));
        assertTrue(cache.loadLocalData(request).isSuccess());

        File file = new File(cache.getDataCacheDir(), FileUtils.getFilenameForKey(request.getUrlWithQueryString(), ".dch"));
        // Overwrites the entry with a serialized object that is not a response; reading it yields
        // null and loading fails.
        DefaultCache.saveSerObjectToFile(new ArrayList<String>(), file);
        assertNull(DefaultCache.readSerObjectFromFile(file));
        assertTrue(!cache.loadLocalData(request).isSuccess());
    }

    @Test
    public void failuresReportTheirErrorType() throws Exception {
        Recorder recorder = new Recorder();
        manager.startDataRequestAsync(jsonRequest("img/a.png"), recorder);
        // A URL without a scheme fails synchronously, so the event is there before any wait.
        assertEquals("[failure:ERROR_CLIENT_PARAM_INVALID]", recorder.events.toString());
        // A 404, an empty-response path and a refused port 1 all end as ERROR_DEFAULT_NET_FAILED,
        // and each wait targets the running event count.
        manager.startDataRequestAsync(jsonRequest(unique("/net/missing")), recorder);
        await(recorder.events, 2);
        manager.startDataRequestAsync(jsonRequest(unique("/net/empty")), recorder);
        await(recorder.events, 3);
        manager.startDataRequestAsync(jsonRequest("http://localhost:1/refused"), recorder);
        await(recorder.events, 4);
        assertEquals("[failure:ERROR_CLIENT_PARAM_INVALID, failure:ERROR_DEFAULT_NET_FAILED, "
                + "failure:ERROR_DEFAULT_NET_FAILED, failure:ERROR_DEFAULT_NET_FAILED]", recorder.events.toString());
    }

    @Test
    public void syncRequestReturnsTheBodyOrNull() {
        String body = manager.startDataRequestSync(jsonRequest(unique("/net/json")));
        assertTrue(body, body.contains("\"k\":\"v\""));
        // A 404 and a URL without a scheme both give null instead of throwing.
        assertNull(manager.startDataRequestSync(jsonRequest(unique("/net/missing"))));
        assertNull(manager.startDataRequestSync(jsonRequest("img/a.png")));
    }

    @Test
    public void cancelledRequestsReportCancelled() throws Exception {
        Recorder one = new Recorder();
        DataRequest request = jsonRequest(unique("/net/json"));
        manager.startDataRequestAsync(request, one);
        // Cancelling straight after starting makes the listener report cancelled instead of a
        // result.
        manager.cancelDataRequest(request);
        await(one.events, 1);
        assertEquals("[cancelled]", one.events.toString());

        Recorder all = new Recorder();
        manager.startDataRequestAsync(jsonRequest(unique("/net/json")), all);
        manager.startDataRequestAsync(jsonRequest(unique("/net/json")), all);
        ImageRequest image = manager.buildRequest(unique("/net/image.png"), 0, 0);
        manager.startImageRequestAsync(image, all, false);
        // abort cancels everything pending; only the two data requests report cancelled, so the
        // image request is checked through isCanceled.
        assertTrue(manager.abort());
        await(all.events, 2);
        assertEquals("[cancelled, cancelled]", all.events.toString());
        assertTrue(image.isCanceled());

        String url = unique("/net/image.png");
        ImageRequest tracked = manager.buildRequest(url, 4, 4);
        manager.startImageRequestAsync(tracked, new Recorder(), false);
        // Image requests are cancelled by URL, which reaches the request built for that URL.
        manager.cancelImageRequest(url);
        assertTrue(tracked.isCanceled());
    }

    @Test
    public void imagesAreFetchedScaledThenServedFromMemoryAndDisk() throws Exception {
        // The server draws a 64 by 32 image, and the request asks for 16 by 8, so the result is
        // scaled to a quarter on each side.
        String url = unique("/net/image.png") + "&w=64&h=32";
        Recorder recorder = new Recorder();
        // Returns null when nothing is cached yet and delivers the bitmap through the listener.
        assertNull(manager.startImageRequestAsync(url, 16, 8, recorder));
        await(recorder.events, 1);
        assertEquals("[success:false]", recorder.events.toString());
        Bitmap bitmap = (Bitmap) recorder.data;
        assertEquals(16, bitmap.getWidth());
        assertEquals(8, bitmap.getHeight());

        // Now the same bitmap comes back at once from memory, the disk copy is 16 wide too, and
        // the server saw only one hit.
        assertSame(bitmap, manager.startImageRequestAsync(url, 16, 8, new Recorder()));
        assertSame(bitmap, manager.startImageRequestFromCacheOnlySyc(url, 16, 8, new ImageCache()));
        Object onDisk = new ImageCache().loadLocalData(manager.buildRequest(url, 16, 8)).getData();
        assertEquals(16, ((Bitmap) onDisk).getWidth());
        assertEquals(1, hits(url));

        Recorder noCache = new Recorder();
        String other = unique("/net/image.png");
        manager.startImageRequestAsyncNoCache(other, noCache);
        await(noCache.events, 1);
        assertEquals("[success:false]", noCache.events.toString());
        // The no-cache call leaves nothing in the cache for its URL.
        assertNull(manager.startImageRequestFromCacheOnlySyc(other, new ImageCache()));
    }

    /**
     * A view stays in viewRequests while its request is pending, so this polls, idling the main
     * looper, until the entry is gone or about 10 seconds pass.
     */
    private void awaitBound(ImageView view) throws InterruptedException {
        for (int i = 0; i < 400 && manager.viewRequests.containsKey(view); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void displayImageShowsThePlaceholderThenTheBitmapWhileTheTagMatches() throws Exception {
        Bitmap placeholder = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        SohuImageView view = new SohuImageView(app);
        manager.displayImage(unique("/net/image.png"), view, placeholder, 8, 8);
        // The placeholder is set at once, before the download; the loaded bitmap, 8 pixels wide,
        // replaces it with an AlphaAnimation.
        assertSame(placeholder, ((BitmapDrawable) view.getDrawable()).getBitmap());
        awaitBound(view);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertTrue(shown != placeholder);
        assertEquals(8, shown.getWidth());
        assertTrue(shadowOf(view).getAnimations().get(0) instanceof android.view.animation.AlphaAnimation);

        ImageView unattached = new ImageView(app);
        // A plain ImageView with no size given also shows the placeholder first.
        manager.displayImage(unique("/net/image.png"), unattached, placeholder);
        assertSame(placeholder, ((BitmapDrawable) unattached.getDrawable()).getBitmap());
        awaitBound(unattached);

        ImageView reused = new ImageView(app);
        manager.displayImage(unique("/net/image.png"), reused, placeholder, 8, 8);
        // Changing the tag before the result arrives means the bitmap is not applied, so the
        // placeholder stays.
        reused.setTag("another url");
        awaitBound(reused);
        assertSame(placeholder, ((BitmapDrawable) reused.getDrawable()).getBitmap());
    }
}
