/*
 * Forwards up-navigation calls to the matching PluginActivity methods and reads the parent name
 * straight from the ActivityInfo field. None of the methods adds logic of its own.
 */
package android.support.v4.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.sohu.android.plugin.app.PluginActivity;

/**
 * Utilities for availability level JellyBean APIs for navigating up to parent
 * activities.
 */
class PluginNavUtilsJB {
	public static Intent getParentActivityIntent(PluginActivity activity) {
		return activity.getParentActivityIntent();
	}

	public static boolean shouldUpRecreateTask(PluginActivity activity, Intent targetIntent) {
		return activity.shouldUpRecreateTask(targetIntent);
	}

	public static void navigateUpTo(PluginActivity activity, Intent upIntent) {
		activity.navigateUpTo(upIntent);
	}

	public static String getParentActivityName(ActivityInfo info) {
		return info.parentActivityName;
	}
}
