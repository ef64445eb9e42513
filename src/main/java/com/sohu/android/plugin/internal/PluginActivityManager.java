/*
 * Keeps one task's plugin activities as a stack of weak references, newest on top, and applies
 * launch flags to it. Each launch passes its intent through tidyUpStack, which may finish proxies,
 * reorder entries or pick an existing instance to reuse. That call also drops any entry whose
 * activity was collected. createPluginActivity then either pushes a new plugin activity or gives a
 * reused one to the new proxy.
 */
package com.sohu.android.plugin.internal;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.sohu.android.plugin.app.BaseProxyActivity;
import com.sohu.android.plugin.app.PluginActivity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * 剥离插件的Activity和Activity栈相关的处理
 * 
 */
public class PluginActivityManager {
	/**
	 * Iteration runs from the bottom to the top. An entry whose referent was collected stays here
	 * until a later sweep removes it.
	 */
	private Stack<WeakReference<PluginActivity>> pluginActivitys = new Stack<WeakReference<PluginActivity>>();
	
	private SHPluginMananger pluginMananger;
	
	PluginActivityManager(){
		this.pluginMananger = SHPluginMananger.mananger;
	}
	
	public Stack<WeakReference<PluginActivity>> getPluginActivitys() {
		return pluginActivitys;
	}

	/**
	 * Returns null when it creates and pushes a new instance. When tidyUpStack picks an existing
	 * instance, that instance moves to the new proxy. The proxy that held it gets a blank
	 * PluginActivity with the plugin's base context, and that old proxy is returned.
	 */
	public BaseProxyActivity createPluginActivity(SHPluginLoader pluginLoader,
			BaseProxyActivity proxyActivity, Intent pluginIntent) {
		ComponentName pluginComponentName = pluginIntent.getComponent();
		String pluginName = pluginComponentName.getPackageName();
		String className = pluginComponentName.getClassName();
		//清理堆栈
		PluginActivity pluginActivity = tidyUpStack(pluginIntent);
		BaseProxyActivity oldProxyActivity = null;
		if (pluginActivity == null) {
			pluginActivity = createPluginActivity(pluginName, className);
			proxyActivity.setPluginActivity(pluginActivity);
			pluginActivity.attachBaseContext(pluginMananger.loadPlugin(pluginName)
					.getPluginBaseContext());
		} else {
			oldProxyActivity = pluginActivity.getProxy();
			PluginActivity emptyActivity = new PluginActivity();
			emptyActivity.attachBaseContext(pluginMananger.loadPlugin(pluginName)
					.getPluginBaseContext());
			oldProxyActivity.setPluginActivity(emptyActivity);
			proxyActivity.setPluginActivity(pluginActivity);
		}
		return oldProxyActivity;
	}

	public void startPluginActivityForResult(BaseProxyActivity activity,
			Intent proxyIntent, int requestCode, Bundle options) {
		// The stack is adjusted before the proxy starts, and the instance tidyUpStack returns is
		// ignored here.
		tidyUpStack(proxyIntent);
		activity.startActivityForResult(proxyIntent, requestCode, options);
	}
	
	/**
	 * Collected entries are removed too. Matches are gathered first and removed after the loop,
	 * since removing during iteration would throw ConcurrentModificationException.
	 */
	public void removePluginActivity(PluginActivity pluginActivity){
		List<WeakReference<PluginActivity>> deleteActivities = new LinkedList<WeakReference<PluginActivity>>();
		for (WeakReference<PluginActivity> pluginActivityRef : pluginActivitys) {
			PluginActivity activity = pluginActivityRef.get();
			if(activity == null || activity == pluginActivity){
				deleteActivities.add(pluginActivityRef);	
			}
		}
		pluginActivitys.removeAll(deleteActivities);
	}
	
