/*
 * Tests AdRequestManager, which reads VAST XML into linear ads (AdsResponse, front videos) and
 * non-linear ads (AdCommon, pause images). It also fetches either kind from a server. The stub
 * server runner serves the ads.example endpoints, and PauseStore holds pause ads saved for a
 * video, which fetchAd consults before going to the network.
 */
package com.sohu.tv.news.ads.sdk.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sohu.tv.news.ads.sdk.AdsTestSupport;
import com.sohu.tv.news.ads.sdk.database.PauseStore;
import com.sohu.tv.news.ads.sdk.model.AdCommon;
import com.sohu.tv.news.ads.sdk.model.AdsResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class AdRequestManagerTest {

    /**
     * Four ads in order: "a" is linear with a padded CDATA impression, a blank impression, two
     * complete trackings and two media files. "empty" has only an impression. "p" is non-linear
     * with an SdkTracking extension. "b" is linear with no impressions or trackings.
     */
    private static final String VAST = "<VAST version=\"2.0\">"
            + "<Ad id=\"a\"><InLine><Impression> <![CDATA[http://t/imp-a]]> </Impression><Impression></Impression>"
            + "<Creatives><Creative><Linear><Duration>00:01:02.5</Duration><TrackingEvents>"
            + "<Tracking event=\"start\">http://t/start</Tracking><Tracking event=\"complete\">http://t/complete-a</Tracking>"
            + "<Tracking event=\"complete\">http://t/complete-again</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>http://t/click-a</ClickThrough></VideoClicks>"
            + "<MediaFiles><MediaFile>http://t/a.mp4</MediaFile><MediaFile>http://t/a-low.mp4</MediaFile></MediaFiles>"
            + "</Linear></Creative></Creatives></InLine></Ad>"
            + "<Ad id=\"empty\"><InLine><Impression>http://t/imp-empty</Impression></InLine></Ad>"
            + "<Ad id=\"p\"><InLine><Impression>http://t/imp-p</Impression><Creatives><Creative><NonLinearAds><NonLinear>"
            + "<StaticResource creativeType=\"image/png\">http://t/p.png</StaticResource>"
            + "<NonLinearClickThrough>http://t/click-p</NonLinearClickThrough></NonLinear></NonLinearAds></Creative></Creatives>"
            + "<Extensions><Extension><SdkTracking id=\"admaster\">http://t/am</SdkTracking></Extension></Extensions>"
            + "</InLine></Ad>"
            + "<Ad id=\"b\"><InLine><Creatives><Creative><Linear><Duration>00:00:10</Duration>"
            + "<MediaFiles><MediaFile>http://t/b.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad>"
            + "</VAST>";

    @Test
    public void vastAdsSplitIntoLinearAndNonLinearInOrder() throws Exception {
        ArrayList<AdsResponse> linears = new ArrayList<AdsResponse>();
        ArrayList<AdCommon> nonLinears = new ArrayList<AdCommon>();
        // parse fills both caller-owned lists in one pass, so each ad lands in exactly one of them
        // or in neither.
        AdRequestManager.getInstance().parse(new ByteArrayInputStream(VAST.getBytes(StandardCharsets.UTF_8)),
                linears, nonLinears);

        // "empty" has no creative and is dropped. Linear order follows the document: a, then b.
        assertEquals(2, linears.size());
        AdsResponse a = linears.get(0);
        // Of two media files only the first is kept.
        assertEquals("http://t/a.mp4", a.getMediaFile());
        // 00:01:02.5 is 1×60 + 2 = 62 seconds; the fractional part is dropped.
        assertEquals(62, a.getDuration());
        // The first complete tracking wins, and the second is not appended.
        assertEquals("http://t/complete-a", a.getComplete());
        assertEquals("http://t/click-a", a.getClickThrough());
        // The CDATA text is trimmed of its spaces, and the empty Impression element adds no entry.
        assertEquals("[http://t/imp-a]", a.getImpressions().toString());
        AdsResponse b = linears.get(1);
        assertEquals("http://t/b.mp4", b.getMediaFile());
        // An ad without a complete tracking leaves it null, and its impression list is empty
        // rather than null.
        assertNull(b.getComplete());
        assertTrue(b.getImpressions().isEmpty());

        assertEquals(1, nonLinears.size());
        AdCommon p = nonLinears.get(0);
        assertEquals("http://t/p.png", p.getStaticResource());
        assertEquals("http://t/click-p", p.getNonLinearClickThrough());
        assertEquals("[http://t/imp-p]", p.getImpressions().toString());
        // The SdkTracking id becomes the tracking name and its text becomes the URL.
        assertEquals("admaster", p.getTrackings().get(0).getName());
        assertEquals("http://t/am", p.getTrackings().get(0).getUrl());
    }

    @Test
    public void durationsReadAsWholeSeconds() {
        // Hours, minutes, seconds: 1×3600 + 2×60 + 5 = 3725.
        assertEquals(3725, AdRequestManager.parseDuration("01:02:05"));
        // A single field is read as plain seconds.
        assertEquals(15, AdRequestManager.parseDuration("15"));
        // Any non-numeric field makes the whole value 0, as does a null input.
        assertEquals(0, AdRequestManager.parseDuration("1:xx"));
        assertEquals(0, AdRequestManager.parseDuration(null));
    }

    @Test
    public void failedOrMismatchedAnswersGiveNoAd() {
        AdRequestManager manager = AdRequestManager.getInstance();
        // An answer with no linear ad gives an empty list, not null. Each request type sent to the
        // other type's endpoint gives nothing either.
        assertTrue(manager.requestFrontAds("http://ads.example/vast/none", null).isEmpty());
        assertNull(manager.requestPauseAd("http://ads.example/vast/oad", null));
        assertTrue(manager.requestFrontAds("http://ads.example/vast/pause", null).isEmpty());
    }

    @Test
    public void storedPauseAdWithoutItsFileIsFetchedAgain() throws Exception {
        AdCommon stored = new AdCommon();
        // The stored record points at a file that does not exist, so it cannot be shown.
        stored.setStaticResource("/no/such/dir/pause.png");
        new PauseStore(AdsTestSupport.sdkContext()).savePause("gone", stored);

        // The "vid=gone" parameter matches the stored record. Because its file is missing, the ad
        // is fetched again and its URL comes from the server's answer.
        AdCommon ad = AdRequestManager.getInstance().fetchAd("http://ads.example/vast/pause", "vid=gone");
        assertEquals("http://ads.example/vast/files/pause.png", ad.getUrl());
    }
}
