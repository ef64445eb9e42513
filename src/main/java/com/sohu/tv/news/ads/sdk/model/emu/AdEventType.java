/*
 * Lists the kinds of event a pre-roll ad can report, from loading through to error.
 */
package com.sohu.tv.news.ads.sdk.model.emu;

/**
 * 前贴片广告事件，AdEventHandler 按消息码转成这些事件交给 AdsManager 分发。
 */
public enum AdEventType {
	LOADED, STARTED, PAUSED, RESUMED, END, ALL_ADS_COMPLETED, PLAYTIMEOUT, ERROR
}
