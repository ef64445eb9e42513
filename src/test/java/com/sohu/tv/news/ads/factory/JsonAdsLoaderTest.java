/*
 * Checks JsonAdsLoader, which takes an ad already in JSON through the jsondata parameter instead
 * of fetching one. adLoad maps the ad's fields to material keys and sends load and impression
 * tracking; adShow, adClick and videoPlay each send their own tracking request. An error ad or
 * empty jsondata makes adLoad return null.
 */
package com.sohu.tv.news.ads.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sohu.tv.news.ads.sdk.AdsTestSupport;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class JsonAdsLoaderTest {

	/**
	 * special.dict names the ad objects that supply the picture, text and title: pic, text and
	 * title here. The assertions read ad_image and ad_click from pic, ad_txt from text, and
	 * ad_title from title.
	 */
	private static final String AD = "{\"adid\":\"j1\",\"impressionid\":\"json-1\",\"itemspaceid\":\"13000\","
			+ "\"special\":{\"dict\":{\"picture\":\"pic\",\"txt\":\"text\",\"title\":\"title\"}},"
			+ "\"pic\":{\"file\":\"http://ads.example/adimg/ad1001.png\",\"click\":\"http://ads.example/land/j1\"},"
			+ "\"text\":{\"text\":\"Ad text j1\"},"
			+ "\"title\":{\"text\":\"Title j1\",\"imp\":[\"http://tracking.example/count/imp?m=json-1\"],"
			+ "\"click_imp\":[\"http://tracking.example/count/clk?m=json-1\"]}}";

	@Before
	public void setUp() throws Exception {
		AdsTestSupport.setNetwork(AdsTestSupport.sdkContext(), true);
	}

	/**
	 * Every call sends the same item space and app channel; only jsondata changes.
	 */
	private static HashMap<String, String> params(String json) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("jsondata", json);
		params.put("itemspaceid", "13000");
		params.put("appchn", "1");
		return params;
	}

	@Test
	public void adLoadReturnsTheAdAndEachActionTracks() throws Exception {
		Map<String, String> ad = JsonAdsLoader.getInstance().adLoad(params(AD));
		assertEquals("http://ads.example/adimg/ad1001.png", ad.get("ad_image"));
		assertEquals("http://ads.example/land/j1", ad.get("ad_click"));
		assertEquals("Ad text j1", ad.get("ad_txt"));
		assertEquals("Title j1", ad.get("ad_title"));
		assertNotNull(AdsTestSupport.awaitHit("count/v?"));
		assertNotNull(AdsTestSupport.awaitHit("count/imp?m=json-1"));

		JsonAdsLoader.getInstance().adShow(params(AD));
		JsonAdsLoader.getInstance().adClick(params(AD));
		JsonAdsLoader.getInstance().videoPlay(params(AD));
		// Show, click and video play are matched by count/av, by the title's click_imp URL and by
		// count/vp, in that order.
		assertNotNull(AdsTestSupport.awaitHit("count/av?"));
		assertNotNull(AdsTestSupport.awaitHit("count/clk?m=json-1"));
		assertNotNull(AdsTestSupport.awaitHit("count/vp?"));
		// jsondata is input only and must not be copied into any tracking URL.
		assertFalse("jsondata stays out of the tracking", AdsTestSupport.hitSeen("jsondata"));
	}

	@Test
	public void anErrorAdReturnsNothingAndReportsNoAd() throws Exception {
		assertNull(JsonAdsLoader.getInstance().adLoad(params(
				"{\"error\":\"1\",\"impressionid\":\"json-none\",\"itemspaceid\":\"13001\"}")));
		// The error ad still reports its impression ID.
		assertNotNull(AdsTestSupport.awaitHit("impid=json-none"));
		// Empty jsondata also gives null.
		assertNull(JsonAdsLoader.getInstance().adLoad(params("")));
	}
}
