/*
 * Creates one AssetManager when it is built and adds APK paths to it; every call quietly gives 0
 * or null when reflection fails.
 */
package com.sohu.android.plugin.helper;

import android.content.res.AssetManager;

import java.lang.reflect.Method;

/**
 * Builds an AssetManager over a plugin's APK. The constructor and addAssetPath are hidden
 * framework members, reached by reflection.
 */
public class AssetManagerHelper {
    private AssetManager assetManager;

    public AssetManagerHelper() {
        try {
            // Reaches the hidden no-argument constructor; on failure assetManager stays null, so
            // addAssetPath returns 0 and get returns null.
            assetManager = AssetManager.class.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cookie of the added path, 0 when it could not be added.
     */
    public int addAssetPath(String path) {
        if (assetManager == null) {
            return 0;
        }
        try {
            // Looked up on each call; the hidden method returns the new path's cookie as an
            // Integer.
            Method method = AssetManager.class.getMethod("addAssetPath", String.class);
            return (Integer) method.invoke(assetManager, path);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public AssetManager get() {
        return assetManager;
    }
}
