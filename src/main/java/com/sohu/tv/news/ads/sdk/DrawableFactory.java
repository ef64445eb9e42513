/*
 * Turns encoded resource text into Android drawables. The string's bytes go through
 * ResourceDecoder.decode, the result is decoded as a bitmap, and that bitmap is wrapped as a plain
 * or nine-patch drawable. Any exception, including one from a null input, is printed and becomes a
 * null return.
 */
package com.sohu.tv.news.ads.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.sohu.tv.news.ads.resource.ResourceDecoder;

public class DrawableFactory {
	
	private static DrawableFactory instance = null;
	
	public static DrawableFactory getInstance(){
		if(instance == null){
			instance = new DrawableFactory();
		}
		return instance;
	}
	

	public Drawable createBitmapDrawable(String resourceContent) {
		BitmapDrawable inDrawable = null;
		try {
			// getBytes uses the platform default charset, so the encoded text must come through
			// that conversion unchanged.
			byte[] data = resourceContent.getBytes();
			byte[] decoded = ResourceDecoder.decode(data);

			Bitmap b = BitmapFactory
					.decodeByteArray(decoded, 0, decoded.length);
			inDrawable = new BitmapDrawable(b);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return inDrawable;
	}

	public Drawable createNinePatchDrawable(String resourceContent) {
		NinePatchDrawable inDrawable = null;
		try {
			byte[] data = resourceContent.getBytes();
			byte[] decoded = ResourceDecoder.decode(data);
			Bitmap b = BitmapFactory
					.decodeByteArray(decoded, 0, decoded.length);
			// The chunk is read from the decoded image itself, and the Rect passed on below is
			// empty, which gives zero padding.
			byte[] chunk = b.getNinePatchChunk();
			NinePatch.isNinePatchChunk(chunk);
			Rect r = new Rect();
			inDrawable = new NinePatchDrawable(b, chunk, r, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return inDrawable;
	}

}
