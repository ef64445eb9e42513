/*
 * Holds one linear ad, read from a VAST answer or from offline storage: the media file to play,
 * the completion and impression URLs to report, the click target and the length in whole seconds.
 */
package com.sohu.tv.news.ads.sdk.model;

import java.util.ArrayList;

/**
 * 一条前贴片广告（VAST InLine/Linear）。
 */
public class AdsResponse {
	private String mediaFile;
	private String complete;
	private String clickThrough;
	/** 时长，单位秒 */
	private int duration;
	/**
	 * Created empty, and getImpressions hands out this same list, so the parser adds URLs straight
	 * into it; the list is never null.
	 */
	private ArrayList<String> impressions = new ArrayList<String>();

	public String getMediaFile() {
		return mediaFile;
	}

	public void setMediaFile(String mediaFile) {
		this.mediaFile = mediaFile;
	}

	public String getComplete() {
		return complete;
	}

	public void setComplete(String complete) {
		this.complete = complete;
	}

	public String getClickThrough() {
		return clickThrough;
	}

	public void setClickThrough(String clickThrough) {
		this.clickThrough = clickThrough;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public ArrayList<String> getImpressions() {
		return impressions;
	}
}
