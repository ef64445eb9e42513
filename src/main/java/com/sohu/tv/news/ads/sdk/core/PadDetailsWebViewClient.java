/*
 * WebView client for the details activity that passes every navigation to activity.handleUrl and
 * cancels the load on any SSL error.
 */
package com.sohu.tv.news.ads.sdk.core;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.sohu.adsdk.webview.SslIgnoringWebViewClient;
import com.sohu.tv.news.ads.sdk.log.Logger;

class PadDetailsWebViewClient extends SslIgnoringWebViewClient {
    final PadDetailsActivity activity;

    PadDetailsWebViewClient(PadDetailsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        Logger.debug("PadDetailsActivity Loading==" + url);
        activity.handleUrl(webview, url);
        // Returning true stops the WebView from loading the URL by itself.
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        handler.cancel();
    }
}
