/*
 * Delivers an image result to an ImageView held only through a weak reference, so a queued
 * download does not keep the view alive. Both outcomes clear the view's entry in the manager's
 * view-to-request map. On success, the bitmap is shown only if the view's tag still equals the
 * requested URL, because displayImage retags the view with each new URL.
 */
package com.sohu.lib.net.request;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sohu.lib.net.request.listener.ImageResponseListener;
import com.sohu.lib.net.util.SohuImageView;

import java.lang.ref.WeakReference;

final class ImageViewCallback implements ImageResponseListener {

    private final WeakReference viewReference;

    private final String url;
    private RequestManager manager;
    ImageViewCallback(RequestManager requestManager, WeakReference weakReference, String url) {
        this.manager = requestManager;
        this.viewReference = weakReference;
        this.url = url;
    }

    @Override
    public final void onFailure() {
        // get() returns null once the view has been collected; removing a null key then removes
        // nothing.
        ImageView imageView = (ImageView) viewReference.get();
        manager.viewRequests.remove(imageView);
    }

    @Override
    public final void onSuccess(Bitmap data, boolean isCached) {
        ImageView imageView = (ImageView) viewReference.get();
        manager.viewRequests.remove(imageView);
        // only show the bitmap if the view still wants this url
        if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(url)) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (imageView instanceof SohuImageView) {
                ((SohuImageView) imageView).setDisplayImageInAnimation(data);
            } else {
                imageView.setImageBitmap(data);
            }
        }
    }

}
