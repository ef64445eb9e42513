package com.sohu.plugin.demo;

/**
 * Stand-in demo plugin's translucent activity (meta-data TRANSPARENT): it runs in ProxyTransparentActivity.
 */
public class DemoTranslucentActivity extends DemoActivity {
}
