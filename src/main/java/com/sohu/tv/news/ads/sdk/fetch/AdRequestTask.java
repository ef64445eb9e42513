/*
 * Worker that fetches one ad object on its own thread and posts it as message 5 to the loader's
 * main-thread handler.
 */
package com.sohu.tv.news.ads.sdk.fetch;

import android.os.Message;

import com.sohu.tv.news.ads.sdk.model.AdCommon;
import com.sohu.tv.news.ads.sdk.parser.AdRequestManager;

/**
 * 广告异步请求
 */
class AdRequestTask implements Runnable {
	final AdLoader loader;
	final String url;
	final String params;

	AdRequestTask(AdLoader loader, String url, String params) {
		this.loader = loader;
		this.url = url;
		this.params = params;
	}

	@Override
	public void run() {
		try {
			AdCommon item = AdRequestManager.getInstance().fetchAd(url, params);
			Message message = loader.handler.obtainMessage(5, item);
			message.sendToTarget();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
