package com.sohu.newsclient.lite.newslite_depends;

import android.app.Application;

import com.sohu.android.plugin.crash.CrashReporter;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.sohu.android.plugin.utils.ScookieInfo;

/**
 * The app's start: each part's init entry point, one line each.
 */
public class NewsLiteApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		CrashReporter.setCid(ScookieInfo.getP1(this));
		CrashReporter.init(this, getPackageName());
		SHPluginMananger.sharedInstance(this);
	}
}
