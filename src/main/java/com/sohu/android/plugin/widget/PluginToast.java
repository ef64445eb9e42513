/*
 * Builds toasts on the context PluginHelper.getHostContext gives for the caller's context, not on
 * the caller's own context.
 */
package com.sohu.android.plugin.widget;

import android.content.Context;
import android.widget.Toast;

import com.sohu.android.plugin.helper.PluginHelper;

public class PluginToast {
	public static Toast makeText(Context context, CharSequence text, int duration){
		return Toast.makeText(PluginHelper.getHostContext(context), text, duration);
	}
}
