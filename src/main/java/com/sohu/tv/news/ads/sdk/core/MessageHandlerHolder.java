/*
 * Holds the pause ad's WebView, an OadMessageHandler on the main looper, and the AdCommon being
 * shown. AdsLoader creates one holder and reuses it, so all of these persist across pause-ad
 * requests.
 */
package com.sohu.tv.news.ads.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.sohu.tv.news.ads.sdk.model.AdCommon;

/**
 * 暂停广告的 WebView、它的消息处理器和当前显示的广告。
 */
class MessageHandlerHolder {
    final Handler handler;
    final WebView webView;
    AdCommon adCommon;

    MessageHandlerHolder(Context context) {
        webView = new WebView(context);
        handler = new OadMessageHandler(this, Looper.getMainLooper());
    }

    Handler getHandler() {
        return handler;
    }
}
