/*
 * Receives the ad server's reply for one slot and replaces that slot's stored ads with the
 * successful items. Each error item is reported as an empty slot. It then always lets
 * DisplayAdsLoader.queryLocalAd answer the caller from the store.
 */
package com.sohu.tv.news.ads.factory;

import com.sohu.tv.news.ads.sdk.fetch.AdResultCallback;
import com.sohu.tv.news.ads.sdk.iterface.IActionCallback;
import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.AdItem;

import java.util.ArrayList;
import java.util.HashMap;

class ImageTextResponseHandler implements AdResultCallback {

	final DisplayAdsLoader loader;
	final HashMap params;
	final String itemSpaceId;
	final IActionCallback callback;

	ImageTextResponseHandler(DisplayAdsLoader loader, String itemSpaceId,
			HashMap params, IActionCallback callback) {
		this.loader = loader;
		this.itemSpaceId = itemSpaceId;
		this.params = params;
		this.callback = callback;
	}

	@Override
	public void onResult(int code, Object obj) {
		if (obj != null) {
			Logger.log("DisplayAdsLoader deleteDataByItemspace====="+itemSpaceId);
			// All stored ads for the slot are dropped before saving, so a reply with no usable
			// items leaves the slot empty and the query reports failure.
			DisplayAdsLoader.adStore.deleteByItemSpaceId(itemSpaceId);

			@SuppressWarnings("unchecked")
			ArrayList<AdItem> list = (ArrayList<AdItem>) obj;
			if (list != null && list.size() > 0) {
				for (AdItem adItem : list) {
					Logger.log("error===="+adItem.getError()+"============itemspace==="+itemSpaceId);
					// Error "1" marks a slot with no ad; it is tracked and passed to the callback
					// with the request's channel values instead of being saved.
					if ("1".equals(adItem.getError())) {
						TrackingFactory.getInstance().exposeNoAd(loader.buildParams(params, adItem));
						if (callback != null)
							callback.noImageTextAds(adItem.getApid(), adItem.getImpressionId(),
									(String) params.get("newschn"),
									(String) params.get("appchn"));
					} else {
						Logger.log("DisplayAdsLoader saveImageText====="+itemSpaceId);
						DisplayAdsLoader.adStore.saveAd(adItem);
					}
				}
			}
		}

		// 处理顶优先级的数据
		loader.queryLocalAd(callback, params);
	}

}
