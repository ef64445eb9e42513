/*
 * Keeps the screen size in statics for layout code; the values are zero until
 * reInitLayoutConstants first runs.
 */
package com.valsaro.ui_plugin.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes that the UI plugin lays out by.
 */
public class LayoutConstants {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    /**
     * Reads the sizes again from the context's display.
     */
    public static void reInitLayoutConstants(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width is always the shorter side and height the longer, whatever the orientation: a
        // 1920x1080 landscape display gives width 1080 and height 1920.
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        density = dm.density;
    }
}
