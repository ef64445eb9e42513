/*
 * Drives AdsManager through TestPlayer, which implements the caller's IVideoAdPlayer and logs each
 * call the SDK makes. One test loads a pre-roll playlist through the loader and plays it to
 * ALL_ADS_COMPLETED, checking progress and tracking along the way. The others build an AdsManager
 * straight from AdsResponse items to check the stall timeout and the error path. Const.TimeOut and
 * Const.adClicked are static, so setUp saves the timeout and tearDown restores it and clears the
 * click flag for the next test.
 */
package com.sohu.tv.news.ads.sdk.core;

import static com.sohu.tv.news.ads.sdk.core.AdsLoaderPauseTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sohu.tv.news.ads.sdk.AdsTestSupport;
import com.sohu.tv.news.ads.sdk.SdkFactory;
import com.sohu.tv.news.ads.sdk.iterface.IVideoAdPlayer;
import com.sohu.tv.news.ads.sdk.iterface.IVideoAdPlayerCallback;
import com.sohu.tv.news.ads.sdk.model.AdsResponse;
import com.sohu.tv.news.ads.sdk.model.VideoProgressUpdate;
import com.sohu.tv.news.ads.sdk.model.emu.AdEventType;
import com.sohu.tv.news.ads.sdk.res.Const;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class AdsManagerTest {

    /** The caller's player: records what the SDK asks of it. */
    static class TestPlayer implements IVideoAdPlayer {
        /**
         * Entries take three forms: play, then the file name, @ and the position; an event name;
         * and progress with whole seconds remaining.
         */
        final List<String> log = new ArrayList<String>();
        IVideoAdPlayerCallback callback;
        /**
         * Volatile because the test thread sets these fields while the SDK may read them on
         * another thread.
         */
        volatile boolean playing;
        volatile float current;
        int position;

        @Override
        public void setAdPlayerCallback(IVideoAdPlayerCallback callback) {
            this.callback = callback;
        }

        @Override
        public void playAd(String url, int position) {
            // Only the file name after the last slash is kept, so /ads/a.mp4 at position 0 logs
            // play a.mp4@0.
            log.add("play " + url.substring(url.lastIndexOf('/') + 1) + "@" + position);
        }

        @Override
        public void stopAd() {
            log.add("stop");
        }

        @Override
        public boolean playing() {
            return playing;
        }

        @Override
        public VideoProgressUpdate getProgress() {
            // Progress always reports a duration of 5 together with the current time the test
            // sets.
            return new VideoProgressUpdate(current, 5);
        }

        @Override
        public int getCurrentPos() {
            return position;
        }

        @Override
        public void onAdEvent(AdEventType type) {
            log.add(type.name());
        }

        @Override
        public void onAdProgress(float remainingTime, float currentTime) {
            // Remaining time is cut to whole seconds, so 13.0 logs progress 13.
            log.add("progress " + (int) remainingTime);
        }

        boolean logged(String entry) {
            return log.contains(entry);
        }
    }

    private Context app;
    private int timeOut;

    @Before
    public void setUp() throws Exception {
        app = AdsTestSupport.sdkContext();
        AdsTestSupport.setNetwork(app, true);
        // Saved because one test lowers the static timeout.
        timeOut = Const.TimeOut;
    }

    @After
    public void tearDown() {
        Const.TimeOut = timeOut;
        Const.adClicked = false;
    }

    @Test
    public void preRollPlaylistPlaysThroughStartProgressCompleteAndEnd() throws Exception {
        final TestPlayer player = new TestPlayer();
        SdkFactory.getInstance().createAdsLoader(app).requestAds("http://ads.example/vast/oad", "vid=online", player);
        await(() -> player.logged("LOADED"));
        // Loading plays the first media at position 0 before LOADED is logged.
        assertEquals("[play oad1.mp4@0, LOADED]", player.log.toString());

        player.playing = true;
        player.current = 2;
        player.callback.onPlay();
        // 5 + 10 seconds of ads, 2 played
        await(() -> player.logged("progress 13"));
        // STARTED has been logged by the time progress is reported.
        assertTrue(player.logged("STARTED"));

        // Ending oad1 moves on to oad2 at position 0.
        player.callback.onEnded();
        await(() -> player.logged("play oad2.mp4@0"));
        player.callback.onEnded();
        await(() -> player.logged("ALL_ADS_COMPLETED"));
        List<String> tail = player.log.subList(player.log.indexOf("play oad2.mp4@0"), player.log.size());
        // The tail is compared whole, so any extra or reordered event after the second ad starts
        // fails the test.
        assertEquals("[play oad2.mp4@0, END, LOADED, stop, END, ALL_ADS_COMPLETED]", tail.toString());

        // Impression and complete tracking must be sent for both ads.
        await(() -> AdsTestSupport.hitSeen("/vast/track?e=impression&ad=oad1")
                && AdsTestSupport.hitSeen("/vast/track?e=impression&ad=oad2")
                && AdsTestSupport.hitSeen("/vast/track?e=complete&ad=oad1")
                && AdsTestSupport.hitSeen("/vast/track?e=complete&ad=oad2"));
    }

    /**
     * Builds a playlist of 5-second ads under /ads/ and starts the manager. Each ad's
     * click-through has a url parameter that, once decoded, is the landing page the click opens.
     */
    private AdsManager manager(TestPlayer player, String... media) {
        ArrayList<AdsResponse> playlist = new ArrayList<AdsResponse>();
        for (String m : media) {
            AdsResponse ad = new AdsResponse();
            ad.setMediaFile("/ads/" + m);
            ad.setDuration(5);
            ad.setClickThrough("http://ads.example/vast/click?action=1&url=http%3A%2F%2Fads.example%2Fvast%2Flanding");
            playlist.add(ad);
        }
        AdsManager manager = new AdsManager(RuntimeEnvironment.getApplication(), player, playlist);
        manager.start();
        return manager;
    }

    @Test
    public void stalledPlayTimesOutUnlessTheClickPageIsOpen() throws Exception {
        final TestPlayer player = new TestPlayer();
        manager(player, "a.mp4");
        // Shortened after start, so a stall would trip well within the 1.5 s sleep below.
        Const.TimeOut = 300;
        // A click starts the landing activity with the decoded url and sets Const.adClicked.
        player.callback.adClicked();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://ads.example/vast/landing", page.getStringExtra("url"));
        assertTrue(Const.adClicked);
        // While the click page is open, waiting well past the timeout logs no PLAYTIMEOUT.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.log.toString(), !player.logged("PLAYTIMEOUT"));

        // Pause and then resume replay the ad from the player's current position, 1200.
        player.position = 1200;
        player.callback.onPause();
        player.callback.onResume();
        assertTrue(player.logged("play a.mp4@1200"));
        // After resume the stall timer applies again; with the player not playing, it ends in
        // PLAYTIMEOUT and a stop.
        await(() -> player.logged("PLAYTIMEOUT"));
        assertTrue(player.logged("stop"));
    }

    @Test
    public void playerErrorMovesOnAndEndsWithError() throws Exception {
        final TestPlayer player = new TestPlayer();
        manager(player, "a.mp4", "b.mp4");
        // An error on a.mp4 moves straight on to b.mp4 at position 0.
        player.callback.onError();
        assertTrue(player.logged("play b.mp4@0"));
        player.callback.onError();
        // An error on the last ad ends the playlist with ERROR instead of ALL_ADS_COMPLETED.
        await(() -> player.logged("ERROR"));
        assertTrue(!player.logged("ALL_ADS_COMPLETED"));
    }
}
