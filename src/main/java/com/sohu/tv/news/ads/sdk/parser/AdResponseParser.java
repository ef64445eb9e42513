/*
 * Downloads ad data and turns its JSON into AdItem lists and AdImageInfo objects. fetchAds opens a
 * stream through FileDownloader, readStream collects it into one string, and parseAds reads that
 * string as an array of ad objects, handing each to parseAdItem; when the text is not an array, it
 * falls back to a single error object. parseSourceTag works on its own, copying a resource
 * object's fields and tracking URL arrays. Callers share one lazily created instance.
 */
package com.sohu.tv.news.ads.sdk.parser;

import com.sohu.tv.news.ads.sdk.fetch.FileDownloader;
import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.AdImageInfo;
import com.sohu.tv.news.ads.sdk.model.AdItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdResponseParser {

	private static AdResponseParser instance = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards; the private
	 * constructor leaves this as the only way to obtain one.
	 */
	public static AdResponseParser getInstance() {
		if (instance == null) {
			instance = new AdResponseParser();
		}
		return instance;
	}

	private AdResponseParser() {

	}

	/**
	 * Reads the whole stream and then closes it, also when a read fails, decoding the bytes with
	 * the platform default charset. Returns null for a null stream.
	 */
	private String readStream(InputStream inStream) throws IOException {
		if (inStream != null) {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			try {
				// read returns -1 at end of stream; each pass appends only the len bytes actually
				// filled, so a short final chunk adds no stale buffer bytes.
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
			} finally {
				inStream.close();
			}
			return outStream.toString();
		}

		Logger.log("ReadInputSream::inStream==null");
		return null;
	}

	private ArrayList<AdItem> parseAds(String response) {
		ArrayList<AdItem> adList = new ArrayList<AdItem>();
		try {
			// A response that is not a JSON array throws here and is retried below as a single
			// object. An array with a non-object element throws mid-loop: the retry then fails
			// too, and the items already added are still returned. For example, [{...}, 5] gives a
			// list holding only the first ad.
			JSONArray jsonArray = new JSONArray(response);
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					AdItem adItem = parseAdItem(json.toString());
					// parseAdItem returns null for an object it cannot read, so such entries are
					// skipped rather than stored as nulls.
					if (adItem != null)
						adList.add(adItem);
				}
			}
		} catch (Exception e) {
			try {
				// Only an object carrying "error" yields an item; any other object leaves the list
				// empty. impressionid and itemspaceid default to "" here, but a missing error,
				// clickmonitor or viewmonitor makes getString throw, and then nothing is added.
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("error")) {
					AdItem adInfo = new AdItem();
					String impressionId = jsonObject.optString("impressionid", "");
					adInfo.setImpressionId(impressionId);
					String itemSpaceId = jsonObject.optString("itemspaceid", "");
					adInfo.setItemSpaceId(itemSpaceId);
					String error = jsonObject.getString("error");
					adInfo.setError(error);
					String clickmonitor = jsonObject.getString("clickmonitor");
					adInfo.setClickMonitor(clickmonitor);
					String viewmonitor = jsonObject.getString("viewmonitor");
					adInfo.setViewMonitor(viewmonitor);
					Logger.log("has(error) message::" + adInfo.toString());
					adList.add(adInfo);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				Logger.log("parserPrivateJson:" + e2.toString());
			}
		}
		return adList;
	}

	/**
	 * Parses a single ad object. When "special" is present, its "dict" names the
	 * keys under which picture, texts, title, link and video are stored.
	 * Returns null if the JSON cannot be parsed.
	 */
	public AdItem parseAdItem(String response) {
		AdItem result = null;
		AdItem data = new AdItem();
		try {
			JSONObject jsonObject = new JSONObject(response);
			Logger.log("parserPrivateJsonObj..." + response);
			String specialString = null;
			String share_txt = null;
			String ad_txt = null;
			String title = null;
			String android_link = null;
			String video = null;
			// Values inside "special"."dict" are not content but names of top-level keys. For
			// example, dict {"picture":"p1"} with top-level "p1":"a.jpg" sets the picture to
			// "a.jpg".
			if (jsonObject.has("special")) {
				// Items with "special" get type 0; all other items get type 1.
				data.setSpecialType(0);
				specialString = jsonObject.getString("special");
				JSONObject specialJsonObject = new JSONObject(specialString);
				specialString = specialJsonObject.getString("dict");
				specialJsonObject = new JSONObject(specialString);
				// Cleared so that the dict text itself is never used as a picture key when the
				// dict names no picture.
				specialString = null;
				if (specialJsonObject.has("picture")) {
					specialString = specialJsonObject.getString("picture");
				}
				// When both keys are present, loading_pic replaces picture. In the same way, txt
				// below replaces ad_txt.
				if (specialJsonObject.has("loading_pic")) {
					specialString = specialJsonObject.getString("loading_pic");
				}
				if (specialJsonObject.has("ad_txt")) {
					ad_txt = specialJsonObject.getString("ad_txt");
				}
				if (specialJsonObject.has("txt")) {
					ad_txt = specialJsonObject.getString("txt");
				}
				if (specialJsonObject.has("share_txt")) {
					share_txt = specialJsonObject.getString("share_txt");
				}
				if (specialJsonObject.has("title")) {
					title = specialJsonObject.getString("title");
				}
				if (specialJsonObject.has("android_link")) {
					android_link = specialJsonObject.getString("android_link");
				}
				if (specialJsonObject.has("video")) {
					video = specialJsonObject.getString("video");
				}
			} else {
				data.setSpecialType(1);
			}
			// A key that the dict names but the top level lacks simply leaves that field unset.
			if (SdkUtils.isNotEmpty(specialString)) {
				if (jsonObject.has(specialString))
					data.setPicture(jsonObject.getString(specialString));
			}
			if (SdkUtils.isNotEmpty(share_txt)) {
				if (jsonObject.has(share_txt))
					data.setShareTxt(jsonObject.getString(share_txt));
			}
			if (SdkUtils.isNotEmpty(ad_txt)) {
				if (jsonObject.has(ad_txt))
					data.setAdTxt(jsonObject.getString(ad_txt));
			}
			if (SdkUtils.isNotEmpty(title)) {
				if (jsonObject.has(title))
					data.setTitle(jsonObject.getString(title));
			}
			if (SdkUtils.isNotEmpty(android_link)) {
				if (jsonObject.has(android_link))
					data.setAndroidLink(jsonObject.getString(android_link));
			}
			if (SdkUtils.isNotEmpty(video)) {
				if (jsonObject.has(video))
					data.setVideo(jsonObject.getString(video));
			}

			if (jsonObject.has("adid"))
				data.setAdId(jsonObject.getString("adid"));
			if (jsonObject.has("form"))
				data.setForm(jsonObject.getString("form"));
			if (jsonObject.has("impressionid"))
				data.setImpressionId(jsonObject.getString("impressionid"));
			if (jsonObject.has("clickmonitor"))
				data.setClickMonitor(jsonObject.getString("clickmonitor"));
			if (jsonObject.has("viewmonitor"))
				data.setViewMonitor(jsonObject.getString("viewmonitor"));
			if (jsonObject.has("itemspaceid"))
				data.setItemSpaceId(jsonObject.getString("itemspaceid"));
			if (jsonObject.has("monitorkey"))
				data.setMonitorKey(jsonObject.getString("monitorkey"));
			if (jsonObject.has("position"))
				data.setPosition(jsonObject.getString("position"));
			if (jsonObject.has("offline")) {
				// A value that Long.parseLong rejects is stored as 0 instead of failing the whole
				// item.
				long offline = 0;
				try {
					offline = Long.parseLong(jsonObject.getString("offline"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				data.setOffline(offline);
			}
			// onform, weight and tag are read with getInt/getLong. A value those cannot convert
			// throws to the outer catch, so the whole item becomes null.
			if (jsonObject.has("onform"))
				data.setOnForm(jsonObject.getInt("onform"));
			if (jsonObject.has("online")) {
				long online = 0;
				try {
					online = Long.parseLong(jsonObject.getString("online"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				data.setOnline(online);
			}
			if (jsonObject.has("resource"))
				data.setResource(jsonObject.getString("resource"));
			if (jsonObject.has("weight"))
				data.setWeight(jsonObject.getInt("weight"));
			if (jsonObject.has("tag"))
				data.setTag(jsonObject.getLong("tag"));
			if (jsonObject.has("error"))
				data.setError(jsonObject.getString("error"));
			// result is assigned only after every step has succeeded, so any exception above
			// returns null rather than a partly filled item.
			result = data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public ArrayList<AdItem> fetchAds(String url, String data) {
		// Stays null when the read fails or the response is empty. Otherwise parseAds returns a
		// list, which may be empty.
		ArrayList<AdItem> list = null;
		try {
			InputStream inputStream = FileDownloader.getInstance().openStream(url, data);
			String json = readStream(inputStream);
			if (SdkUtils.isNotEmpty(json)) {
				Logger.log("Net jsonData==" + json);
				list = parseAds(json);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// list is always null at this point, because parseAds runs only after the stream has
			// been read without an IOException.
			Logger.log("解析广告的Json数据后的格式list:" + list);
		}
		return list;
	}

	public AdImageInfo parseSourceTag(String response) {
		AdImageInfo adImageInfo = null;
		// Null or empty input, or any parse failure below, returns null.
		if (SdkUtils.isNotEmpty(response)) {
			try {
				Logger.log("parserSourceTag..." + response);
				JSONObject jsonObject = new JSONObject(response);
				AdImageInfo sourceInfo = new AdImageInfo();
				if (jsonObject.has("adcode"))
					sourceInfo.setAdCode(jsonObject.getString("adcode"));
				if (jsonObject.has("admaster_imp")) {
					// Each array element is appended in order to the list the getter returns, so
					// entries add to whatever that list already holds.
					JSONArray jsonArray = jsonObject.getJSONArray("admaster_imp");
					for (int i = 0; i < jsonArray.length(); i++) {
						String url = jsonArray.getString(i);
						sourceInfo.getAdmasterImp().add(url);
					}
				}
				if (jsonObject.has("click"))
					sourceInfo.setClick(jsonObject.getString("click"));
				if (jsonObject.has("file"))
					sourceInfo.setFile(jsonObject.getString("file"));
				if (jsonObject.has("height"))
					sourceInfo.setHeight(jsonObject.getInt("height"));
				if (jsonObject.has("imp")) {
					JSONArray jsonArray = jsonObject.getJSONArray("imp");
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						String imp = jsonArray.getString(i);
						sourceInfo.getImp().add(imp);
					}
				}
				if (jsonObject.has("click_imp")) {
					JSONArray jsonArray = jsonObject.getJSONArray("click_imp");
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						String click_imp = jsonArray.getString(i);
						sourceInfo.getClickImp().add(click_imp);
					}
				}
				if (jsonObject.has("tracking_imp")) {
					JSONArray jsonArray = jsonObject.getJSONArray("tracking_imp");
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						String tracking_imp = jsonArray.getString(i);
						sourceInfo.getTrackingImp().add(tracking_imp);
					}
				}
				if (jsonObject.has("md5"))
					sourceInfo.setMd5(jsonObject.getString("md5"));
				if (jsonObject.has("miaozhen_imp")) {
					JSONArray jsonArray = jsonObject.getJSONArray("miaozhen_imp");
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						String miaozhen_imp = jsonArray.getString(i);
						sourceInfo.getMiaozhenImp().add(miaozhen_imp);
					}
				}
				if (jsonObject.has("text"))
					sourceInfo.setText(jsonObject.getString("text"));
				if (jsonObject.has("type"))
					sourceInfo.setType(jsonObject.getString("type"));
				// Assigned only once every field has been read, so a failure partway through still
				// returns null.
				adImageInfo = sourceInfo;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return adImageInfo;
	}

}
