/*
 * A mutable holder filled through setters. One staticResource backs four getters and one
 * sdkTracking list backs two, so a change made through any of them shows through all of them.
 */
package com.sohu.tv.news.ads.sdk.model;

import java.util.ArrayList;

/**
 * A pause (non-linear) ad: its static resource, which callers read as its url, resource URL and
 * image URL, its click-through, impressions and the SDK's own tracking items.
 */
public class AdCommon {

	private String staticResource;
	private String nonLinearClickThrough;
	/**
	 * Both lists start empty, and their getters return the field itself, so callers add to them
	 * directly and never see null.
	 */
	private ArrayList<String> impressions = new ArrayList<String>();
	private ArrayList<AdTrackItem> sdkTracking = new ArrayList<AdTrackItem>();

	public String getStaticResource() {
		return staticResource;
	}

	public void setStaticResource(String staticResource) {
		this.staticResource = staticResource;
	}

	public String getUrl() {
		return staticResource;
	}

	public String getResourceUrl() {
		return staticResource;
	}

	public String getImageUrl() {
		return staticResource;
	}

	public String getNonLinearClickThrough() {
		return nonLinearClickThrough;
	}

	public void setNonLinearClickThrough(String nonLinearClickThrough) {
		this.nonLinearClickThrough = nonLinearClickThrough;
	}

	public ArrayList<String> getImpressions() {
		return impressions;
	}

	public ArrayList<AdTrackItem> getSdkTracking() {
		return sdkTracking;
	}

	public ArrayList<AdTrackItem> getTrackings() {
		return sdkTracking;
	}
}
