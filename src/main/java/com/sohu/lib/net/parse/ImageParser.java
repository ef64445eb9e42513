/*
 * ResultParser for an ImageRequest. It first decodes only the image bounds, then picks a
 * power-of-two sample size from the request's width and height, then decodes the pixels once with
 * that size.
 */
package com.sohu.lib.net.parse;

import android.graphics.BitmapFactory;

import com.sohu.lib.net.request.ImageRequest;
import com.sohu.lib.net.request.NetworkResponse;

/**
 * Decodes the response bytes into a Bitmap, sampled down by powers of two while it stays at least
 * the requested size (0 means no limit). A response without bytes (LocalNetwork) already holds
 * its bitmap as parsed data.
 */
public class ImageParser implements ResultParser {

    private final ImageRequest request;

    public ImageParser(ImageRequest request) {
        this.request = request;
    }

    @Override
    public Object parse(NetworkResponse response, String body) {
        byte[] data = response.data;
        // No bytes: the bitmap is whatever parsed data the response already carries.
        if (data == null) {
            return response.getParsedData();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        int width = request.getWidth();
        int height = request.getHeight();
        if (width > 0 && height > 0) {
            // Example: a 1000x800 image for a 200x150 request: 500x400 and 250x200 both fit,
            // 125x100 does not, so sample ends at 4. A width or height of 0 leaves sample at 1.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
