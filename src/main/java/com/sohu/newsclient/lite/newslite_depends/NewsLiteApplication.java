package com.sohu.newsclient.lite.newslite_depends;

import android.app.Application;

import com.sohu.android.plugin.internal.SHPluginMananger;

/**
 * The app's start: each part's init entry point, one line each.
 */
public class NewsLiteApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SHPluginMananger.sharedInstance(this);
	}
}
