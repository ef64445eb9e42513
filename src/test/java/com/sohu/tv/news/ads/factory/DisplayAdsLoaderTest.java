/*
 * Exercises DisplayAdsLoader.requestNewsMraidImageText against the replies StubServer serves, with
 * Answer recording what comes back through IActionCallback. The request helper waits until
 * CallBackStatus has fired while running main-looper posts, so callbacks delivered there arrive.
 * The tests cover a live image-text ad and its tracking, the stored ad answering when there is no
 * network, a stored text-only ad, and an error reply that reports no ad.
 */
package com.sohu.tv.news.ads.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sohu.tv.news.ads.sdk.AdsTestSupport;
import com.sohu.tv.news.ads.sdk.iterface.IActionCallback;
import com.sohu.tv.news.ads.sdk.model.AdItem;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServer;
import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class DisplayAdsLoaderTest {

	private Context context;

	/**
	 * Records the three callbacks. status stays null until CallBackStatus runs, which is what
	 * request waits on. noAd joins its four arguments with slashes, for example
	 * 12234/imp-none-12234/n1/a1.
	 */
	static class Answer implements IActionCallback {
		HashMap<String, Object> materials;
		Boolean status;
		String noAd;

		@Override
		public void CallBack(String itemspace, HashMap<String, Object> map) {
			materials = map;
		}

		@Override
		public void CallBackStatus(boolean ok) {
			status = ok;
		}

		@Override
		public void noImageTextAds(String itemspace, String impressionId, String newschn, String appchn) {
			noAd = itemspace + "/" + impressionId + "/" + newschn + "/" + appchn;
		}
	}

	@Before
	public void setUp() {
		// Uses the context the SDK singletons hold, so the network set next is the one the loader
		// sees.
		context = AdsTestSupport.sdkContext();
		AdsTestSupport.setNetwork(context, true);
	}

	private Answer request(String itemspace) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("itemspaceid", itemspace);
		params.put("newschn", "n1");
		params.put("appchn", "a1");
		Answer answer = new Answer();
		// The base URL is where the ad request goes; the first test checks that the request
		// reached it with itemspaceid and turn.
		DisplayAdsLoader.getInstance(context).requestNewsMraidImageText(context, "http://ads.example/adgtr/",
				params, answer);
		// Polls for up to 600 × 50 ms, which is 30 s. A request that never answers returns an
		// Answer whose status is still null.
		for (int i = 0; i < 600 && answer.status == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return answer;
	}

	@Test
	public void anImageTextAdComesBackAsTheLiveAdOfHighestWeightAndIsTracked() throws Exception {
		Answer answer = request("12233");
		boolean asked = false;
		for (String hit : StubServer.hits()) {
			// Any one hit that matches all three parts is enough.
			asked |= hit.startsWith("GET ads.example/adgtr/?") && hit.contains("itemspaceid=12233") && hit.contains("turn=");
		}
		assertTrue(asked);
		assertEquals(Boolean.TRUE, answer.status);
		assertEquals("http://ads.example/adimg/ad1001.png", answer.materials.get("ad_image"));
		assertEquals("http://ads.example/land/1001", answer.materials.get("ad_click"));
		assertEquals("Ad text 1001", answer.materials.get("ad_txt"));
		assertEquals("Share text 1001", answer.materials.get("share_txt"));
		assertEquals("Ad 1001 without its picture", answer.materials.get("nopic_txt"));
		// click_imp holds a list of tracker URLs, not a single string.
		assertEquals(Arrays.asList("http://tracking.example/count/clk?adid=1001"), answer.materials.get("click_imp"));
		assertEquals("mk1001", answer.materials.get("monitorkey"));

		// The load tracking is found by the impression ID imp1001. It carries the item space as
		// apid and monitorkey as mkey, but not the turn parameter of the ad request.
		String load = AdsTestSupport.awaitHit("impid=imp1001");
		assertTrue(load, load.startsWith("GET tracking.example/count/v?"));
		assertTrue(load, load.contains("apid=12233") && load.contains("mkey=mk1001"));
		assertFalse(load, load.contains("turn="));
		// Each impression tracker of the ad, first-party and third-party, must also be requested.
		assertNotNull(AdsTestSupport.awaitHit("tracking.example/count/imp?adid=1001"));
		assertNotNull(AdsTestSupport.awaitHit("miaozhen.example/3rd/imp?adid=1001"));
		assertNotNull(AdsTestSupport.awaitHit("admaster.example/3rd/imp?adid=1001"));

		// without a network, the stored ad answers and nothing is asked
		AdsTestSupport.setNetwork(context, false);
		// Only hits after this index belong to the offline request.
		int requests = StubServer.hits().size();
		answer = request("12233");
		assertEquals("http://ads.example/adimg/ad1001.png", answer.materials.get("ad_image"));
		for (String hit : StubServer.hits().subList(requests, StubServer.hits().size())) {
			// No ad request may be made while offline; tracking hits are allowed.
			assertFalse(hit, hit.contains("/adgtr/"));
		}
	}

	@Test
	public void aStoredAdWithItsTextAloneIsServed() throws Exception {
		AdItem item = new AdItem();
		item.setAdid("t1");
		item.setItemSpaceId("12299");
		item.setImpressionId("imp-t1");
		// Online and offline are in seconds, so the ad went live a minute ago and ends in an hour,
		// which keeps it current while the test runs.
		long now = System.currentTimeMillis() / 1000;
		item.setOnline(now - 60);
		item.setOffline(now + 3600);
		item.setAdTxtResource("{\"type\":\"text\",\"text\":\"Text only\"}");
		// The loader singleton is created with context before its static adStore is used.
		DisplayAdsLoader.getInstance(context);
		DisplayAdsLoader.adStore.saveAd(item);
		// With the network off, the answer can only come from the saved item.
		AdsTestSupport.setNetwork(context, false);
		Answer answer = request("12299");
		assertEquals(Boolean.TRUE, answer.status);
		assertEquals("Text only", answer.materials.get("ad_txt"));
	}

	@Test
	public void anErrorAnswerReportsNoAd() throws Exception {
		// Item space 12234 draws an error reply.
		Answer answer = request("12234");
		assertEquals(Boolean.FALSE, answer.status);
		// No materials arrive. noImageTextAds gets the item space, the impression ID from the
		// reply, and the request's newschn and appchn.
		assertNull(answer.materials);
		assertEquals("12234/imp-none-12234/n1/a1", answer.noAd);
		// The no-ad tracking hit ends in status=0.
		assertTrue(AdsTestSupport.awaitHit("impid=imp-none-12234").endsWith("&status=0"));
	}
}
