/*
 * Timer job that reports video ad playback progress to the controller's handler. A playing ad with
 * a position above zero sends message 1 with the remaining and current time; otherwise message 2
 * is sent, or, after an ad click, the shared timeout start is reset.
 */
package com.sohu.tv.news.ads.sdk.core;

import android.os.Bundle;
import android.os.Message;

import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.model.VideoProgressUpdate;
import com.sohu.tv.news.ads.sdk.res.Const;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
	final VideoAdController controller;

	ProgressTimerTask(VideoAdController videoAdController) {
		this.controller = videoAdController;
	}

	@Override
	public void run() {
		// Catching here keeps one failed tick from killing the java.util.Timer thread, which would
		// stop all its tasks.
		try {
			if (controller.adsManager != null
					&& controller.adsManager.getMediaPlayer().playing()) {
				final VideoProgressUpdate progress = controller.adsManager.getMediaPlayer().getProgress();
				// A zero position sends nothing, so no progress goes out before playback advances.
				if (progress.getCurrentTime() > 0) {
					final Message msg = new Message();
					msg.what = 1;
					float currentTime = progress.getCurrentTime();
					// Remaining time, e.g. a total of 15 and a current time of 4.5 give 10.5.
					float time = controller.adsManager.getAdsTotalTime()
							- currentTime;
					final Bundle data = new Bundle();
					data.putFloat("time", time);
					data.putFloat("currentTime", currentTime);
					msg.setData(data);
					if (controller.handler != null) {
						controller.handler.sendMessage(msg);
					}
				}
			} else if (!Const.adClicked) {
				// Reached when there is no ads manager or the player is not playing.
				controller.handler.sendEmptyMessage(2);
			} else {
				Logger.debug("Const.adClicked || 重置超时时间");
				// After a click, each tick pushes the timeout start to now.
				Const.TimeOutStart = System.currentTimeMillis();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
