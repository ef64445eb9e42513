package com.sohu.tv.news.ads.sdk.iterface;

/**
 * The video ads loader that SdkFactory.createAdsLoader hands to the host app.
 */
public interface ILoader {
}
