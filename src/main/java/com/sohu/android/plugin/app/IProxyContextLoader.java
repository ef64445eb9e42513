/*
 * Lets code ask a host proxy component which plugin component it hosts.
 */
package com.sohu.android.plugin.app;

import android.content.ComponentName;

/**
 * A host proxy component that runs one fixed plugin component (null: the plugin component comes
 * with each intent).
 */
public interface IProxyContextLoader {

    ComponentName getPluginComponentName();
}
