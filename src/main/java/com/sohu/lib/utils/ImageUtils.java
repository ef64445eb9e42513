/*
 * Decodes a file into a Bitmap by its path, at full pixel size with no sampling.
 */
package com.sohu.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Bitmap helpers.
 */
public class ImageUtils {

    /** The decoded image of the file, or null when it can't be read. */
    public static Bitmap getBitmapFromFile(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }
}
