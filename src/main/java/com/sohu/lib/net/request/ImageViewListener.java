/*
 * Puts a loaded bitmap into an ImageView that is held only weakly, and removes that view from the
 * manager's viewRequests on both success and failure. The bitmap is applied only if the view's tag
 * still equals the tag captured for this request, so a view reused for another image keeps its
 * newer content. A SohuImageView gets an animated display, and any other view gets setImageBitmap
 * with FIT_XY scaling.
 */
package com.sohu.lib.net.request;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sohu.lib.net.request.listener.ImageResponseListener;
import com.sohu.lib.net.util.SohuImageView;

import java.lang.ref.WeakReference;

final class ImageViewListener implements ImageResponseListener {
	private RequestManager manager;
	private final WeakReference viewReference;
	private final String expectedTag;

	ImageViewListener(RequestManager manager, WeakReference viewReference, String expectedTag) {
		this.manager = manager;
		this.viewReference = viewReference;
		this.expectedTag = expectedTag;
	}

	public final void onFailure() {
		ImageView imageView = (ImageView) this.viewReference.get();
		this.manager.viewRequests.remove(imageView);
	}

	public final void onSuccess(Bitmap bitmap, boolean isCached) {
		ImageView imageView = (ImageView) this.viewReference.get();
		this.manager.viewRequests.remove(imageView);
		if (imageView != null) {
			if ((imageView.getTag() == null) || (!imageView.getTag().equals(this.expectedTag)))
				return;
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if ((imageView instanceof SohuImageView)) {
				((SohuImageView) imageView).setDisplayImageInAnimation(bitmap);
				return;
			} else {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
