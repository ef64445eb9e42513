/*
 * Exercises AdImageStore, the SQLite store for cached image ads keyed by adid and item space.
 * saveAd writes or replaces a row, queryMaxPriority picks the live ad with the highest weight for
 * one space, and the delete calls remove by adid or by space. Replacing an ad also removes its
 * cached image file from the external "news" directory.
 */
package com.sohu.tv.news.ads.sdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.sohu.tv.news.ads.sdk.AdsTestSupport;
import com.sohu.tv.news.ads.sdk.model.AdItem;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdImageStoreTest {

	/**
	 * Online and offline are given in whole seconds here, so the current time is divided down from
	 * milliseconds to match.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000;

	private Context context;
	private AdImageStore store;

	@Before
	public void setUp() throws Exception {
		context = AdsTestSupport.sdkContext();
		store = new AdImageStore(context);
	}

	/**
	 * The picture JSON's file URL ends in "<adid>.png", which is the name the replace test expects
	 * the cached image to have.
	 */
	private static AdItem ad(String adid, String itemspace, int weight, long online, long offline) {
		AdItem item = new AdItem();
		item.setAdid(adid);
		item.setItemSpaceId(itemspace);
		item.setWeight(weight);
		item.setOnline(online);
		item.setOffline(offline);
		item.setSpecialType(0);
		item.setPicture("{\"file\":\"http://ads.example/adimg/" + adid + ".png\"}");
		item.setAdTxt("ad text " + adid);
		item.setShareTxt("share " + adid);
		return item;
	}

	@Test
	public void theLiveAdOfHighestWeightComesBackWithItsSources() {
		// Trace for s1: a2 weighs 9 but went offline 10 s ago, a3 weighs 8 but is not online for
		// another 100 s, and a5 belongs to s2. That leaves a1 (5) and a4 (3), so a1 must win.
		store.saveAd(ad("a1", "s1", 5, NOW - 100, NOW + 1000));
		store.saveAd(ad("a2", "s1", 9, NOW - 100, NOW - 10));
		store.saveAd(ad("a3", "s1", 8, NOW + 100, NOW + 1000));
		store.saveAd(ad("a4", "s1", 3, NOW - 100, NOW + 1000));
		store.saveAd(ad("a5", "s2", 7, NOW - 100, NOW + 1000));

		AdItem best = store.queryMaxPriority("s1");
		assertEquals("a1", best.getAdid());
		// The ad text and share text set on the item come back as its text and share-text sources.
		assertEquals("ad text a1", best.getTextSource());
		assertEquals("share a1", best.getShareTextSource());
		assertEquals(0, best.getDynamicType());
		// A space with no rows gives null, not an empty item.
		assertNull(store.queryMaxPriority("s3"));
	}

	@Test
	public void savingAnAdAgainReplacesItAndDeletesRemoveIt() throws Exception {
		// With storage mounted, getExternalFilesDir returns a real directory in which to plant the
		// image.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File image = new File(context.getExternalFilesDir("news"), "b1.png");
		assertTrue(image.createNewFile());

		store.saveAd(ad("b1", "s4", 5, NOW - 100, NOW + 1000));
		// Same adid, new weight: the second save replaces the row, so the query returns weight 2,
		// not the first row's 5.
		store.saveAd(ad("b1", "s4", 2, NOW - 100, NOW + 1000));
		assertEquals(2, store.queryMaxPriority("s4").getWeight());
		assertFalse("the replaced ad's cached image is deleted", image.exists());

		store.saveAd(ad("b2", "s5", 5, NOW - 100, NOW + 1000));
		store.deleteByAdid("b1");
		// After deleting b1 its space has no live ad left.
		assertNull(store.queryMaxPriority("s4"));
		// Deleting by space removes b2 without naming its adid.
		store.deleteByItemSpaceId("s5");
		assertNull(store.queryMaxPriority("s5"));
	}
}
