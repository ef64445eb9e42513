/*
 * Turns an ad request into parsed ads, looking first in offline storage for the request's vid and
 * falling back to an HTTP fetch. Both request and fetchAd keep that order, and a stored ad is used
 * only when its media file or image file still exists on disk. Otherwise fetch opens the stream
 * and parse walks the VAST XML once, filling two lists that the caller passes in; requestFrontAds
 * and requestPauseAd each keep only the list they need. Network and parse failures are logged and
 * not thrown, so callers just see an empty list or null.
 */
package com.sohu.tv.news.ads.sdk.parser;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.sohu.tv.news.ads.sdk.database.OfflineAdsStore;
import com.sohu.tv.news.ads.sdk.database.PauseStore;
import com.sohu.tv.news.ads.sdk.fetch.FileDownloader;
import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.AdCommon;
import com.sohu.tv.news.ads.sdk.model.AdTrackItem;
import com.sohu.tv.news.ads.sdk.model.AdsResponse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 视频广告请求：取回 VAST 应答并解析。Linear 广告成为 AdsResponse（前贴片），NonLinear 广告成为
 * AdCommon（暂停广告）；SDK 自己的监测项放在 Extension 的 SdkTracking 元素里（id 属性，URL 为内容）。
 * 离线下载过的视频（请求参数中的 vid）先从本地存储取广告。
 */
public class AdRequestManager {
	private static AdRequestManager instance = null;

	private AdRequestManager() {
	}

	/**
	 * Creates the singleton lazily; synchronized so that concurrent first calls share one
	 * instance.
	 */
	public static synchronized AdRequestManager getInstance() {
		if (instance == null) {
			instance = new AdRequestManager();
		}
		return instance;
	}

	/**
	 * 前贴片请求，AdLoadTask 调用。
	 * 
	 * @return ArrayList&lt;AdsResponse&gt;，无广告时为空列表
	 */
	public Object request(String url, String params) {
		// Without an application context or a vid, the offline stores are not checked and the
		// request goes straight to the network.
		Context context = SdkUtils.getAppContext();
		String vid = getVid(params);
		if (context != null && SdkUtils.isNotEmpty(vid)) {
			ArrayList<AdsResponse> local = new OfflineAdsStore(context).loadAds(vid);
			// get(0) runs only after size() > 0. Only the first ad's file is tested; if that file
			// is gone, the whole offline list is passed over for a network request.
			if (local.size() > 0 && new File(local.get(0).getMediaFile()).exists()) {
				Logger.info("前贴片使用离线广告 vid=" + vid);
				return local;
			}
		}
		return requestFrontAds(url, params);
	}

	/**
	 * 暂停广告请求，AdRequestTask 调用。
	 */
	public AdCommon fetchAd(String url, String params) {
		Context context = SdkUtils.getAppContext();
		String vid = getVid(params);
		if (context != null && SdkUtils.isNotEmpty(vid)) {
			AdCommon local = new PauseStore(context).loadPause(vid);
			// A stored pause ad counts only when its url names a file that still exists; otherwise
			// the ad is requested again.
			if (local != null && SdkUtils.isNotEmpty(local.getUrl())
					&& new File(local.getUrl()).exists()) {
				Logger.info("暂停广告使用离线广告 vid=" + vid);
				return local;
			}
		}
		return requestPauseAd(url, params);
	}

	public AdCommon requestPauseAd(String url, String params) {
		ArrayList<AdCommon> pauses = new ArrayList<AdCommon>();
		// The linear list is discarded. A pause request keeps the first nonlinear ad in document
		// order, or null when there is none.
		fetch(url, params, new ArrayList<AdsResponse>(), pauses);
		return pauses.size() > 0 ? pauses.get(0) : null;
	}

	public ArrayList<AdsResponse> requestFrontAds(String url, String params) {
		ArrayList<AdsResponse> fronts = new ArrayList<AdsResponse>();
		// Nonlinear ads are parsed here too, but they are dropped.
		fetch(url, params, fronts, new ArrayList<AdCommon>());
		return fronts;
	}

	private String getVid(String params) {
		if (!SdkUtils.isNotEmpty(params)) {
			return null;
		}
		// Prefixing "?" lets Uri read the bare params string as a query. For example,
		// "vid=123&site=1" gives "123", and params without a vid give null.
		return Uri.parse("?" + params).getQueryParameter("vid");
	}

