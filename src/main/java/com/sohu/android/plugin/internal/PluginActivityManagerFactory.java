/*
 * Lazily creates and keeps one PluginActivityManager per task affinity, so activities with the
 * same affinity share one stack.
 */
package com.sohu.android.plugin.internal;

import java.util.HashMap;
import java.util.Map;

public class PluginActivityManagerFactory {
	private static Map<String, PluginActivityManager> pluginActivityManagers = new HashMap<String, PluginActivityManager>();
	
	public static PluginActivityManager getPluginActivityManager(String taskAffinity){
		PluginActivityManager activityManager = pluginActivityManagers.get(taskAffinity);
		if(activityManager == null){
			activityManager = new PluginActivityManager();
			pluginActivityManagers.put(taskAffinity, activityManager);
		}
		return activityManager;
	}
}
