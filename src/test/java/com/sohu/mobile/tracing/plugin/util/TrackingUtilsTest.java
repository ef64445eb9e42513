/*
 * Checks that query parameter marks are added to or replaced in a kept URL, and that only the
 * site's own domain counts as first party.
 */
package com.sohu.mobile.tracing.plugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackingUtilsTest {

	@Test
	public void theMarksOfAKeptUrlAreAppendedOrReplaced() {
		// An absent parameter is appended with an ampersand.
		assertEquals("http://t/v?a=1&errorcode=1", TrackingUtils.replaceOrAppendParam("http://t/v?a=1", "errorcode", "1"));
		// An existing value is replaced in place, and later parameters keep their position.
		assertEquals("http://t/v?a=1&delaytrack=1&b=2",
				TrackingUtils.replaceOrAppendParam("http://t/v?a=1&delaytrack=0&b=2", "delaytrack", "1"));
		assertEquals("http://t/v?a=1&delaytrack=1",
				TrackingUtils.replaceOrAppendParam("http://t/v?a=1&delaytrack=0", "delaytrack", "1"));
		// An empty value for an absent name leaves the URL unchanged.
		assertEquals("http://t/v?a=1", TrackingUtils.replaceOrAppendParam("http://t/v?a=1", "delaytrack", ""));
		// Only a whole parameter name matches, so delaytracks is left alone and delaytrack is
		// appended.
		assertEquals("http://t/v?a=1&delaytracks=0&delaytrack=1",
				TrackingUtils.replaceOrAppendParam("http://t/v?a=1&delaytracks=0", "delaytrack", "1"));
		// The old value is replaced up to the next ampersand, whatever characters it holds.
		assertEquals("http://t/v?a=1&errorcode=1&b=2",
				TrackingUtils.replaceOrAppendParam("http://t/v?a=1&errorcode=x+y&b=2", "errorcode", "1"));
		// The new value goes in literally; the dollar sign is not read as a group reference.
		assertEquals("http://t/v?a=1&errorcode=$1",
				TrackingUtils.replaceOrAppendParam("http://t/v?a=1&errorcode=0", "errorcode", "$1"));
	}

	@Test
	public void onlyLinksToTheSiteItselfAreFirstParty() {
		// Only the domain itself or one of its subdomains passes.
		assertTrue(TrackingUtils.isFirstPartyUrl("http://i.go.sohu.com/count/v?a=1"));
		assertTrue(TrackingUtils.isFirstPartyUrl("http://sohu.com/v"));
		// A host that merely ends with the domain text, a host with a dot replaced by another
		// character, and a domain that appears only in the query all fail.
		assertFalse(TrackingUtils.isFirstPartyUrl("http://notsohu.com/v"));
		assertFalse(TrackingUtils.isFirstPartyUrl("http://sohuxcom.example/v"));
		assertFalse(TrackingUtils.isFirstPartyUrl("http://tracking.example/v?from=http://i.go.sohu.com/"));
	}
}
