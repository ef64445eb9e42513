/*
 * Builds ad tracking URLs for load, show, click, video play, interest and no-ad events, and hands
 * each one to the shared TrackingManager, which stores it through saveTracking2Db. Every public
 * method follows the same path: buildUrl turns an endpoint and the caller's parameters into a full
 * URL. For events that take a third-party list, trackUrls first routes each URL by its prefix.
 * Every event is saved with the DISPLAY body; only the tag and the action differ. The single
 * instance is created lazily on first request.
 */
package com.sohu.tv.news.ads.factory;

import com.sohu.mobile.tracing.plugin.TrackingManager;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAction;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAdBoby;
import com.sohu.mobile.tracing.plugin.expose.Plugin_VastTag;
import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.iterface.ITracking;
import com.sohu.tv.news.ads.sdk.parser.SdkUtils;

import java.util.ArrayList;
import java.util.Map;

public class TrackingFactory implements ITracking {

	private final String logTag = "TrackingFactory";

	private static TrackingFactory instance = null;

	/**
	 * Markers at the start of a third-party URL that make trackUrls save it with the ADMASTER or
	 * MIAOZHEN tag instead of DISPLAY.
	 */
	private final String admasterPrefix = "ADMASTER_SDK_IMP";
	private final String miaozhenPrefix = "MIAOZHEN_SDK_IMP";

    /**
     * Each endpoint ends in "?" so buildUrl can append the query string from SdkUtils.buildParams
     * directly; loadUrl serves both exposeLoad and exposeNoAd.
     */
    private String clickUrl = "http://tracking.example/count/c?";

    private String showUrl = "http://tracking.example/count/av?";

    private String loadUrl = "http://tracking.example/count/v?";

    private String interestUrl = "http://tracking.example/count/noi?";
    
    private String videoPlayUrl = "http://tracking.example/count/vp?";
	/**
	 * The private constructor leaves this as the only way to get an instance, and it is built on
	 * the first call.
	 */
	public static TrackingFactory getInstance() {
		if (instance == null) {
			instance = new TrackingFactory();
		}
		return instance;
	}

	private TrackingFactory() {
	};

	/**
	 * Order matters here: formatUrl runs on the base plus the caller's parameters before supplyid,
	 * appv and timetag are appended, so those fixed fields never pass through it. timetag is in
	 * whole seconds; for example, currentTimeMillis 1700000000987 gives 1700000000.
	 */
	private String buildUrl(String baseUrl, Map<String, String> data) {
		String urlParams = SdkUtils.buildParams(data);
		String url = baseUrl + urlParams;
		url = SdkUtils.formatUrl(url);
		url += "&supplyid=0";
		String appv = SdkUtils.getAppVersion();
		url += "&appv=" + appv;
        long ts = System.currentTimeMillis() / 1000;
        url += "&timetag=" + ts;
        return url;
    }

    /**
     * A null list is ignored, empty entries are skipped, and each remaining URL is saved under the
     * given action. For a prefixed URL, both prefixes are 16 characters long, so the real URL
     * starts at index 17 and is trimmed. A URL that is only the prefix makes substring throw, and
     * nothing here catches that. URLs without a prefix are saved unchanged with the DISPLAY tag.
     */
    private void trackUrls(ArrayList<String> urls, Plugin_ExposeAction type) {
        if (urls == null) {
            return;
        }
        for (String trackingUrl : urls) {
            if (SdkUtils.isNotEmpty(trackingUrl)) {
                // Third-party URLs carry an SDK prefix plus one separator character before the real URL
                if (trackingUrl.startsWith(admasterPrefix)) {
                    String trueUrl = trackingUrl.substring(admasterPrefix.length() + 1,
                            trackingUrl.length());
                    Logger.log(logTag, "tracking admaster " + type.name() + ",url=" + trueUrl);
                    TrackingManager.getInstance().saveTracking2Db(
                            Plugin_ExposeAdBoby.DISPLAY, trueUrl.trim(),
                            Plugin_VastTag.ADMASTER, type
                    );
                } else if (trackingUrl.startsWith(miaozhenPrefix)) {
                    String trueUrl = trackingUrl.substring(miaozhenPrefix.length() + 1,
                            trackingUrl.length());
                    Logger.log(logTag, "tracking miaozhen " + type.name() + ",url=" + trueUrl);
                    TrackingManager.getInstance().saveTracking2Db(
                            Plugin_ExposeAdBoby.DISPLAY, trueUrl.trim(), Plugin_VastTag.MIAOZHEN,
                            type
                    );
                } else {
                    Logger.log(logTag, "tracking normal " + type.name() + ",url=" + trackingUrl);
                    TrackingManager.getInstance().saveTracking2Db(
                            Plugin_ExposeAdBoby.DISPLAY, trackingUrl, Plugin_VastTag.DISPLAY, type
                    );
                }
            }
		}
    }

