/*
 * Checks SdkUtils.getTurn, a per-item-space counter that returns 1, 2, 3 and then starts again at
 * 1, with each space counted separately.
 */
package com.sohu.tv.news.ads.sdk.parser;

import static org.junit.Assert.assertEquals;

import com.sohu.tv.news.ads.sdk.AdsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

	@Test
	public void theTurnRotatesPerItemSpaceAndStartsOver() {
		AdsTestSupport.sdkContext();
		// A key unique to this run keeps earlier counts from affecting the first turn, so it is 1.
		String space = "turn-" + System.nanoTime();
		assertEquals(1, SdkUtils.getTurn(space));
		assertEquals(2, SdkUtils.getTurn(space));
		// Another space starts at 1 without disturbing the first space's count, which goes on to 3
		// and then back to 1.
		assertEquals(1, SdkUtils.getTurn(space + "-other"));
		assertEquals(3, SdkUtils.getTurn(space));
		assertEquals(1, SdkUtils.getTurn(space));
	}
}
