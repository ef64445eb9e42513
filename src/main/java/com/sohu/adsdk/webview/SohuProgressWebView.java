/*
 * Builds a vertical layout with a thin red progress bar on top and a SohuWebView filling the
 * remaining space, then installs a chrome client that moves the bar as pages load. The
 * constructor's order matters: initView creates the bar and the web view before initData hands
 * this view to the client, which reads mProgressBar directly.
 */
package com.sohu.adsdk.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class SohuProgressWebView extends LinearLayout {

    private SohuWebView mWebView;
    private Context mContext;
    /**
     * Package-private so ProgressWebChromeClient can show, hide and advance it.
     */
    ProgressBar mProgressBar;

    public SohuProgressWebView(Context context) {
        super(context);
        this.mContext = context;
        initView();
        initData();
    }

    private void initView() {

        setOrientation(LinearLayout.VERTICAL);
        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        // Layout params take pixels, so the bar is 5 px tall whatever the screen density.
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));
        // The ProgressBar sets this drawable's level in proportion to progress, so the clip
        // reveals that share of the colour from the left edge.
        ClipDrawable cDef = new ClipDrawable(new ColorDrawable(
                Color.parseColor("#ee2f10")), Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        mProgressBar.setProgressDrawable(cDef);
        this.addView(mProgressBar);

        mWebView = new SohuWebView(mContext);

        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(mWebView);
    }


    private void initData() {
        // Calling setWebChromeClient on the view returned by getWebView would replace this client,
        // and the bar would stop updating.
        mWebView.setWebChromeClient(new ProgressWebChromeClient(this));
    }

    public WebView getWebView() {
        return mWebView;
    }
}
