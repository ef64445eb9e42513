/*
 * Reads stubs/data/ads/adimg/ad1001.png, encodes it as Base64 and turns it into drawables through
 * DrawableFactory. It expects a BitmapDrawable with the file's 16 × 9 pixels, a NinePatchDrawable
 * from the same data, and null for null input.
 */
package com.sohu.tv.news.ads.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawableFactoryTest {

	@Test
	public void anEncodedImageBecomesADrawable() throws Exception {
		// The path is relative to the directory the tests run from.
		String encoded = Base64.getEncoder().encodeToString(
				Files.readAllBytes(Paths.get("stubs/data/ads/adimg/ad1001.png")));
		Drawable drawable = DrawableFactory.getInstance().createBitmapDrawable(encoded);
		assertEquals(16, ((BitmapDrawable) drawable).getBitmap().getWidth());
		assertEquals(9, ((BitmapDrawable) drawable).getBitmap().getHeight());
		assertTrue(DrawableFactory.getInstance().createNinePatchDrawable(encoded) instanceof NinePatchDrawable);
		assertNull(DrawableFactory.getInstance().createBitmapDrawable(null));
	}
}
