/*
 * Singleton that puts the holder's WebView into a container and makes it visible. The view is
 * moved only when its parent differs, so calling show again with the same container keeps its
 * layout. Each show installs a new touch listener in place of the old one. On a finger lift with a
 * non-empty click-through URL, the listener sends the holder's handler a message carrying that URL
 * and consumes the touch.
 */
package com.sohu.tv.news.ads.sdk.core;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sohu.tv.news.ads.sdk.parser.SdkUtils;

/**
 * 把暂停广告的 WebView 放进调用方的容器并显示；点击时在 WebView 中打开广告的点击地址。
 */
class AdExposeTracker {
    private static AdExposeTracker instance = null;

    private AdExposeTracker() {
    }

    static synchronized AdExposeTracker getInstance() {
        if (instance == null) {
            instance = new AdExposeTracker();
        }
        return instance;
    }

    /**
     * @param size width and height of the ad view in pixels; null fills the container
     */
    void show(ViewGroup container, final MessageHandlerHolder holder, int[] size) {
        WebView webView = holder.webView;
        if (webView.getParent() != container) {
            // A View can have only one parent, so it must leave the old container before addView.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Example: {320, 240} gives a 320x240 pixel view, while null or a one-element array
            // keeps MATCH_PARENT for both sides.
            if (size != null && size.length >= 2) {
                width = size[0];
                height = size[1];
            }
            container.addView(webView, new ViewGroup.LayoutParams(width, height));
        }
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP is checked, so down and move events return false and still reach
                // the WebView.
                if (event.getAction() == MotionEvent.ACTION_UP && holder.adCommon != null
                        && SdkUtils.isNotEmpty(holder.adCommon.getNonLinearClickThrough())) {
                    holder.getHandler().obtainMessage(2,
                            holder.adCommon.getNonLinearClickThrough()).sendToTarget();
                    return true;
                }
                return false;
            }
        });
        webView.setVisibility(View.VISIBLE);
    }
}
