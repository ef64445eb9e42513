package com.sohu.android.plugin.app;

/**
 * The manifest's proxy activity, with a translucent theme, for plugin activities whose meta-data
 * TRANSPARENT is true.
 */
public class ProxyTransparentActivity extends BaseProxyActivity {
}
