/*
 * Starts one background thread per ad request, and the worker posts its result to a handler on the
 * main looper, so callbacks run on the main thread.
 */
package com.sohu.tv.news.ads.sdk.fetch;

import android.os.Handler;
import android.os.Looper;

import com.sohu.tv.news.ads.sdk.log.Logger;

/**
 * 广告加载类
 */
public class AdLoader {
	/**
	 * Each load replaces this, so a request still pending is answered through the newest callback.
	 */
	AdResultCallback callback;

	Handler handler = new ResultHandler(this, Looper.getMainLooper());

	public AdLoader() {
	}

	public void load(String url, String params, AdResultCallback callback,
			int type) {
		this.callback = callback;
		// Type 1 answers with message 4, type 2 with message 5 and type 3 with message 6. Any other
		// type starts nothing.
		switch (type) {
		case 1: {
			Thread task = new Thread(new VideoAdRequestTask(AdLoader.this, url,
					params));
			task.start();
			break;
		}
		case 2: {
			Thread task = new Thread(new AdRequestTask(AdLoader.this, url,
					params));
			task.start();
			break;
		}
		case 3:
			Logger.debug("开始异步请求图文广告信息。。。");
			Thread newsTask = new Thread(new NewsAdRequestTask(AdLoader.this,
					url, params));
			newsTask.start();
			break;
		}
	}
}
