/*
 * Six exposure calls, each taking the ad's data map. Load, click and video play also take a list
 * of third-party URLs.
 */
package com.sohu.tv.news.ads.sdk.iterface;

import java.util.ArrayList;
import java.util.Map;

/**
 * The exposure API that the host app gets from SdkFactory.getTracking.
 */
public interface ITracking {
	void exposeLoad(Map<String, String> data, ArrayList<String> thirdUrls);

	void exposeShow(Map<String, String> data);

	void exposeClick(Map<String, String> data, ArrayList<String> thirdUrls);

	void exposeVideoPlay(Map<String, String> data, ArrayList<String> thirdUrls);

	void exposeInterest(Map<String, String> data);

	void exposeNoAd(Map<String, String> data);
}
