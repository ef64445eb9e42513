/*
 * An immutable pair of play position and total length; both are fixed at construction and read
 * through the getters.
 */
package com.sohu.tv.news.ads.sdk.model;

/**
 * 播放进度，单位秒。
 */
public class VideoProgressUpdate {
	private final float currentTime;
	private final float duration;

	public VideoProgressUpdate(float currentTime, float duration) {
		this.currentTime = currentTime;
		this.duration = duration;
	}

	public float getCurrentTime() {
		return currentTime;
	}

	public float getDuration() {
		return duration;
	}
}
