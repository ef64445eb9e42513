package com.sohu.tv.news.ads.sdk.iterface;

import android.view.ViewGroup;

/**
 * The video ads loader that SdkFactory.createAdsLoader hands to the host app.
 */
public interface ILoader {
	/**
	 * Requests the front ads at url with the query params and plays them on the player; a "vid"
	 * param that was downloaded offline plays its stored ads.
	 */
	void requestAds(String url, String params, IVideoAdPlayer player);

	/**
	 * Requests the pause ad and shows it in container at size (width, height; null fills it).
	 */
	void requestPauseAd(ViewGroup container, int[] size, String url, String params,
			PopWindowCallback callback);
}
