/*
 * Calls TrackingFactory's exposure methods directly and checks the requests StubServer records. A
 * monitor URL may carry a prefix ending in a | sign that names a third-party SDK; the URL after
 * the sign is the one requested. Load, no-ad and video-play exposures each send their own count
 * URL built from the data map.
 */
package com.sohu.tv.news.ads.factory;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sohu.tv.news.ads.sdk.AdsTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class TrackingFactoryTest {

	@Before
	public void setUp() throws Exception {
		AdsTestSupport.setNetwork(AdsTestSupport.sdkContext(), true);
	}

	/**
	 * impid makes each hit findable, and newschn contains a space so the form encoding as + can be
	 * checked.
	 */
	private static Map<String, String> data(String impid) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("impid", impid);
		data.put("newschn", "top news");
		return data;
	}

	@Test
	public void exposeLoadSendsTheLoadUrlAndTheThirdPartyMonitors() throws Exception {
		TrackingFactory.getInstance().exposeLoad(data("load-1"), new ArrayList<String>(Arrays.asList(
				"http://tracking.example/count/imp?m=load-1",
				"MIAOZHEN_SDK_IMP|http://miaozhen.example/3rd/imp?m=load-1")));
		String hit = AdsTestSupport.awaitHit("impid=load-1");
		assertNotNull(hit);
		assertTrue(hit, hit.startsWith("GET tracking.example/count/v?"));
		assertTrue(hit, hit.contains("newschn=top+news"));
		// The load URL must end with supplyid=0, then an appv value, then a numeric timetag, in
		// that order.
		assertTrue(hit, hit.matches(".*&supplyid=0&appv=[^&]*&timetag=\\d+$"));
		assertNotNull(AdsTestSupport.awaitHit("tracking.example/count/imp?m=load-1"));
		assertNotNull(AdsTestSupport.awaitHit("miaozhen.example/3rd/imp?m=load-1"));

		TrackingFactory.getInstance().exposeNoAd(data("noad-1"));
		// exposeNoAd sends the same kind of hit, with status=0 at the end.
		assertTrue(AdsTestSupport.awaitHit("impid=noad-1").endsWith("&status=0"));
	}

	@Test
	public void videoPlaySendsTheVideoPlayUrlAndTheAdMasterMonitor() throws Exception {
		TrackingFactory.getInstance().exposeVideoPlay(data("vp-1"), new ArrayList<String>(Arrays.asList(
				"ADMASTER_SDK_IMP|http://admaster.example/3rd/vp?m=vp-1")));
		// In the video play hit, impid comes right after the path.
		assertNotNull(AdsTestSupport.awaitHit("tracking.example/count/vp?impid=vp-1"));
		assertNotNull(AdsTestSupport.awaitHit("admaster.example/3rd/vp?m=vp-1"));
	}
}
