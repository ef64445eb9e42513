package com.sohu.tv.news.ads.sdk.core;

import android.content.Context;

import com.sohu.tv.news.ads.sdk.iterface.ILoader;

/**
 * 视频广告加载器：SdkFactory.createAdsLoader 交给调用方。
 */
public class AdsLoader implements ILoader {
    final Context context;

    public AdsLoader(Context context) {
        this.context = context;
    }
}
