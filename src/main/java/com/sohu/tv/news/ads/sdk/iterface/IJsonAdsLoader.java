/*
 * Four entry points for JSON-fed ads, each taking the host's parameter map; only adLoad returns a
 * result map.
 */
package com.sohu.tv.news.ads.sdk.iterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Ads whose JSON the host app hands in as params["jsondata"].
 */
public interface IJsonAdsLoader {
	Map<String, String> adLoad(HashMap<String, String> params);

	void adShow(HashMap<String, String> params);

	void adClick(HashMap<String, String> params);

	void videoPlay(HashMap<String, String> params);
}
