package com.sohu.newsclient.lite.newslite_depends;

import android.app.Application;

import com.sohu.tv.news.ads.sdk.SdkFactory;

/**
 * The app's start: each part's init entry point, one line each.
 */
public class NewsLiteApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SdkFactory.getInstance().prepare(this, "news");
	}
}
