/*
 * Tracks load, show, click and video-play events for an ad whose server JSON the caller passes
 * under the jsondata key. Each public method maps to one Plugin_ExposeAction and runs
 * trackExposeAction. That method parses the JSON into an AdItem, builds tracking parameters with
 * buildExposeParams, collects material fields and monitor lists from the ad's source tags, and
 * sends the matching TrackingFactory call. Only adLoad returns the material map; the other entry
 * points discard it. Nothing is stored or fetched here, so each call works from its own map alone.
 */
package com.sohu.tv.news.ads.factory;

import android.text.TextUtils;

import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAction;
import com.sohu.tv.news.ads.sdk.iterface.IJsonAdsLoader;
import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.AdImageInfo;
import com.sohu.tv.news.ads.sdk.model.AdItem;
import com.sohu.tv.news.ads.sdk.parser.AdResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JsonAdsLoader implements IJsonAdsLoader
{

    /**
     * Created lazily by getInstance with no locking; the class keeps no other state, so every call
     * is independent.
     */
    private static JsonAdsLoader instance = null;

    private JsonAdsLoader()
    {

    }

    public static IJsonAdsLoader getInstance()
    {
        if (instance == null)
        {
            instance = new JsonAdsLoader();
        }
        return instance;
    }

    private Map<String, String> trackExposeAction(HashMap<String, String> adParams, Plugin_ExposeAction action)
    {
        // Stays null, and is returned as null, in each of these cases: the map is null or empty,
        // jsondata is empty, the JSON yields no AdItem, the ad reports error "1", or any step
        // throws.
        Map<String, String> adMap = null;
        try
        {
            if (adParams != null && adParams.size() > 0)
            {
                Logger.log("JsonAdsLoader  "+action.name()+"  map=" + adParams.toString());
                String jsonData = adParams.get("jsondata");
                // Left null when no source tag parses, and the tracking calls below then get null
                // monitor lists.
                ArrayList<String> viewMonitors = null, clickMonitors = null, vpMonitors = null;
                if (!TextUtils.isEmpty(jsonData))
                {
                    AdItem adItem = AdResponseParser.getInstance().parseAdItem(jsonData);
                    if (adItem != null)
                    {
                        Map<String, String> params = buildExposeParams(adParams, adItem);
                        String error = adItem.getError();
                        // Error "1" means the server had no ad for this request. Nothing is sent
                        // for click, show or video play, and no materials are returned.
                        if ("1".equals(error))
                        {
                            Logger.log("JsonAdsLoader  "+action.name()+"  error=1");
                            //防止重复明细
                            if (action == Plugin_ExposeAction.EXPOSE_LOAD)
                            {
                                // Only the load event records the no-ad case, so later show or
                                // click calls for the same JSON do not record it again.
                                TrackingFactory.getInstance().exposeNoAd(params);
                            }

                        }
                        else
                        {
                            Map<String, String> materials = new HashMap<String, String>();

                            // Dynamic type 0 spreads the ad over up to six source tags: image,
                            // share text, body text, title, download and video. Other types keep
                            // everything in one source tag, which must parse or the exception path
                            // returns null.
                            if (adItem.getDynamicType() == 0)
                            {
                                AdImageInfo imageInfo = AdResponseParser.getInstance().parseSourceTag(
                                        adItem.getImageSource());
                                AdImageInfo txtImageInfo = AdResponseParser.getInstance().parseSourceTag(
                                        adItem.getShareTextSource());
                                AdImageInfo txtInfo = AdResponseParser.getInstance().parseSourceTag(
                                        adItem.getTextSource());
                                AdImageInfo txtTitleImageInfo = AdResponseParser.getInstance().parseSourceTag(
                                        adItem.getTitleSource());
                                AdImageInfo downloadInfo = AdResponseParser.getInstance().parseSourceTag(
                                        adItem.getDownloadSource());
                                AdImageInfo videoInfo = AdResponseParser.getInstance().parseSourceTag(
                                        adItem.getVideoSource());
                                // 监测地址取最后一个解析成功的素材
                                AdImageInfo monitorInfo = null;
                                // Each parsed tag overwrites monitorInfo in this order. With only
                                // the image and title tags parsed, the monitor lists come from the
                                // title tag and the image tag's lists are ignored.
                                if (imageInfo != null)
                                {
                                    materials.put("ad_click", imageInfo.getClick());
                                    materials.put("ad_image", imageInfo.getSrc());
                                    monitorInfo = imageInfo;
                                }
                                if (txtImageInfo != null)
                                {
                                    materials.put("share_txt", txtImageInfo.getText());
                                    monitorInfo = txtImageInfo;
                                }
                                if (txtInfo != null)
                                {
                                    materials.put("ad_txt", txtInfo.getText());
                                    monitorInfo = txtInfo;
                                }
                                if (txtTitleImageInfo != null)
                                {
                                    materials.put("ad_title", txtTitleImageInfo.getText());
                                    monitorInfo = txtTitleImageInfo;
                                }

                                if (downloadInfo != null)
                                {
                                    // The download address is taken from the tag's text, not its
                                    // src, while the video address below uses src.
                                    materials.put("download_url", downloadInfo.getText());
                                    monitorInfo = downloadInfo;
                                }

                                if (videoInfo != null)
                                {
                                    materials.put("video_url", videoInfo.getSrc());
                                    monitorInfo = videoInfo;
                                }

                                if (monitorInfo != null)
                                {
                                    viewMonitors = monitorInfo.getImp();
                                    clickMonitors = monitorInfo.getClickImp();
                                    vpMonitors = monitorInfo.getVideoPlayImp();
                                }
                            }
                            else
                            {
                                AdImageInfo imageInfo = AdResponseParser.getInstance().parseSourceTag(
                                        adItem.getSource());
                                materials.put("ad_click", imageInfo.getClick());
                                materials.put("ad_image", imageInfo.getSrc());
                                viewMonitors = imageInfo.getImp();
                                clickMonitors = imageInfo.getClickImp();
                                vpMonitors = imageInfo.getVideoPlayImp();
                            }
                            // Show is sent without a monitor list; load, click and video play each
                            // use the list of their own kind.
                            switch (action)
                            {
                            case EXPOSE_CLICK:
                                TrackingFactory.getInstance().exposeClick(params, clickMonitors);
                                break;
                            case EXPOSE_LOAD:
                                TrackingFactory.getInstance().exposeLoad(params, viewMonitors);
                                break;
                            case EXPOSE_SHOW:
                                TrackingFactory.getInstance().exposeShow(params);
                                break;
                            case EXPOSE_VP:
                                TrackingFactory.getInstance().exposeVideoPlay(params, vpMonitors);
                                break;
                            default:
                                break;
                            }
                            Logger.log("JsonAdsLoader  "+action.name()+"  admap=" + materials.toString());
                            // Assigned only after the tracking call returns, so an exception
                            // thrown by a tracking call also yields null.
                            adMap = materials;
                        }
                    }
                    else
                    {
                        Logger.log("JsonAdsLoader "+action.name()+" privateStartImage为空");
                    }

                }
                else
                {
                    Logger.log("JsonAdsLoader  "+action.name()+"  jsondata为空");
                }
            }
            else
            {
                Logger.log("JsonAdsLoader  "+action.name()+"  map为空");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.log("JsonAdsLoader  "+action.name()+"  exception");
        }
        return adMap;
    }

    /** 构造打点参数 **/
    private Map<String, String> buildExposeParams(HashMap<String, String> mParams, AdItem adItem)
    {
        // Uses a shallow clone, so the caller's map keeps its keys. Unlike
        // DisplayAdsLoader.buildParams, it also drops jsondata, keeps any turn entry, and adds no
        // appdelaytrack flag.
        HashMap<String, String> copy = (HashMap<String, String>)mParams.clone();
        copy.remove("adps");
        copy.remove("apt");
        copy.remove("itemspaceid");
        copy.remove("sv");
        copy.remove("jsondata");
        // An empty monitor key leaves no mkey entry, while impid, apid and both monitors are
        // written even when null.
        if (!TextUtils.isEmpty(adItem.getMonitorKey()))
            copy.put("mkey", adItem.getMonitorKey());
        copy.put("impid", adItem.getImpressionId());
        copy.put("apid", adItem.getApid());
        copy.put("viewmonitor", adItem.getViewMonitor());
        copy.put("clickmonitor", adItem.getClickMonitor());
        return copy;
    }

    @Override
    public void adShow(HashMap<String, String> m)
    {
        trackExposeAction(m, Plugin_ExposeAction.EXPOSE_SHOW);

    }

    @Override
    public void videoPlay(HashMap<String, String> m)
    {
        trackExposeAction(m, Plugin_ExposeAction.EXPOSE_VP);

    }

    @Override
    public void adClick(HashMap<String, String> m)
    {
        trackExposeAction(m, Plugin_ExposeAction.EXPOSE_CLICK);

    }

    @Override
    public Map<String, String> adLoad(HashMap<String, String> m)
    {
       // The only entry point whose result reaches the caller; null means no materials, for the
       // cases listed at adMap.
       return  trackExposeAction(m, Plugin_ExposeAction.EXPOSE_LOAD);
    }

}
