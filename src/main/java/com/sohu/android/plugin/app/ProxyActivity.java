package com.sohu.android.plugin.app;

/**
 * The manifest's proxy activity for plugin activities.
 */
public class ProxyActivity extends BaseProxyActivity {
}
