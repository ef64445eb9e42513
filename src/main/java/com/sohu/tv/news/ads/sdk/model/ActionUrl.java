/*
 * A plain holder with public fields. AdsManager.handleClick opens url when it is non-empty.
 */
package com.sohu.tv.news.ads.sdk.model;

/**
 * An ad click URL's "action" and target "url", as SdkUtils.parseActionUrl reads them.
 */
public class ActionUrl {
	public int action;
	public String url;
}
