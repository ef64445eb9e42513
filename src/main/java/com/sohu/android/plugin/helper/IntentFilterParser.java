/*
 * Reads a plugin APK's compiled AndroidManifest.xml through an AssetManager and collects the
 * package name, the intent filters of activities, services and receivers, and the authorities of
 * content providers. parserIntentFilters must be called first. It allocates fresh maps and walks
 * the manifest with parseManifest, which hands each component element to parsePackageItem, which
 * in turn hands each intent-filter element to parseIntentFilter. All three share one
 * XmlResourceParser and use the same depth test, so each nested method consumes only its own
 * element's subtree and returns with the parser on that element's end tag. Results are read
 * afterwards through the getters, which return null before the first parse.
 */
package com.sohu.android.plugin.helper;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.PatternMatcher;
import android.text.TextUtils;

import com.sohu.android.plugin.internal.PluginPackageManager;
import com.sohu.android.plugin.utils.IOUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

// 解析插件的IntentFilters，插件的PackageName以及ProviderInfo
public class IntentFilterParser {
    /**
     * Namespace URI of android: attributes; getAttributeValue with it finds android:name,
     * android:host and the rest, while the manifest's package attribute has no namespace and is
     * read with null.
     */
    private final static String ANDROID_RESOURCES = "http://schemas.android.com/apk/res/android";

    /**
     * Opened by name from the given AssetManager and read in its compiled binary form by
     * XmlResourceParser.
     */
    private static final String ANDROID_MANIFEST_FILENAME = "AndroidManifest.xml";

    private AssetManager asset;
    public IntentFilterParser(AssetManager asset) {
        this.asset = asset;
    }

    /**
     * Set from the manifest element's package attribute during parsing and also used to expand
     * relative component names, so it stays null until a parse has seen that element.
     */
    private String packageName;
    public String getPackageName() {
        return packageName;
    }

    // Activity 0, Service 1, Receiver 2
    Map<IntentFilter, String>[] pluginIntentFilters;
    /**
     * Returns the array itself, indexed by PluginPackageManager's ACTIVITY_INDEX, SERVICE_INDEX
     * and RECEIVER_INDEX; each map goes from one parsed filter to the full class name of the
     * component that declared it.
     */
    public Map<IntentFilter, String>[] getPluginIntentFilters() {
        return pluginIntentFilters;
    }

    /**
     * Maps each provider authority to the provider's ComponentName; a provider listing several
     * authorities appears under each of them.
     */
    Map<String, ComponentName> pluginProviderInfos;
    public Map<String, ComponentName> getPluginProviderInfos() {
        return pluginProviderInfos;
    }

    /**
     * Replaces all result maps, so a second call discards earlier results, then opens the manifest
     * and parses it. Any exception from opening or parsing is swallowed, leaving the maps with
     * whatever was added before the failure; the parser is closed in every case.
     */
    public void parserIntentFilters() {
        // Raw array creation because Java cannot create an array of a generic type; its size 3
        // matches the three index constants used below.
        pluginIntentFilters = new Map[3];
        pluginIntentFilters[PluginPackageManager.ACTIVITY_INDEX] = new HashMap<IntentFilter, String>();
        pluginIntentFilters[PluginPackageManager.SERVICE_INDEX] = new HashMap<IntentFilter, String>();
        pluginIntentFilters[PluginPackageManager.RECEIVER_INDEX] = new HashMap<IntentFilter, String>();
        pluginProviderInfos = new HashMap<String, ComponentName>();
        XmlResourceParser parser = null;
        try {
            parser = asset.openXmlResourceParser(ANDROID_MANIFEST_FILENAME);
            parseManifest(parser);
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(parser);
        }
    }

