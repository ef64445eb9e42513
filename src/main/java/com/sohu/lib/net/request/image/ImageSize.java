package com.sohu.lib.net.request.image;

import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageSize {
	private final int width;
	private final int height;

	public ImageSize(int widthParam, int heightParam) {
		this.width = widthParam;
		this.height = heightParam;
	}

	/**
	 * Uses the fixed layout size if there is one, then the measured size, and returns 0x0 for a
	 * null view or any negative dimension.
	 */
	public static ImageSize getImageSize(ImageView imageView) {
		if (imageView == null) {
			return new ImageSize(0, 0);
		}
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		int width = params == null ? 0 : params.width;
		int height = params == null ? 0 : params.height;
		// MATCH_PARENT and WRAP_CONTENT are negative, so they fall back to the measured size, and
		// so do zero and a view without layout params.
		if ((width <= 0) || (height <= 0)) {
			width = imageView.getMeasuredWidth();
			height = imageView.getMeasuredHeight();
		}
		if ((width < 0) || (height < 0)) {
			width = 0;
			height = 0;
		}
		return new ImageSize(width, height);
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public String toString() {
		return String.format("%sx%s", Integer.valueOf(this.width), Integer.valueOf(this.height));
	}
}
