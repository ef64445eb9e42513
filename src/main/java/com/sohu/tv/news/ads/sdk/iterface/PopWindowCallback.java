package com.sohu.tv.news.ads.sdk.iterface;

/**
 * 暂停广告弹窗结果回调。
 */
public interface PopWindowCallback {
	/**
	 * @param success 广告已显示为 true，无广告或请求失败为 false
	 */
	void onOpenResult(boolean success);
}
