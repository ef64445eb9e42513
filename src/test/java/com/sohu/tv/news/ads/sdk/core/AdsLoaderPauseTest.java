/*
 * Tests the pause-ad path of the loader that SdkFactory.createAdsLoader returns. requestPauseAd
 * fetches the ad, adds a WebView showing its image to the container, reports the result through
 * PopWindowCallback, sends its tracking, and loads the click-through when the view is tapped. A
 * request that gets no pause ad reports false and leaves the container empty, and AdExposeCallback
 * reports false for result code 2. await, shared with AdsManagerTest, polls a condition while
 * running main-looper work.
 */
package com.sohu.tv.news.ads.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sohu.tv.news.ads.sdk.AdsTestSupport;
import com.sohu.tv.news.ads.sdk.SdkFactory;
import com.sohu.tv.news.ads.sdk.iterface.ILoader;
import com.sohu.tv.news.ads.sdk.iterface.PopWindowCallback;
import com.sohu.tv.news.ads.sdk.model.AdCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class AdsLoaderPauseTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = AdsTestSupport.sdkContext();
        AdsTestSupport.setNetwork(app, true);
    }

    /**
     * Fails once 15 s have passed. The looper is idled once more after the condition holds, so
     * posts queued with the change run before the caller checks.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pauseAdShowsItsImageTracksItsImpressionsAndOpensItsClickThrough() throws Exception {
        FrameLayout container = new FrameLayout(app);
        final List<Boolean> results = new ArrayList<Boolean>();
        ILoader loader = SdkFactory.getInstance().createAdsLoader(app);
        // The int array gives the view size; its first value, 320, becomes the WebView width.
        loader.requestPauseAd(container, new int[] {320, 240}, "http://ads.example/vast/pause", "vid=online",
                new PopWindowCallback() {
                    @Override
                    public void onOpenResult(boolean success) {
                        results.add(success);
                    }
                });
        // Results are collected in a list, so a repeated callback would show as a second entry.
        await(() -> !results.isEmpty());

        assertEquals("[true]", results.toString());
        // The ad view is the container's first child.
        WebView webView = (WebView) container.getChildAt(0);
        assertEquals(320, webView.getLayoutParams().width);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        // The page is handed over as data, not fetched, and must embed the ad image.
        assertTrue(page.data, page.data.contains("<img src='http://ads.example/vast/files/pause.png'"));
        await(() -> AdsTestSupport.hitSeen("/vast/track?e=impression&ad=pause1")
                && AdsTestSupport.hitSeen("/vast/track?e=sdk&ad=pause1"));

        long now = SystemClock.uptimeMillis();
        // A down and an up at one point make a tap. Once the main looper runs, the WebView has
        // loaded the landing URL.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://ads.example/vast/landing?ad=pause1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void noPauseAdReportsFailure() throws Exception {
        FrameLayout container = new FrameLayout(app);
        final List<Boolean> results = new ArrayList<Boolean>();
        ILoader loader = SdkFactory.getInstance().createAdsLoader(app);
        // Size and params are null, and this URL serves no pause ad.
        loader.requestPauseAd(container, null, "http://ads.example/vast/oad", null, new PopWindowCallback() {
            @Override
            public void onOpenResult(boolean success) {
                results.add(success);
            }
        });
        await(() -> !results.isEmpty());
        assertEquals("[false]", results.toString());
        assertEquals(0, container.getChildCount());

        results.clear();
        // Called directly with result code 2 and an empty AdCommon, the callback reports false
        // through results::add.
        new AdExposeCallback(null, new MessageHandlerHolder(app), container, null, results::add).onResult(2, new AdCommon());
        assertEquals("[false]", results.toString());
    }
}