	private PluginActivity tidyUpStack(Intent pluginIntent){
		ComponentName pluginComponentName = pluginIntent.getComponent();
		String pluginName = pluginComponentName.getPackageName();
		String className = pluginComponentName.getClassName();
		int flags = pluginIntent.getFlags();
		PluginActivity pluginActivity = null;
		List<WeakReference<PluginActivity>> deleteActivities = new LinkedList<WeakReference<PluginActivity>>();
		WeakReference<PluginActivity> activityRef = null;
		
		if ((Intent.FLAG_ACTIVITY_CLEAR_TASK & flags) != 0) {
			clearTask();
		}
		
		// The first match found is the oldest one, and every live entry above it is marked for
		// finishing. For example, with stack A,B,C and clear-top for B, C is finished. With no
		// match nothing is removed.
		if ((Intent.FLAG_ACTIVITY_CLEAR_TOP & flags) != 0) {
			synchronized (pluginActivitys) {
				Iterator<WeakReference<PluginActivity>> iterator = pluginActivitys.iterator();
				while (iterator.hasNext()) {
					activityRef = iterator.next();
					PluginActivity activity = activityRef.get();
					if (activity != null) {
						if (pluginActivity != null) {
							deleteActivities.add(activityRef);
						} else {
							if (isMatchActivity(pluginName, className, activity))
								pluginActivity = activity;
						}
					}
				}
			}
		}
		
		// Single-top reuses an instance only when it is already on top.
		if (pluginActivity == null && (Intent.FLAG_ACTIVITY_SINGLE_TOP & flags) != 0) {
			pluginActivity = isPluginActivityTop(pluginComponentName);
		}
		
		if (pluginActivity == null && (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT & flags) != 0) {
			synchronized (pluginActivitys) {
				Iterator<WeakReference<PluginActivity>> iterator = pluginActivitys.iterator();
				while (iterator.hasNext()) {
					activityRef = iterator.next();
					PluginActivity activity = activityRef.get();
					if (activity != null) {
						if (isMatchActivity(pluginName, className, activity)) {
							pluginActivity = activity;
							break;
						}
					}
				}
				// activityRef still holds the matched entry because the loop broke on it.
				if (pluginActivity != null) {
					pluginActivitys.remove(activityRef);
					pluginActivitys.push(activityRef);
				}
			}	
		}
		
		if (deleteActivities.size() > 0) {
			finishActivities(deleteActivities);
			pluginActivitys.removeAll(deleteActivities);
			deleteActivities.clear();
		}
		
		// This sweep runs whatever flags were set.
		for (WeakReference<PluginActivity> pluginActivityRef : pluginActivitys) {
			PluginActivity activity = pluginActivityRef.get();
			if(activity == null){
				deleteActivities.add(pluginActivityRef);	
			}
		}
		pluginActivitys.removeAll(deleteActivities);
		return pluginActivity;
	}
	
	/**
	 * Pops collected references off the top until a live one appears. It returns that activity
	 * only if it matches, and null on an empty stack or a different top.
	 */
	public PluginActivity isPluginActivityTop(ComponentName componentName){
		PluginActivity activity = null;
		while (activity == null) {
			if (pluginActivitys.isEmpty())
				break;
			WeakReference<PluginActivity> activityRef = pluginActivitys.peek();
			activity = activityRef.get();
			if (activity == null) {
				pluginActivitys.pop();
				continue;
			} else if (isMatchActivity(componentName.getPackageName(),
					componentName.getClassName(), activity)) {
				return activity;
			} else {
				break;
			}
		}
		return null;
	}
	
	/**
	 * The plugin loader builds the class by name. Any failure, including a class that is not a
	 * PluginActivity, is rethrown unchecked.
	 */
	private PluginActivity createPluginActivity(String pluginName,
			String className) {
		try {
			PluginActivity pluginActivity = (PluginActivity) pluginMananger.loadPlugin(
					pluginName).newComponent(className);
			pluginActivitys.push(new WeakReference<PluginActivity>(pluginActivity));
			return pluginActivity;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Only the proxies of live entries are finished.
	 */
	private void finishActivities(List<WeakReference<PluginActivity>> finishActivities){
		for (WeakReference<PluginActivity> pluginActivityRef : finishActivities) {
			PluginActivity pluginActivity = pluginActivityRef.get();
			if (pluginActivity != null) {
				pluginActivity.getProxy().finish();
			}
		}
	}

	public void clearTask(){
		finishActivities(pluginActivitys);
		pluginActivitys.clear();
	}
	
	/**
	 * Both the package name and the runtime class name must equal the component's.
	 */
	private boolean isMatchActivity(String pluginName, String className,PluginActivity pluginActivity){
		return pluginActivity.getPackageName().equals(pluginName) && pluginActivity.getClass().getName().equals(className);
	}
}
