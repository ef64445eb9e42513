/*
 * Starts both kinds of video ad. For front ads, requestAds keeps the player and runs an
 * AdLoadTask, which hands its result to onRequestResult. A non-empty playlist then gets its own
 * AdsManager, which drives the player. For pause ads, requestPauseAd loads through AdLoader with
 * type 2 and gives the result to an AdExposeCallback, together with a shared MessageHandlerHolder.
 */
package com.sohu.tv.news.ads.sdk.core;

import android.content.Context;
import android.view.ViewGroup;

import com.sohu.tv.news.ads.sdk.fetch.AdLoader;
import com.sohu.tv.news.ads.sdk.iterface.ILoader;
import com.sohu.tv.news.ads.sdk.iterface.IVideoAdPlayer;
import com.sohu.tv.news.ads.sdk.iterface.PopWindowCallback;
import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.AdsResponse;
import com.sohu.tv.news.ads.sdk.model.emu.AdEventType;

import java.util.ArrayList;

/**
 * 视频广告加载器：SdkFactory.createAdsLoader 交给调用方。
 */
public class AdsLoader implements ILoader {
    final Context context;
    private IVideoAdPlayer player;
    /**
     * Built on the first pause-ad request and reused after that, so this loader creates its
     * WebView only once.
     */
    private MessageHandlerHolder pauseHolder;

    public AdsLoader(Context context) {
        this.context = context;
    }

    @Override
    public void requestAds(String url, String params, IVideoAdPlayer player) {
        // Has to be set before the task runs, because onRequestResult reports to this player.
        this.player = player;
        new AdLoadTask(this, url, params).execute();
    }

    @Override
    public void requestPauseAd(ViewGroup container, int[] size, String url, String params,
            PopWindowCallback callback) {
        if (pauseHolder == null) {
            pauseHolder = new MessageHandlerHolder(context);
        }
        new AdLoader().load(url, params,
                new AdExposeCallback(this, pauseHolder, container, size, callback), 2);
    }

    /**
     * The front ads from AdLoadTask: a playlist plays on the player, none reports ERROR to it.
     */
    @SuppressWarnings("unchecked")
    void onRequestResult(Object obj) {
        // A null result survives the cast and takes the no-ads branch below.
        ArrayList<AdsResponse> playlist = (ArrayList<AdsResponse>) obj;
        if (playlist == null || playlist.size() == 0) {
            Logger.info("no front ads");
            player.onAdEvent(AdEventType.ERROR);
            return;
        }
        new AdsManager(context, player, playlist).start();
    }
}
