/*
 * Requests a news image-text ad with a parameter map and reports back through IActionCallback; it
 * may throw SdkException instead.
 */
package com.sohu.tv.news.ads.sdk.iterface;

import android.content.Context;

import com.sohu.tv.news.ads.sdk.exception.SdkException;

import java.util.HashMap;

public interface IDisplayLoader {
	void requestNewsMraidImageText(Context context, String url, HashMap<String, String> params,
			IActionCallback callBack) throws SdkException;
}
