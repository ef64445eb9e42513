/*
 * Checks the SdkFactory set-up that the app's start begins. PrepareTask marks the factory
 * initialized and refreshes the configuration from the server. The factory then hands out its
 * tracking and loader objects, and sends the device ping with the passport ID and the app version.
 */
package com.sohu.tv.news.ads.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sohu.tv.news.ads.factory.DisplayAdsLoader;
import com.sohu.tv.news.ads.factory.JsonAdsLoader;
import com.sohu.tv.news.ads.factory.TrackingFactory;
import com.sohu.tv.news.ads.sdk.parser.SwitchPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRunner;

@RunWith(StubServerRunner.class)
public class SdkFactoryTest {

	@Test
	public void startingTheAppPreparesTheSdk() throws Exception {
		// the app's start called prepare, whose PrepareTask thread marks the factory ready (up to 30 s
		// on a busy machine: the sandbox instruments the HTTP client's classes on first use)
		for (int i = 0; i < 600 && !SdkFactory.initialized; i++) {
			Thread.sleep(50);
		}
		assertTrue(SdkFactory.initialized);

		Context context = AdsTestSupport.sdkContext();
		AdsTestSupport.setNetwork(context, true);
		// once more here, where the stand-in server is sure to be up for the config refresh
		new PrepareTask(SdkFactory.getInstance(), context, System.currentTimeMillis()).run();
		assertNotNull(AdsTestSupport.awaitHit("ads.example/adconfig?sdkv=5.3.17"));
		// The device switch reads 1 once the refreshed config has been applied.
		assertEquals(1, SwitchPrefs.getDeviceSwitch());

		SdkFactory factory = SdkFactory.getInstance();
		assertTrue(factory.getTracking() instanceof TrackingFactory);
		assertTrue(factory.createDisplayLoader(context) instanceof DisplayAdsLoader);
		assertTrue(factory.createJsonAdsLoader(context) instanceof JsonAdsLoader);
		// The version must be set before the ping, whose URL carries it as appv.
		factory.setAppVersion("9.9.1");
		factory.TrackingPassportId("passport-1");
		String ping = AdsTestSupport.awaitHit("passportID=passport-1");
		assertTrue(ping, ping.startsWith("GET ads.example/mdevice?"));
		assertTrue(ping, ping.contains("&appv=9.9.1&"));
	}
}
