/*
 * Lets a fragment that lives in a plugin use its plugin's resources. The framework callbacks are
 * final and forward to onPlugin* hooks, passing an inflater or menu inflater bound to the plugin
 * context instead of the host's. That context is built lazily from the loader found for the
 * concrete class, using the theme from getThemeResId, then cached. View inflation, menus, resource
 * lookups and animations all share it. Activity starts are rewritten to the loader's proxy intent
 * when it offers one, and an intent stored in the arguments under "pluginIntent" reaches
 * onNewIntent after the view exists.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sohu.android.plugin.content.PluginContextThemeWrapper;
import com.sohu.android.plugin.internal.SHPluginLoader;

/**
 * Base fragment for plugins. Views, menus, resources and animations are
 * resolved against the plugin's context when a plugin loader is available.
 */
public class PluginHostFragment extends Fragment {
	public PluginHostFragment() {
	}

	public void onNewIntent(Intent intent) {
	}

	/**
	 * Looked up per concrete subclass while the instance is constructed. When it is null the
	 * fragment is not running as a plugin, and every method below falls back to host behaviour.
	 */
	private SHPluginLoader pluginLoader = SHPluginLoader.getPluginLoader(getClass());
	private ContextThemeWrapper pluginContext;
	private MenuInflater mMenuInflater;

	/**
	 * Subclasses override this to theme the plugin context. It is read only the first time
	 * getPluginContext builds the wrapper, so a later change has no effect.
	 */
	public int getThemeResId() {
		return android.R.style.Theme_Light;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// cloneInContext keeps the host inflater's settings but resolves layouts and themes from
		// the plugin context.
		return onPluginCreateView((pluginLoader != null ? inflater.cloneInContext(getPluginContext()) : inflater), container, savedInstanceState);
	}

	public View onPluginCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		onPluginViewCreated(view, savedInstanceState);
		// This runs after the hook, so the subclass's views already exist when onNewIntent
		// receives the intent that ProxyFragment places in the arguments.
		if (mArguments != null) {
			Intent pluginIntent = mArguments.getParcelable("pluginIntent");
			if (pluginIntent != null) {
				onNewIntent(pluginIntent);
			}
		}
	}
	public void onPluginViewCreated(View view, Bundle savedInstanceState){
		
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		onPluginCreateOptionsMenu(menu, (pluginLoader != null ? getPluginMenuInflater() : inflater));
	}

	public void onPluginCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	/**
	 * Resolution order is the cached wrapper first, then the host activity when there is no
	 * loader, then a new wrapper. The activity is not cached, so later calls return whatever
	 * activity is current.
	 */
	public Context getPluginContext() {
		if (pluginContext != null) {
			return pluginContext;
		} else if (pluginLoader == null) {
			return this.getActivity();
		} else {
			pluginContext = new PluginContextThemeWrapper(pluginLoader.getPluginBaseContext(), getThemeResId());
			return pluginContext;
		}
	}

	protected MenuInflater getPluginMenuInflater() {
		if (mMenuInflater == null) {
			mMenuInflater = new MenuInflater(getPluginContext());
		}
		return mMenuInflater;
	}

	public final Resources getPluginResources() {
		return getPluginContext().getResources();
	}

	public final CharSequence getPluginText(int resId) {
		return getPluginResources().getText(resId);
	}

	public final String getPluginString(int resId) {
		return getPluginResources().getString(resId);
	}

	public final String getPluginString(int resId, Object... formatArgs) {
		return getPluginResources().getString(resId, formatArgs);
	}

	@Override
	public void startActivity(Intent intent) {
		if (pluginLoader != null) {
			// A null proxy leaves the original intent unchanged.
			Intent intentProxy = pluginLoader.getProxyActivityIntent(intent);
			if (intentProxy != null) {
				intent = intentProxy;
			}
		}
		super.startActivity(intent);
	}

	/**
	 * Does nothing unless the hosting activity implements IHostFragmentActivity.
	 */
	public void sendIntentToHost(Intent intent) {
		FragmentActivity activity = getActivity();
		if (activity instanceof IHostFragmentActivity) {
			((IHostFragmentActivity) activity).onNewPluginIntent(this, intent);
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (pluginLoader != null) {
			Intent intentProxy = pluginLoader.getProxyActivityIntent(intent);
			if (intentProxy != null) {
				intent = intentProxy;
			}
		}
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation animation = null;
		try {
			// Loads from the plugin context so nextAnim resolves against plugin resources. If the
			// resource cannot be found, the NotFoundException is swallowed and null is returned,
			// as if no animation had been requested.
			animation = AnimationUtils.loadAnimation(getPluginContext(), nextAnim);
		} catch (Resources.NotFoundException e) {}
		return animation;
	}
}
