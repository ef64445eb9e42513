/*
 * Checks how tracking URLs are stored and sent. With the network off, a saved URL must stay in the
 * DAO and must not reach the server. Once the network is on, uploadFaile must send it and remove
 * the record. The helper kept polls the DAO's pending records, since saving and sending finish
 * asynchronously. A second test checks that URLs with third-party tags and show or click actions
 * still reach the server.
 */
package com.sohu.mobile.tracing.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sohu.mobile.tracing.plugin.entity.TrackingEntity;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAction;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAdBoby;
import com.sohu.mobile.tracing.plugin.expose.Plugin_VastTag;
import com.sohu.tv.news.ads.sdk.AdsTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class TrackingManagerTest {

	private Context context;
	/**
	 * The manager is a singleton, so its DAO and records are shared with anything else that uses
	 * getInstance.
	 */
	private final TrackingManager manager = TrackingManager.getInstance();

	@Before
	public void setUp() throws Exception {
		context = AdsTestSupport.sdkContext();
	}

	/** Whether a kept record's URL holds the text, once that is as expected or after 5 s. */
	private boolean kept(String text, boolean expected) throws InterruptedException {
		// found starts as the opposite of expected so the loop runs at least once. It rescans
		// every 50 ms for up to 100 rounds (5 s) and returns the last scan, so a timeout returns
		// the opposite of expected.
		boolean found = !expected;
		for (int i = 0; i < 100 && found != expected; i++) {
			Thread.sleep(50);
			found = false;
			for (TrackingEntity entity : manager.mTrackingDao.queryPending()) {
				found |= entity.getUrl().contains(text);
			}
		}
		return found;
	}

	@Test
	public void aUrlThatCannotBeSentIsKeptAndSentByTheNextRetry() throws Exception {
		// With the network off, the send fails and the record must stay in the DAO.
		AdsTestSupport.setNetwork(context, false);
		manager.saveTracking2Db(Plugin_ExposeAdBoby.DISPLAY, "http://tracking.example/count/v?kept=1",
				Plugin_VastTag.DISPLAY, Plugin_ExposeAction.EXPOSE_SHOW);
		assertTrue(kept("kept=1", true));
		// hitSeen confirms the URL never reached the server while offline.
		assertFalse(AdsTestSupport.hitSeen("kept=1"));

		AdsTestSupport.setNetwork(context, true);
		// uploadFaile resends kept records now that the network is back.
		manager.uploadFaile();
		assertNotNull(AdsTestSupport.awaitHit("tracking.example/count/v?kept=1"));
		// After a successful resend the record is gone from the pending list.
		assertFalse(kept("kept=1", false));
	}

	@Test
	public void thirdPartyUrlsGoThroughTheirSdks() throws Exception {
		AdsTestSupport.setNetwork(context, true);
		// Each third-party tag is saved with the network on, and the server must see each URL, for
		// both show and click actions.
		manager.saveTracking2Db(Plugin_ExposeAdBoby.PAD, "http://miaozhen.example/3rd/imp?mz=1",
				Plugin_VastTag.MIAOZHEN, Plugin_ExposeAction.EXPOSE_SHOW);
		manager.saveTracking2Db(Plugin_ExposeAdBoby.PAD, "http://admaster.example/3rd/imp?am=1",
				Plugin_VastTag.ADMASTER, Plugin_ExposeAction.EXPOSE_SHOW);
		manager.saveTracking2Db(Plugin_ExposeAdBoby.PAD, "http://admaster.example/3rd/clk?am=2",
				Plugin_VastTag.ADMASTER, Plugin_ExposeAction.EXPOSE_CLICK);
		assertNotNull(AdsTestSupport.awaitHit("miaozhen.example/3rd/imp?mz=1"));
		assertNotNull(AdsTestSupport.awaitHit("admaster.example/3rd/imp?am=1"));
		assertNotNull(AdsTestSupport.awaitHit("admaster.example/3rd/clk?am=2"));
	}
}