	private void fetch(String url, String params, ArrayList<AdsResponse> linears,
			ArrayList<AdCommon> nonLinears) {
		InputStream in = FileDownloader.getInstance().openStream(url, params);
		// A null stream means the request failed; the lists stay as the caller passed them.
		if (in == null) {
			Logger.error("VAST request failed: " + url);
			return;
		}
		try {
			parse(in, linears, nonLinears);
		} catch (Exception e) {
			// Ads that ended before the exception are already in the lists, so a broken document
			// still yields its earlier complete ads.
			Logger.error("VAST parse failed: " + e);
		} finally {
			// The stream is closed on every path once it has been opened, even when parsing
			// throws.
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads each VAST Ad: one with a MediaFile goes to linears, one with a StaticResource to
	 * nonLinears, in document order.
	 */
	void parse(InputStream in, ArrayList<AdsResponse> linears, ArrayList<AdCommon> nonLinears)
			throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "utf-8");
		AdsResponse linear = null;
		AdCommon nonLinear = null;
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			// getName is null for text and other non-tag events, and the equals checks below treat
			// null as no match.
			String name = parser.getName();
			if (event == XmlPullParser.START_TAG) {
				// Each Ad starts a fresh pair of holders, and both are filled from the same
				// elements. Only at the Ad's end tag is it decided which list, if any, each holder
				// joins.
				if ("Ad".equals(name)) {
					linear = new AdsResponse();
					nonLinear = new AdCommon();
				} else if (linear != null) {
					if ("Impression".equals(name)) {
						// readText leaves the parser on the element's end tag, so the next() at
						// the bottom of the loop continues after it.
						String impression = readText(parser);
						if (SdkUtils.isNotEmpty(impression)) {
							linear.getImpressions().add(impression);
							// The same impression URL goes into both holders, so whichever kind of
							// ad this turns out to be reports it.
							nonLinear.getImpressions().add(impression);
						}
					} else if ("Duration".equals(name)) {
						linear.setDuration(parseDuration(readText(parser)));
					} else if ("Tracking".equals(name)) {
						// Only the first Tracking with event "complete" is kept; other events and
						// later "complete" entries are skipped without reading their text.
						if ("complete".equals(parser.getAttributeValue(null, "event"))
								&& linear.getComplete() == null) {
							linear.setComplete(readText(parser));
						}
					} else if ("ClickThrough".equals(name)) {
						linear.setClickThrough(readText(parser));
					} else if ("MediaFile".equals(name)) {
						// Only the first MediaFile of an Ad is kept; later ones are not read.
						if (linear.getMediaFile() == null) {
							linear.setMediaFile(readText(parser));
						}
					} else if ("StaticResource".equals(name)) {
						nonLinear.setStaticResource(readText(parser));
					} else if ("NonLinearClickThrough".equals(name)) {
						nonLinear.setNonLinearClickThrough(readText(parser));
					} else if ("SdkTracking".equals(name)) {
						AdTrackItem item = new AdTrackItem();
						item.setId(parser.getAttributeValue(null, "id"));
						item.setTrackingUrl(readText(parser));
						nonLinear.getSdkTracking().add(item);
					}
				}
			} else if (event == XmlPullParser.END_TAG && "Ad".equals(name) && linear != null) {
				// An Ad with both a MediaFile and a StaticResource goes into both lists; an Ad
				// with neither is dropped.
				if (SdkUtils.isNotEmpty(linear.getMediaFile())) {
					linears.add(linear);
				}
				if (SdkUtils.isNotEmpty(nonLinear.getStaticResource())) {
					nonLinears.add(nonLinear);
				}
				// Clearing both holders marks the parser as outside an Ad again.
				linear = null;
				nonLinear = null;
			}
			event = parser.next();
		}
	}

	private String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
		String text = parser.nextText();
		// Trims the whitespace that indented XML leaves around URLs.
		return text == null ? null : text.trim();
	}

	/**
	 * VAST durations are HH:MM:SS or HH:MM:SS.mmm; the result is whole seconds, 0 when unreadable.
	 */
	static int parseDuration(String duration) {
		int seconds = 0;
		if (!SdkUtils.isNotEmpty(duration)) {
			return 0;
		}
		try {
			// Each colon-separated part multiplies the running total by 60 before it is added. For
			// example, "00:01:30.500" gives 0, then 1, then 1*60+30.5 = 90.5, which becomes 90
			// seconds.
			String[] parts = duration.split(":");
			float total = 0;
			for (String part : parts) {
				total = total * 60 + Float.parseFloat(part);
			}
			// The cast truncates toward zero, which drops any milliseconds.
			seconds = (int) total;
		} catch (NumberFormatException e) {
			// A part that is not a number leaves the result at 0.
			Logger.error("bad VAST duration: " + duration);
		}
		return seconds;
	}
}
