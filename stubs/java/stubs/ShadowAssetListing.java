package stubs;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * Stand-in for a device's asset listing, for the tests of the plugin framework: on a device
 * AssetManager.list(dir) names what lies directly in dir (files and folders), while Robolectric's binary
 * resources name every file below dir by its path from dir. This shadow (Robolectric's own, with list fixed)
 * keeps the first part of each such path, once. Applied to every test and the start by
 * src/test/resources/robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetListing extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] names = ShadowArscAssetManager10.nativeList(ptr, path);
        if (names == null) {
            return null;
        }
        LinkedHashSet<String> direct = new LinkedHashSet<>();
        for (String name : names) {
            int slash = name.indexOf('/');
            direct.add(slash < 0 ? name : name.substring(0, slash));
        }
        return direct.toArray(new String[0]);
    }
}
