package com.sohu.mobile.tracing.plugin.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingUtilsTest {

	@Test
	public void theMarksOfAKeptUrlAreAppendedOrReplaced() {
		assertEquals("http://t/v?a=1&errorcode=1", TrackingUtils.replaceOrAppendParam("http://t/v?a=1", "errorcode", "1"));
		assertEquals("http://t/v?a=1&delaytrack=1&b=2",
				TrackingUtils.replaceOrAppendParam("http://t/v?a=1&delaytrack=0&b=2", "delaytrack", "1"));
		assertEquals("http://t/v?a=1&delaytrack=1",
				TrackingUtils.replaceOrAppendParam("http://t/v?a=1&delaytrack=0", "delaytrack", "1"));
		assertEquals("http://t/v?a=1", TrackingUtils.replaceOrAppendParam("http://t/v?a=1", "delaytrack", ""));
	}
}
