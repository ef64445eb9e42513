/*
 * Worker that fetches a list of text-and-image ads on its own thread and posts it as message 6 to
 * the loader's main-thread handler.
 */
package com.sohu.tv.news.ads.sdk.fetch;

import android.os.Message;

import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.AdItem;
import com.sohu.tv.news.ads.sdk.parser.AdResponseParser;

import java.util.ArrayList;

/**
 * 图文广告异步请求
 */
class NewsAdRequestTask implements Runnable {
	final AdLoader loader;
	final String url;
	final String params;

	NewsAdRequestTask(AdLoader loader, String url, String params) {
		this.loader = loader;
		this.url = url;
		this.params = params;
	}

	@Override
	public void run() {
		try {
			ArrayList<AdItem> list = AdResponseParser.getInstance().fetchAds(
					url, params);
			Logger.log("异步请求图文广告信息完成....");
			Message message = loader.handler.obtainMessage(6, list);
			message.sendToTarget();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Failure still posts message 6, with null, so the callback runs and receives a null
			// result for type 3.
			final Message message = loader.handler.obtainMessage(6, null);
			message.sendToTarget();
		}
	}
}