    /**
     * Walks the document from its start until END_DOCUMENT or an end tag no deeper than the
     * starting depth; end tags and text are skipped, so only start tags are inspected.
     */
    private void parseManifest(XmlResourceParser parser) throws Exception {
        final int outerDepth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName == null) {
                continue;
            }
            if (tagName.equals("manifest")) {
                // The manifest element is the document root, so packageName is set before any
                // component below it is seen.
                packageName = parser.getAttributeValue(null, "package");
            }
            // Read for every start tag, but only the four component tags below use it; a component
            // without android:name is skipped.
            String componentName = parser.getAttributeValue(ANDROID_RESOURCES, "name");
            if (tagName.equals("activity")) {
                if (componentName != null) {
                    // parsePackageItem consumes the whole activity element, so its intent-filter
                    // children never reach this loop.
                    parsePackageItem(componentName, pluginIntentFilters[PluginPackageManager.ACTIVITY_INDEX], parser);
                }
            } else if (tagName.equals("service")) {
                if (componentName != null) {
                    parsePackageItem(componentName, pluginIntentFilters[PluginPackageManager.SERVICE_INDEX], parser);
                }
            } else if (tagName.equals("receiver")) {
                if (componentName != null) {
                    parsePackageItem(componentName, pluginIntentFilters[PluginPackageManager.RECEIVER_INDEX], parser);
                }
            }  else if (tagName.equals("provider")) {
                if (componentName != null) {
                    String authorities = parser.getAttributeValue(ANDROID_RESOURCES, "authorities");
                    if (authorities != null) {
                        // Relative names are expanded: with package com.example, ".data.Store"
                        // becomes com.example.data.Store; a name without a leading dot is kept as
                        // it is.
                        if (componentName.startsWith(".")) {
                            componentName = packageName + componentName;
                        }
                        ComponentName cn = new ComponentName(packageName, componentName);
                        // Authorities are separated by ';': for "a.b;c.d" both "a.b" and "c.d" map
                        // to the same ComponentName, and a repeated authority overwrites the
                        // earlier entry.
                        if (authorities.indexOf(';') == -1) {
                            pluginProviderInfos.put(authorities, cn);
                        } else {
                            String[] auths = authorities.split(";");
                            for (int i = 0; i < auths.length; i++) {
                                pluginProviderInfos.put(auths[i], cn);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called with the parser on the component's start tag; reads until that element's end tag and
     * turns each intent-filter child into an IntentFilter mapped to the expanded class name.
     * Example: for an activity at depth 3 with a filter at depth 4, the filter's end tag has depth
     * 4 > 3 and the loop goes on, while the activity's end tag has depth 3 and ends it.
     */
    private void parsePackageItem(String componentName, Map<IntentFilter, String> intentFilters,
                                  XmlResourceParser parser) throws Exception{
        final int outerDepth = parser.getDepth();
        if (componentName.startsWith(".")) {
            componentName = packageName + componentName;
        }
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }

            String tagName = parser.getName();
            if (tagName == null) {
                continue;
            }

            if (tagName.equals("intent-filter")) {
                IntentFilter mFilter = new IntentFilter();
                parseIntentFilter(mFilter, parser);
                // Each filter is a new object used as a key, so a component with two intent-filter
                // elements gets two entries with the same class name.
                intentFilters.put(mFilter, componentName);
            }
            //TODO meta data and other attributes are ignored currently
        }
    }

    /**
     * Fills mFilter from the action, category and data children of one intent-filter element,
     * leaving the parser on its end tag; missing or empty attribute values are ignored. The NewApi
     * lint check is suppressed because the scheme-specific-part calls below run only behind a
     * KITKAT version check.
     */
    @SuppressLint("NewApi")
    private void parseIntentFilter(IntentFilter mFilter, XmlResourceParser attrs) throws Exception {

        final int outerDepth = attrs.getDepth();
        int type;
        while ((type = attrs.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || attrs.getDepth() > outerDepth)) {
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }

            String tagName = attrs.getName();
            if (tagName == null) {
                continue;
            }

            if (tagName.equals("action")) {
                String value = attrs.getAttributeValue(ANDROID_RESOURCES, "name");
                if(!TextUtils.isEmpty(value)) {
                    mFilter.addAction(value);
                }
            } else if (tagName.equals("category")) {
                String value = attrs.getAttributeValue(ANDROID_RESOURCES, "name");
                if(!TextUtils.isEmpty(value)) {
                    mFilter.addCategory(value);
                }
            } else if (tagName.equals("data")) {
                String host = attrs.getAttributeValue(ANDROID_RESOURCES, "host");
                String port = attrs.getAttributeValue(ANDROID_RESOURCES, "port");
                // A port is only added together with a host: a data element with a port but no
                // host adds no authority, and a missing port is passed to addDataAuthority as
                // null.
                if (!TextUtils.isEmpty(host)) {
                    mFilter.addDataAuthority(host, port);
                }
                String scheme = attrs.getAttributeValue(ANDROID_RESOURCES, "scheme");
                if (!TextUtils.isEmpty(scheme)) {
                    mFilter.addDataScheme(scheme);
                }
                String path = attrs.getAttributeValue(ANDROID_RESOURCES, "path");
                if (!TextUtils.isEmpty(path)) {
                    // The three path attributes map to PatternMatcher literal, prefix and
                    // simple-glob matching in turn; one data element may add more than one of
                    // them.
                    mFilter.addDataPath(path, PatternMatcher.PATTERN_LITERAL);
                }
                String pathPrefix = attrs.getAttributeValue(ANDROID_RESOURCES, "pathPrefix");
                if (!TextUtils.isEmpty(pathPrefix)) {
                    mFilter.addDataPath(pathPrefix, PatternMatcher.PATTERN_PREFIX);
                }
                String pathPattern = attrs.getAttributeValue(ANDROID_RESOURCES, "pathPattern");
                if (!TextUtils.isEmpty(pathPattern)) {
                    mFilter.addDataPath(pathPattern, PatternMatcher.PATTERN_SIMPLE_GLOB);
                }
                String mimeType = attrs.getAttributeValue(ANDROID_RESOURCES, "mimeType");
                if (!TextUtils.isEmpty(mimeType)) {
                    mFilter.addDataType(mimeType);
                }

                // addDataSchemeSpecificPart exists only from API 19, so on older devices ssp,
                // sspPrefix and sspPattern are not read.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String ssp = attrs.getAttributeValue(ANDROID_RESOURCES, "ssp");
                    if (!TextUtils.isEmpty(ssp)) {
                        mFilter.addDataSchemeSpecificPart(ssp, PatternMatcher.PATTERN_LITERAL);
                    }
                    String sspPrefix = attrs.getAttributeValue(ANDROID_RESOURCES, "sspPrefix");
                    if (!TextUtils.isEmpty(sspPrefix)) {
                        mFilter.addDataSchemeSpecificPart(sspPrefix, PatternMatcher.PATTERN_PREFIX);
                    }
                    String sspPattern = attrs.getAttributeValue(ANDROID_RESOURCES, "sspPattern");
                    if (!TextUtils.isEmpty(sspPattern)) {
                        mFilter.addDataSchemeSpecificPart(sspPattern, PatternMatcher.PATTERN_SIMPLE_GLOB);
                    }
                }
            }
            //TODO priority is ignored currently
        }
    }
}
