package com.sohu.adsdk.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view that the ads SDK's pages show in.
 */
public class SohuWebView extends WebView {

    public SohuWebView(Context context) {
        super(context);
    }
}
