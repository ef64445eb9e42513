package com.sohu.android.plugin;

/**
 * The plugin framework's version, sent to the plugin server and compared with a plugin's minSTeamerVersion.
 */
public class FrameworkBuild {
    public static final int FRAMEWORK_VERSION = 1;
}
