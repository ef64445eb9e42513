/*
 * Turns video player events into actions on the shared AdsManager, reading and writing its player,
 * handler, playlist, adInfo and savedPosition fields. Pause, play, end and resume each send a
 * numbered empty message to the manager's handler, and only when that handler is non-null. End and
 * error both move on to the next playlist item while one remains, and otherwise finish the manager
 * with a status code. Only the end event saves a completion tracking record.
 */
package com.sohu.tv.news.ads.sdk.core;

import android.view.MotionEvent;
import android.view.View;

import com.sohu.mobile.tracing.plugin.TrackingManager;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAction;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAdBoby;
import com.sohu.mobile.tracing.plugin.expose.Plugin_VastTag;
import com.sohu.tv.news.ads.sdk.iterface.IVideoAdPlayerCallback;
import com.sohu.tv.news.ads.sdk.log.Logger;

/**
 * 视频播放器回调类
 * 
 * @class AdPlayerCallback
 */
class AdPlayerCallback implements IVideoAdPlayerCallback {

    /**
     * Never null-checked, so the manager must be non-null before any callback runs.
     */
    final AdsManager manager;

    AdPlayerCallback(AdsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPause() {
        // 记录播放点
        Logger.info("onPause");
        // Overwritten on each pause, so only the latest position is kept for the later resume.
        manager.savedPosition = manager.player.getCurrentPos();
        Logger.info("/Save CurrentPositon="
                + manager.savedPosition);
        if (manager.handler != null) {
            manager.handler.sendEmptyMessage(8);
        }
    }

    @Override
    public void onPlay() {
        Logger.info("onPlay");
        if (manager.handler != null) {
            manager.handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onEnded() {
        if (manager.handler != null) {
            manager.handler.sendEmptyMessage(3);
        }
        // Saved before the playlist check, so every finished ad is tracked, the last one included.
        TrackingManager.getInstance().saveTracking2Db(
                Plugin_ExposeAdBoby.OAD, manager.adInfo.getComplete(),
                Plugin_VastTag.VAST_COMPLETE, Plugin_ExposeAction.EXPOSE_SHOW);

        Logger.info("onEnded");
        // A non-empty playlist makes start() play the next item; status 4 ends a normal finish,
        // while onError uses 6.
        if (manager.playlist != null && manager.playlist.size() > 0) {
            manager.start();
        } else {
            manager.endWithStatus(4);
        }
    }

    @Override
    public void onError() {
        Logger.info("onError");
        // Same branching as onEnded but without completion tracking, and with status 6 so an error
        // ending can be told apart.
        if (manager.playlist != null && manager.playlist.size() > 0) {
            manager.start();
        } else {
            manager.endWithStatus(6);
        }
    }

    @Override
    public void adClicked() {
        Logger.debug("adClicked");
        manager.handleClick();
    }

    @Override
    public void onVolumeChanged(int volume) {
        Logger.info("onVolumeChanged");
    }

    @Override
    public void isPlaying() {
        Logger.info("isPlaying");
    }

    @Override
    public void onResume() {
        Logger.info("onResume");
        // Message 9 is queued before manager.resume() is called.
        if (manager.handler != null) {
            manager.handler.sendEmptyMessage(9);
        }
        // 恢复播放
        manager.resume();
    }

    @Override
    public void onTouch(View view, MotionEvent event) {
        // no need support
    }
}
