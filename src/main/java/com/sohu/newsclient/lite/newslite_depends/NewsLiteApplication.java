package com.sohu.newsclient.lite.newslite_depends;

import android.app.Application;

import com.valsaro.ui_plugin.api.UiPluginInit;

/**
 * The app's start: each part's init entry point, one line each.
 */
public class NewsLiteApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		UiPluginInit.init(this);
	}
}
