/*
 * Drives the horizontal bar of a SohuProgressWebView from page-load progress, while keeping the
 * geolocation denial inherited from GeolocationWebChromeClient.
 */
package com.sohu.adsdk.webview;

import android.view.View;
import android.webkit.WebView;

class ProgressWebChromeClient extends GeolocationWebChromeClient {

    final SohuProgressWebView progressView;

    ProgressWebChromeClient(final SohuProgressWebView view) {
        progressView = view;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressView.mProgressBar != null) {
            // Progress 100 hides the bar. A later load that reports, for example, 30 finds the bar
            // GONE, shows it again and sets it to 30.
            if (newProgress == 100) {
                progressView.mProgressBar.setVisibility(View.GONE);
            } else {
                if (progressView.mProgressBar.getVisibility() == View.GONE) {
                    progressView.mProgressBar.setVisibility(View.VISIBLE);
                }
                progressView.mProgressBar.setProgress(newProgress);
            }
        }
        super.onProgressChanged(view, newProgress);
    }
}
