/*
 * Tests AdResponseParser, which turns the ad server's JSON into AdItem objects. fetchAds requests
 * and parses a list, parseAdItem reads one object, and parseSourceTag reads the JSON held in an
 * item's source fields into AdImageInfo with its monitoring URL lists. Unreadable numbers are
 * handled two ways: some fields fall back to 0, and others make the parse return null.
 */
package com.sohu.tv.news.ads.sdk.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sohu.tv.news.ads.sdk.AdsTestSupport;
import com.sohu.tv.news.ads.sdk.model.AdImageInfo;
import com.sohu.tv.news.ads.sdk.model.AdItem;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class AdResponseParserTest {

	private final AdResponseParser parser = AdResponseParser.getInstance();

	@Before
	public void setUp() throws Exception {
		// Called only for its side effect of preparing the SDK context the parser needs; the
		// returned context is not used.
		AdsTestSupport.sdkContext();
	}

	@Test
	public void fetchAdsReadsTheAdsOrTheNoAdAnswer() {
		ArrayList<AdItem> ads = parser.fetchAds("http://ads.example/adgtr/", "itemspaceid=12233");
		assertEquals(4, ads.size());
		AdItem first = ads.get(0);
		assertEquals("1001", first.getAdid());
		// The apid comes from the itemspaceid in the request parameters.
		assertEquals("12233", first.getApid());
		assertEquals(5, first.getWeight());
		assertEquals(4102444800L, first.getOffline());
		assertEquals(0, first.getDynamicType());
		// The text source is itself JSON, so reading the ad text takes a second parse through
		// parseSourceTag.
		assertEquals("Ad text 1001", parser.parseSourceTag(first.getTextSource()).getText());
		// The second ad in the answer is marked dynamic, unlike the first.
		assertEquals(1, ads.get(1).getDynamicType());

		ArrayList<AdItem> none = parser.fetchAds("http://ads.example/adgtr/", "itemspaceid=12234");
		// A no-ad answer still yields one item, which carries the error code and impression id
		// instead of an ad.
		assertEquals(1, none.size());
		assertEquals("1", none.get(0).getError());
		assertEquals("imp-none-12234", none.get(0).getImpressionId());
	}

	@Test
	public void theSpecialDictNamesWhereEachFieldIs() {
		// special.dict names, for each field, the key in the same object that holds its value. For
		// example picture maps to "p", so the value comes from "p".
		AdItem item = parser.parseAdItem("{\"special\":{\"dict\":{\"picture\":\"p\",\"loading_pic\":\"lp\","
				+ "\"ad_txt\":\"a\",\"txt\":\"t\",\"share_txt\":\"s\",\"title\":\"ti\",\"android_link\":\"l\","
				+ "\"video\":\"v\"}},\"p\":\"P\",\"lp\":\"LP\",\"a\":\"A\",\"t\":\"T\",\"s\":\"S\",\"ti\":\"TI\","
				+ "\"l\":\"L\",\"v\":\"V\",\"offline\":\"soon\",\"weight\":7}");
		// The special block is used for lookup but does not set hasSpecial.
		assertEquals(0, item.getHasSpecial());
		// The image source follows loading_pic ("lp"), not picture ("p").
		assertEquals("LP", item.getImageSource());
		assertEquals("T", item.getTextSource());
		assertEquals("S", item.getShareTextSource());
		assertEquals("TI", item.getTitleSource());
		assertEquals("L", item.getDownloadSource());
		assertEquals("V", item.getVideoSource());
		// A non-numeric offline value falls back to 0 and the item survives.
		assertEquals(0L, item.getOffline());
		assertEquals(7, item.getWeight());

		// The presence of a resource key alone makes the item dynamic.
		assertEquals(1, parser.parseAdItem("{\"resource\":\"R\"}").getDynamicType());
		// A non-numeric weight, unlike offline, drops the whole item and returns null.
		assertNull(parser.parseAdItem("{\"weight\":\"heavy\"}"));
	}

	@Test
	public void parseSourceTagReadsTheMonitorLists() {
		AdImageInfo info = parser.parseSourceTag("{\"file\":\"http://x/a.png\",\"click\":\"http://x/c\","
				+ "\"imp\":[\"i1\",\"i2\"],\"click_imp\":[\"c1\"],\"tracking_imp\":[\"v1\"],"
				+ "\"admaster_imp\":[\"am\"],\"miaozhen_imp\":[\"mz\"],\"type\":\"image\",\"height\":90}");
		assertEquals("http://x/a.png", info.getSrc());
		assertEquals(Arrays.asList("i1", "i2"), info.getImp());
		assertEquals(Arrays.asList("c1"), info.getClickImp());
		// The tracking_imp key feeds the video-play impression list.
		assertEquals(Arrays.asList("v1"), info.getVideoPlayImp());
		assertEquals(Arrays.asList("am"), info.getAdmasterImp());
		assertEquals(Arrays.asList("mz"), info.getMiaozhenImp());
		// An empty string returns null, as does a non-numeric height.
		assertNull(parser.parseSourceTag(""));
		assertNull(parser.parseSourceTag("{\"height\":\"tall\"}"));
	}
}
