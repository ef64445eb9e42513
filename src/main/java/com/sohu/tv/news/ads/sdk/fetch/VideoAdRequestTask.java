/*
 * Calls AdRequestManager on its own thread and posts whatever comes back, null included, as the
 * obj of message 4 on the loader's handler. On an exception the stack trace is printed and nothing
 * is posted.
 */
package com.sohu.tv.news.ads.sdk.fetch;

import android.os.Message;

import com.sohu.tv.news.ads.sdk.parser.AdRequestManager;

/**
 * 前贴片广告异步请求（AdLoader 类型 1），结果以消息 4 交给 ResultHandler。
 */
class VideoAdRequestTask implements Runnable {
	final AdLoader loader;
	final String url;
	final String params;

	VideoAdRequestTask(AdLoader loader, String url, String params) {
		this.loader = loader;
		this.url = url;
		this.params = params;
	}

	@Override
	public void run() {
		try {
			Object list = AdRequestManager.getInstance().request(url, params);
			Message message = loader.handler.obtainMessage(4, list);
			message.sendToTarget();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
