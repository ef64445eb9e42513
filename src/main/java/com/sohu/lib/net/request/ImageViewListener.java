package com.sohu.lib.net.request;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sohu.lib.net.request.listener.ImageResponseListener;
import com.sohu.lib.net.util.SohuImageView;

import java.lang.ref.WeakReference;

/**
 * Delivers a loaded bitmap to an ImageView that is held only weakly, so a pending request never
 * keeps the view alive.
 */
final class ImageViewListener implements ImageResponseListener {
	private RequestManager manager;
	private final WeakReference viewReference;
	private final String expectedTag;

	ImageViewListener(RequestManager paramRequestManager, WeakReference paramWeakReference, String paramString) {
		this.manager = paramRequestManager;
		this.viewReference = paramWeakReference;
		this.expectedTag = paramString;
	}

	public final void onFailure() {
		ImageView localImageView = (ImageView) this.viewReference.get();
		this.manager.viewRequests.remove(localImageView);
	}

	public final void onSuccess(Bitmap paramBitmap, boolean paramBoolean) {
		ImageView localImageView = (ImageView) this.viewReference.get();
		this.manager.viewRequests.remove(localImageView);
		if (localImageView != null) {
			// A view whose tag no longer equals the expected tag now shows something else, so
			// writing this bitmap would overwrite the wrong image.
			if ((localImageView.getTag() == null) || (!localImageView.getTag().equals(this.expectedTag)))
				return;
			localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if ((localImageView instanceof SohuImageView)) {
				((SohuImageView) localImageView).setDisplayImageInAnimation(paramBitmap);
				return;
			} else {
				localImageView.setImageBitmap(paramBitmap);
			}
		}
	}
}
