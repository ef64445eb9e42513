/*
 * onCreate puts a SohuProgressWebView on screen, installs the web view client, and only then loads
 * the url extra. handleUrl decides whether a link stays in this web view or is handed to another
 * app.
 */
package com.sohu.tv.news.ads.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.sohu.adsdk.webview.SohuProgressWebView;
import com.sohu.tv.news.ads.sdk.log.Logger;
import com.sohu.tv.news.ads.sdk.parser.SdkUtils;

/**
 * An ad's detail page: shows the extra "url" in a progress web view. Links to http(s) pages load
 * in place; any other link goes to the app that handles it.
 */
public class PadDetailsActivity extends Activity {

    private SohuProgressWebView progressWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressWebView = new SohuProgressWebView(this);
        setContentView(progressWebView);
        WebView webView = progressWebView.getWebView();
        // The client is set before loadUrl, so navigations from the first page already go through
        // it.
        webView.setWebViewClient(new PadDetailsWebViewClient(this));
        String url = getIntent().getStringExtra("url");
        Logger.debug("PadDetailsActivity url==" + url);
        // A missing or empty extra leaves the page blank.
        if (SdkUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    void handleUrl(WebView webView, String url) {
        if (SdkUtils.isHttpUrl(url)) {
            webView.loadUrl(url);
        } else {
            SdkUtils.openBrowser(this, url);
        }
    }
}
