/*
 * Handles the result of an ad fetch and, on success, drives the display and tracking of that ad.
 * On a usable result it posts the ad to the holder's handler as message 1 and starts exposure
 * tracking for the container. It then stores the impression URLs and the third-party tracking URLs
 * in the tracking database and finally reports true through PopWindowCallback. A failed fetch or
 * an ad with an invalid resource URL reports false before any of this work is done.
 */
package com.sohu.tv.news.ads.sdk.core;

import android.os.Message;
import android.view.ViewGroup;

import com.sohu.mobile.tracing.plugin.TrackingManager;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAction;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAdBoby;
import com.sohu.mobile.tracing.plugin.expose.Plugin_VastTag;
import com.sohu.tv.news.ads.sdk.fetch.AdResultCallback;
import com.sohu.tv.news.ads.sdk.iterface.PopWindowCallback;
import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.AdCommon;
import com.sohu.tv.news.ads.sdk.model.AdTrackItem;
import com.sohu.tv.news.ads.sdk.parser.SdkUtils;

import java.util.ArrayList;

/**
 * 广告曝光监测回调。
 * 
 */
class AdExposeCallback implements AdResultCallback
{
    final PopWindowCallback callback;
    final ViewGroup container;
    /**
     * Passed unchanged to AdExposeTracker.show together with the container and the holder.
     */
    final int size[];
    final AdsLoader owner;
    final MessageHandlerHolder handlerHolder;

    AdExposeCallback(AdsLoader loader,MessageHandlerHolder holder,ViewGroup group, int size[], 
                     PopWindowCallback popCallback)
    {
        super();
        owner = loader;
        handlerHolder = holder;
        container = group;		
        this.size = size;
        callback = popCallback;
    }

    @Override
    public void onResult(int status, Object obj)
    {
        // Only status 2 with a non-null result counts as success, so a status of 1 or 3, or a null
        // object with status 2, reports false and logs the failure.
        if(status != 2 || obj == null)
        {
            callback.onOpenResult(false);
            Logger.log("获取暂停广告失败~");
            return;
        }
        AdCommon ad = (AdCommon)obj;
        // An ad without a valid resource URL stops here: no message, no exposure, no tracking, and
        // failure is reported.
        if(!SdkUtils.isValidUrl(ad.getResourceUrl()))
        {
            callback.onOpenResult(false);
            return;
        }
        else
        {			
            // The message uses what = 1 and carries the AdCommon as obj, so the receiving handler
            // gets the ad itself.
            Message msg = this.handlerHolder.getHandler().obtainMessage(1, ad);
            msg.sendToTarget();
        }
        
        AdExposeTracker.getInstance().show(container, 
                              handlerHolder, size);
        // Each impression URL is saved as a VAST impression show record, and a null or empty list
        // skips this step.
        ArrayList<String> list = ad.getImpressions();
        if(list != null && list.size() > 0)
        {	
            for(String url : list)
            {
                TrackingManager.getInstance().saveTracking2Db(Plugin_ExposeAdBoby.PAD, 
                                                              url, 
                                                              Plugin_VastTag.VAST_IMPRESSION, 
                                                              Plugin_ExposeAction.EXPOSE_SHOW);
            }
        }
        // Only the third-party tracking loop is guarded, so an exception there is printed and
        // success is still reported below. An exception in the impression loop above is not caught
        // here.
        try
        {
            ArrayList<AdTrackItem> trackList = ad.getTrackings();
            if(trackList != null && trackList.size() > 0)
            {
                for(AdTrackItem trackItem : trackList)
                {
                    String name = trackItem.getName();
                    String trackUrl = trackItem.getUrl();
                    // Names are matched case-insensitively. Any other name, including a null one
                    // because equalsIgnoreCase(null) is false, falls through to the SOHUSDK tag.
                    if("admaster".equalsIgnoreCase(name))
                    {
                        TrackingManager.getInstance().saveTracking2Db(Plugin_ExposeAdBoby.PAD, 
                                                                      trackUrl, 
                                                                      Plugin_VastTag.ADMASTER, 
                                                                      Plugin_ExposeAction.EXPOSE_SHOW);
                    }
                    else if("miaozhen".equalsIgnoreCase(name))
                    {
                        TrackingManager.getInstance().saveTracking2Db(Plugin_ExposeAdBoby.PAD, 
                                                                      trackUrl, 
                                                                      Plugin_VastTag.MIAOZHEN, 
                                                                      Plugin_ExposeAction.EXPOSE_SHOW);
                    }
                    else
                    {
                        TrackingManager.getInstance().saveTracking2Db(Plugin_ExposeAdBoby.PAD, 
                                                                      trackUrl, 
                                                                      Plugin_VastTag.SOHUSDK, 
                                                                      Plugin_ExposeAction.EXPOSE_SHOW);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // This is reached even when saving the trackings threw inside the try, so the caller sees
        // true once the ad message has been posted.
        callback.onOpenResult(true);
    }

}
