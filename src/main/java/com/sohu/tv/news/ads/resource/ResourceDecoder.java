/*
 * Base64.DEFAULT accepts line breaks and padding; malformed input throws IllegalArgumentException.
 */
package com.sohu.tv.news.ads.resource;

import android.util.Base64;

/**
 * Decodes the image bytes that the SDK carries in a String: standard Base64.
 */
public class ResourceDecoder {

	public static byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
