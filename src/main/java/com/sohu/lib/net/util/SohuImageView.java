/*
 * ImageView with two ways to set a bitmap: at once, or followed by a 300 ms alpha animation from
 * transparent to opaque.
 */
package com.sohu.lib.net.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * ImageView that shows a loaded bitmap at once (from memory) or fading in (after a load).
 */
public class SohuImageView extends ImageView {

    private static final long FADE_IN_MS = 300;

    public SohuImageView(Context context) {
        super(context);
    }

    public SohuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setDisplayImageInAnimation(Bitmap bitmap) {
        setImageBitmap(bitmap);
        // The animation starts after the bitmap is set, so the new image is what fades in. Calling
        // again restarts the fade.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(FADE_IN_MS);
        startAnimation(fadeIn);
    }
}