    /**
     * The third-party URLs are saved before this method's own endpoint URL, and both use the click
     * action.
     */
    @Override
    public void exposeVideoPlay(Map<String, String> data, ArrayList<String> thirdUrls){
								trackUrls(thirdUrls, Plugin_ExposeAction.EXPOSE_CLICK);

        String url = buildUrl(videoPlayUrl, data);

        Logger.log(logTag, "exposeVideoPlay,url=" + url);

        TrackingManager.getInstance().saveTracking2Db(
                Plugin_ExposeAdBoby.DISPLAY, url, Plugin_VastTag.DISPLAY, Plugin_ExposeAction
                        .EXPOSE_CLICK
        );
    }
							
    /**
     * The third-party URLs are recorded under the click action, while the built endpoint URL is
     * saved with the show action.
     */
    @Override
	public void exposeClick(Map<String, String> data, ArrayList<String> thirdUrls) {
        trackUrls(thirdUrls, Plugin_ExposeAction.EXPOSE_CLICK);

        String url = buildUrl(clickUrl, data);

        Logger.log(logTag, "exposeClick,url=" + url);

        TrackingManager.getInstance().saveTracking2Db(
                Plugin_ExposeAdBoby.DISPLAY, url, Plugin_VastTag.DISPLAY, Plugin_ExposeAction
                        .EXPOSE_SHOW
        );
    }

    /**
     * This method takes no third-party list, so only the interest endpoint URL is saved.
     */
    @Override
	public void exposeInterest(Map<String, String> data) {
        String url = buildUrl(interestUrl, data);

        Logger.log(logTag, "exposeInterest,url=" + url);

        TrackingManager.getInstance().saveTracking2Db(
                Plugin_ExposeAdBoby.DISPLAY, url, Plugin_VastTag.DISPLAY, Plugin_ExposeAction
                        .EXPOSE_SHOW
        );
    }

    /**
     * Third-party load URLs are recorded as show actions before the load endpoint URL itself.
     */
    @Override
	public void exposeLoad(Map<String, String> data, ArrayList<String> thirdUrls){
        trackUrls(thirdUrls, Plugin_ExposeAction.EXPOSE_SHOW);

        String url = buildUrl(loadUrl, data);

        Logger.log(logTag, "exposeLoad,url=" + url);

        TrackingManager.getInstance().saveTracking2Db(
                Plugin_ExposeAdBoby.DISPLAY, url, Plugin_VastTag.DISPLAY, Plugin_ExposeAction
                        .EXPOSE_SHOW
        );
    }

    @Override
	public void exposeNoAd(Map<String, String> data) {
        // This reuses the load endpoint and appends status=0 after timetag, which is the only
        // difference from the URL that exposeLoad builds.
        String url = buildUrl(loadUrl, data) + "&status=0";

        Logger.log(logTag, "exposeNoAd,url=" + url);

        TrackingManager.getInstance().saveTracking2Db(
                Plugin_ExposeAdBoby.DISPLAY, url, Plugin_VastTag.DISPLAY, Plugin_ExposeAction
                        .EXPOSE_SHOW
        );
    }

    @Override
	public void exposeShow(Map<String, String> data) {
        String url = buildUrl(showUrl, data);

        Logger.log(logTag, "exposeShow,url=" + url);

        TrackingManager.getInstance().saveTracking2Db(
                Plugin_ExposeAdBoby.DISPLAY, url, Plugin_VastTag.DISPLAY, Plugin_ExposeAction
                        .EXPOSE_SHOW
        );
    }

}
