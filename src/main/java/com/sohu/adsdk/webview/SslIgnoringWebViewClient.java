/*
 * Cancels every load that hits an SSL certificate error, so the page is never shown; being
 * abstract, it is used only through subclasses.
 */
package com.sohu.adsdk.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class SslIgnoringWebViewClient extends WebViewClient {

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Refuse pages whose certificate failed validation
        handler.cancel();
    }
}
