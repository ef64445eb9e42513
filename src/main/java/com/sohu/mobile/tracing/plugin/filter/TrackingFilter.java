/*
 * Lazy singleton whose one check combines URL scheme and connectivity. It reads the context from
 * TrackingManager, so TrackingManager.init must have run first.
 */
package com.sohu.mobile.tracing.plugin.filter;

import android.webkit.URLUtil;

import com.sohu.mobile.tracing.plugin.TrackingManager;
import com.sohu.mobile.tracing.plugin.entity.TrackingEntity;
import com.sohu.mobile.tracing.plugin.util.TrackingUtils;

/**
 * Decides whether a tracking record can be sent now: it needs an http(s) URL and a connected
 * network. A record that cannot is kept in the tracking store for the next retry.
 */
public class TrackingFilter {

	private static TrackingFilter instance = null;

	public static synchronized TrackingFilter getInstance() {
		if (instance == null) {
			instance = new TrackingFilter();
		}
		return instance;
	}

	private TrackingFilter() {
	}

	public boolean shouldTrack(TrackingEntity entity) {
		String url = entity.getUrl();
		// Example: an https URL while online passes. An ftp or null URL fails, and the network is
		// then not checked at all.
		return (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))
				&& TrackingUtils.isNetworkConnected(TrackingManager.getInstance().getContext());
	}
}
