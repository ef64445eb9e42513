/*
 * A single method, and the int type tells the receiver how to cast result.
 */
package com.sohu.tv.news.ads.sdk.fetch;

/**
 * Receives an AdLoader's result on the main thread: type 2 with an AdCommon, type 3 with a list of
 * AdItem, or null when there is no ad.
 */
public interface AdResultCallback {
	void onResult(int type, Object result);
}
