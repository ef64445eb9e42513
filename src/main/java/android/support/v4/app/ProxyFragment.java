/*
 * Stands in the host layout for a fragment that lives in a plugin. Its arguments, built by
 * newPluginBundle or by onInflate for XML tags, name the plugin, the fragment class, that class's
 * args and an optional loading layout. onCreateView returns a frame. Once the plugin loader is
 * initialised, immediately or after background init, it instantiates the named PluginHostFragment
 * and adds it as a child into that frame. Intents sent before the child exists are held and passed
 * through its arguments.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sohu.android.plugin.internal.PluginHandlerThread;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.valsaro.ui_plugin.R;

public class ProxyFragment extends Fragment {

	public static final String PLUGIN_FRAGMENT_TAG = "steamer:support:fragments";

	public static Bundle newPluginBundle(String pluginName, String fname, Bundle args) {
		return newPluginBundle(pluginName, fname, args, 0);
	}

	/**
	 * All four keys are always written, so the private getters below find them. A loadingLayoutId
	 * of 0 selects the built-in text placeholder.
	 */
	public static Bundle newPluginBundle(String pluginName, String fname, Bundle args, int loadingLayoutId) {
		Bundle b = new Bundle();
		b.putString("pluginName", pluginName);
		b.putString("pluginFragmentName", fname);
		b.putBundle("pluginArgs", args);
		b.putInt("loadingLayoutId", loadingLayoutId);
		return b;
	}

	public ProxyFragment() {
	}

	public ProxyFragment(String pluginName, String fname, Bundle args, int loadingLayoutId) {
		super();
		mArguments = newPluginBundle(pluginName, fname, args, loadingLayoutId);
	}

	private String getPluginName() {
		return this.getArguments().getString("pluginName");
	}

	private String getPluginFragmentName() {
		return this.getArguments().getString("pluginFragmentName");
	}

	private Bundle getPluginArgs() {
		return this.getArguments().getBundle("pluginArgs");
	}

	private int getLoadingLayoutId() {
		return this.getArguments().getInt("loadingLayoutId");
	}

	private static final String ANDROID_RESOURCES = "http://schemas.android.com/apk/res/android";

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		// Expects android:name in the form "plugin/Fragment". For
		// "com.example.plugin/.MainFragment" the split gives ["com.example.plugin",
		// ".MainFragment"], and the leading dot expands to "com.example.plugin.MainFragment". The
		// loading layout comes from android:src, or 0 when it is absent.
		String name = attrs.getAttributeValue(ANDROID_RESOURCES, "name");
		String cNames[] = name.split("/");
		int loadingLayoutId = attrs.getAttributeResourceValue(ANDROID_RESOURCES, "src", 0);
		String pluginName = cNames[0];
		String pluginFragmentName = cNames[1];
		if (pluginFragmentName.charAt(0) == '.') {
			pluginFragmentName = pluginName + pluginFragmentName;
		}
		mArguments = newPluginBundle(pluginName, pluginFragmentName, null, loadingLayoutId);
	}

	Intent pluginIntent;
	private PluginHostFragment pluginFragment;

	public Fragment getPluginFragment() {
		return pluginFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final SHPluginLoader pluginLoader = SHPluginMananger.sharedInstance(this.getActivity()).loadPlugin(getPluginName());
		final ViewGroup rootView = new FrameLayout(this.getActivity());
		rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// This id is the container id used by the child transaction in doAddPluginFragment, so the
		// frame must carry it before any add runs.
		rootView.setId(R.dimen.abc_action_bar_default_height_material);

		if (pluginLoader.isInited()) {
			doAddPluginFragment(pluginLoader, rootView);
		} else {
			int layoutId = getLoadingLayoutId();
			if (layoutId == 0) {
				TextView tv = new TextView(getActivity());
				tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				tv.setGravity(Gravity.CENTER);
				tv.setText("正在加载...");
				rootView.addView(tv);
			} else {
				inflater.inflate(layoutId, rootView, true);
			}

			// Initialise the plugin in the background, then add its fragment on the main thread
			PluginHandlerThread.defaultHandler().post(new Runnable() {

				@Override
				public void run() {
					// init runs on the background handler. The add is posted back to the main
					// handler because view changes and fragment transactions belong on the main
					// thread.
					pluginLoader.init();
					PluginHandlerThread.mainHandler().post(new Runnable() {

						@Override
						public void run() {
							// Nothing to add once this view is gone (fragment removed, detached or
							// destroyed). The loading placeholder is removed before the plugin
							// fragment is added to the same frame.
							if (getView() != rootView) {
								return;
							}
							rootView.removeAllViews();
							doAddPluginFragment(pluginLoader, rootView);
						}
					});
				}
			});
		}
		return rootView;
	}

	private void doAddPluginFragment(final SHPluginLoader pluginLoader, final View rootView) {
		// The child is created once per ProxyFragment and reused when the view is rebuilt. The
		// isAdded check below stops the same instance from being added twice.
		if (pluginFragment == null) {
			Bundle args = getPluginArgs();
			// A pending intent from sendIntent goes into the args under "pluginIntent", where
			// PluginHostFragment.onViewCreated hands it to onNewIntent. A newly created args
			// bundle is stored back under "pluginArgs". The field is cleared so the intent is
			// passed on only once.
			if (pluginIntent != null) {
				if (args == null) {
					args = new Bundle();
					this.getArguments().putBundle("pluginArgs", args);
				}
				args.putParcelable("pluginIntent", pluginIntent);
				pluginIntent = null;
			}
			// Passing the plugin base context makes Fragment.instantiate load the class through
			// that context's class loader. The named class must extend PluginHostFragment for the
			// cast to succeed.
			pluginFragment = (PluginHostFragment) PluginHostFragment.instantiate(pluginLoader.getPluginBaseContext(), getPluginFragmentName(), args);
		}
		// commitAllowingStateLoss lets the deferred add go through even if the host's state has
		// already been saved.
		if (!pluginFragment.isAdded())
			getChildFragmentManager().beginTransaction().add(rootView.getId(), pluginFragment, mTag).commitAllowingStateLoss();
	}

	/**
	 * Saves only this fragment's own state; child fragment state is not saved.
	 */
	@Override
	void performSaveInstanceState(Bundle outState) {
		onSaveInstanceState(outState);
	}

	/**
	 * Delivers straight to the child once it exists. Otherwise only the latest intent is kept
	 * until doAddPluginFragment hands it over.
	 */
	public void sendIntent(Intent intent) {
		if (pluginFragment != null) {
			pluginFragment.onNewIntent(intent);
			pluginIntent = null;
		} else {
			pluginIntent = intent;
		}
	}

}
