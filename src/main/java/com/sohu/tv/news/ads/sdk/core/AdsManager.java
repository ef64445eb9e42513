/*
 * Runs one front-ad session on the host's player. start pops the next ad, queues its impressions,
 * resets the shared Const click flag and time-out clock, and starts VideoAdController. The
 * player's callbacks come back through an AdPlayerCallback. adInfo holds the ad in play and
 * becomes null once the session ends, which turns resume and handleClick into no-ops. Events go to
 * the player through an AdEventHandler on the main looper.
 */
package com.sohu.tv.news.ads.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sohu.mobile.tracing.plugin.TrackingManager;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAction;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAdBoby;
import com.sohu.mobile.tracing.plugin.expose.Plugin_VastTag;
import com.sohu.tv.news.ads.sdk.iterface.IVideoAdPlayer;
import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.ActionUrl;
import com.sohu.tv.news.ads.sdk.model.AdsResponse;
import com.sohu.tv.news.ads.sdk.model.emu.AdEventType;
import com.sohu.tv.news.ads.sdk.parser.SdkUtils;
import com.sohu.tv.news.ads.sdk.res.Const;

import java.util.ArrayList;

/**
 * 前贴片播放：在调用方的播放器上依次播放列表中的广告，发送展示监测，并把事件交给播放器。
 */
class AdsManager {
    final Context context;
    final IVideoAdPlayer player;
    final ArrayList<AdsResponse> playlist;
    final VideoAdController controller;
    Handler handler;
    /** 正在播放的广告 */
    AdsResponse adInfo;
    /** 暂停时记录的播放位置，毫秒 */
    int savedPosition;

    AdsManager(Context context, IVideoAdPlayer player, ArrayList<AdsResponse> playlist) {
        this.context = context;
        this.player = player;
        this.playlist = playlist;
        handler = new AdEventHandler(this, Looper.getMainLooper());
        controller = new VideoAdController(this);
        // The callback is registered at construction, so the player's events reach this manager
        // before start plays anything.
        player.setAdPlayerCallback(new AdPlayerCallback(this));
    }

    IVideoAdPlayer getMediaPlayer() {
        return player;
    }

    /**
     * Seconds of the playing ad and of those still to come.
     */
    int getAdsTotalTime() {
        // The playing ad has already been removed from playlist, so it is added separately. For
        // example, 15 s playing with 10 s and 5 s still queued gives 30.
        int total = adInfo != null ? adInfo.getDuration() : 0;
        for (AdsResponse ad : playlist) {
            total += ad.getDuration();
        }
        return total;
    }

    /**
     * 播放列表中的下一条广告。
     */
    void start() {
        // playlist must not be empty, because remove(0) throws otherwise. AdsLoader only builds a
        // manager for a non-empty list.
        adInfo = playlist.remove(0);
        // A new ad starts from 0, so a later pause saves a position within this ad.
        savedPosition = 0;
        Const.adClicked = false;
        // These Const fields are static and shared with VideoAdController, which measures the
        // stall time-out from TimeOutStart.
        Const.TimeOutStart = System.currentTimeMillis();
        // Each impression URL is queued in the tracking database as an OAD show exposure before
        // playback begins.
        for (String url : adInfo.getImpressions()) {
            TrackingManager.getInstance().saveTracking2Db(Plugin_ExposeAdBoby.OAD, url,
                    Plugin_VastTag.VAST_IMPRESSION, Plugin_ExposeAction.EXPOSE_SHOW);
        }
        handler.sendEmptyMessage(1);
        player.playAd(adInfo.getMediaFile(), 0);
        controller.start();
    }

    /**
     * Ends the session: 4 all ads played, 5 play time-out, 6 error.
     */
    void endWithStatus(int status) {
        Logger.info("endWithStatus " + status);
        // The timer stops first, so no late tick can report progress or end the session again
        // after the player has stopped.
        controller.stop();
        adInfo = null;
        player.stopAd();
        // The status becomes the message's what, so the handler receives 4, 5 or 6 only after
        // stopAd.
        handler.sendEmptyMessage(status);
    }

    /**
     * 恢复播放：从暂停时的位置重新播放当前广告。
     */
    void resume() {
        if (adInfo == null) {
            return;
        }
        Const.adClicked = false;
        Const.TimeOutStart = System.currentTimeMillis();
        // Replays the same media file from savedPosition, which is 0 if nothing was saved.
        player.playAd(adInfo.getMediaFile(), savedPosition);
        controller.start();
    }

    /**
     * 点击：打开广告的点击地址（其中的 url 参数优先）。
     */
    void handleClick() {
        if (adInfo == null || !SdkUtils.isNotEmpty(adInfo.getClickThrough())) {
            return;
        }
        Const.adClicked = true;
        String clickThrough = adInfo.getClickThrough();
        ActionUrl actionUrl = SdkUtils.parseActionUrl(clickThrough);
        // If parseActionUrl finds no url, the whole click-through string is opened instead.
        String url = SdkUtils.isNotEmpty(actionUrl.url) ? actionUrl.url : clickThrough;
        Logger.info("handleClick " + url);
        SdkUtils.openDetailPage(context, url);
    }

    /**
     * Hands an event from AdEventHandler to the player.
     */
    void dispatchEvent(AdEventType type) {
        Logger.info("AdEvent " + type);
        player.onAdEvent(type);
    }
}
