/*
 * Lets a proxy component hand itself to the plugin component it runs.
 */
package com.sohu.android.plugin.app;

/**
 * A plugin component run by a proxy component of the host.
 */
public interface IPluginBundle<T> {

    void setProxy(T proxy);
}
