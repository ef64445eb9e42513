/*
 * Each start replaces any running timer with a new daemon Timer that ticks every PERIOD after an
 * initial PERIOD delay. Tick messages arrive on a main-looper handler: case 1 forwards progress
 * and resets the stall clock, and case 2 checks the time-out against the shared
 * Const.TimeOutStart.
 */
package com.sohu.tv.news.ads.sdk.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sohu.tv.news.ads.sdk.res.Const;

import java.util.Timer;

/**
 * 前贴片进度控制：定时运行 ProgressTimerTask，把倒计时交给播放器，播放停滞超过 Const.TimeOut 时结束广告。
 */
class VideoAdController {
    /** 每秒一次 */
    private static final long PERIOD = 1000L;

    AdsManager adsManager;
    final Handler handler;
    private Timer timer;

    VideoAdController(AdsManager manager) {
        adsManager = manager;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                AdsManager manager = adsManager;
                // A message already queued when stop ran finds timer null and is dropped, so
                // nothing reaches a session that has ended.
                if (manager == null || timer == null) {
                    return;
                }
                switch (msg.what) {
                case 1:
                    // playing: the time-out starts over, the player shows the countdown
                    Const.TimeOutStart = System.currentTimeMillis();
                    Bundle data = msg.getData();
                    manager.player.onAdProgress(data.getFloat("time"), data.getFloat("currentTime"));
                    break;
                case 2:
                    // not playing
                    if (System.currentTimeMillis() - Const.TimeOutStart > Const.TimeOut) {
                        manager.endWithStatus(5);
                    }
                    break;
                default:
                }
            }
        };
    }

    synchronized void start() {
        // Stopping first keeps at most one timer running, even if start is called twice.
        stop();
        timer = new Timer("VideoAdController", true);
        timer.schedule(new ProgressTimerTask(this), PERIOD, PERIOD);
    }

    synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
