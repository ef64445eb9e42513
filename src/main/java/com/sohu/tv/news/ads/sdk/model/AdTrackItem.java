/*
 * id and trackingUrl are set under their own names but read under others: getName returns id, and
 * getUrl returns trackingUrl.
 */
package com.sohu.tv.news.ads.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the SDK's own tracking items of an ad: its id names the tracker (admaster, miaozhen or
 * another) and its URL is sent on show.
 */
public class AdTrackItem {

	private String id;
	private String trackingUrl;

	public String getName() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return trackingUrl;
	}

	public void setTrackingUrl(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}

	/**
	 * The JSON object that PauseStore keeps and reads back: {"id":...,"trackingUrl":...}.
	 */
	@Override
	public String toString() {
		// For example, id "x" and url "u" give {"id":"x","trackingUrl":"u"}. A null field is left
		// out, because JSONObject.put with a null value removes that key.
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("trackingUrl", trackingUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
