/*
 * Implemented by the host. AdsManager drives it with playAd and stopAd and pushes onAdEvent and
 * onAdProgress, while the player reports back through the registered callback.
 */
package com.sohu.tv.news.ads.sdk.iterface;

import com.sohu.tv.news.ads.sdk.model.VideoProgressUpdate;
import com.sohu.tv.news.ads.sdk.model.emu.AdEventType;

/**
 * 前贴片广告播放器，由调用方实现并交给 AdsLoader.requestAds。
 */
public interface IVideoAdPlayer {
	/** 注册播放器事件回调 */
	void setAdPlayerCallback(IVideoAdPlayerCallback callback);

	/** 从 position（毫秒）处播放 url（网络地址或本地文件路径） */
	void playAd(String url, int position);

	/**
	 * AdsManager.endWithStatus calls this when a session ends.
	 */
	void stopAd();

	boolean playing();

	VideoProgressUpdate getProgress();

	/** 当前播放位置，毫秒 */
	int getCurrentPos();

	/** 广告事件 */
	void onAdEvent(AdEventType type);

	/** 倒计时：剩余秒数与当前广告已播秒数 */
	void onAdProgress(float remainingTime, float currentTime);
}
