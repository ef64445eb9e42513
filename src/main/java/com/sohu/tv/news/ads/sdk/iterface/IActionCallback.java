package com.sohu.tv.news.ads.sdk.iterface;

import java.util.HashMap;

/**
 * The host app's callback for an image-text ad request.
 */
public interface IActionCallback {

	/** The ad's materials (image, click, texts, title) and monitor lists for the item space. */
	void CallBack(String itemspace, HashMap<String, Object> materials);

	/** Whether an ad was delivered. */
	void CallBackStatus(boolean status);

	/** The ad server has no ad for the item space. */
	void noImageTextAds(String itemspace, String impressionId, String newschn, String appchn);
}
