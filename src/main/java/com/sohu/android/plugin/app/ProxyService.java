/*
 * Forwards Android service lifecycle callbacks from this host-side service to an IPluginService,
 * which is either a PluginService created through a plugin's class loader or, when
 * getPluginComponentName returns null as it does in this class, the shared PluginServiceManager.
 * pluginServieState records progress from uncreated to attached to created, and makeSureAttached
 * and makeSureCreated each advance it at most once. attachBaseContext starts attachment, either
 * synchronously or after initializing the plugin loader on PluginHandlerThread and posting back to
 * the main handler. Callbacks that can arrive before that work finishes go through
 * runAfterPluginServiceState, while onBind and onRebind force attachment and creation
 * synchronously.
 */
package com.sohu.android.plugin.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;

import com.sohu.android.plugin.constants.PluginConstants;
import com.sohu.android.plugin.internal.PluginHandlerThread;
import com.sohu.android.plugin.internal.PluginServiceManager;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;

/**
 * Description:
 * ProxyService
 */
public class ProxyService extends Service implements IProxyContextLoader{
	/**
	 * The states are ordered so that checks with < and >= tell whether attachment or creation has
	 * already happened.
	 */
	private static final int STATE_UNCREATED = 0;
	private static final int STATE_ATTACHED = 1;
	private static final int STATE_CREATED = 2;

	private int pluginServieState = STATE_UNCREATED;
	/**
	 * Set in onCreate and read only by onStartCommand to pick its sticky return code.
	 */
	private boolean mStartCompatibility = false;

	/**
	 * Null until the service is attached, so every forwarded call relies on the state checks
	 * having run first.
	 */
	private IPluginService pluginService;

	/**
	 * Creates the plugin service and attaches it to this proxy, if not done yet.
	 */
	private void makeSureAttached() {
		// This guard makes the method a no-op on repeat calls, so the posted attach from
		// attachBaseContext and a forced attach from onBind create only one plugin service.
		if (pluginServieState < STATE_ATTACHED) {
			// This is non-null here, because the null-component path in attachBaseContext sets
			// STATE_ATTACHED and so never reaches this line.
			ComponentName cn = getPluginComponentName();

			//请确保这里绝对先初始化host对应的插件
			final SHPluginLoader pluginLoader = SHPluginMananger.sharedInstance(getBaseContext())
					.loadPlugin(cn.getPackageName());

			PluginService pService;
			try {
				// The class is resolved through the plugin's own loader, and any failure,
				// including a cast failure, is rethrown unchecked and aborts the caller.
				pService = (PluginService) pluginLoader.newComponent(cn.getClassName());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			pService.setProxy(this);
			// The plugin receives the loader's plugin base context rather than the host's context.
			pService.attachBaseContext(pluginLoader.getPluginBaseContext());
			pluginService = pService;
			pluginServieState = STATE_ATTACHED;
		}
	}

	/**
	 * Calls onCreate of the plugin service, if not done yet.
	 */
	private void makeSureCreated() {
		if (pluginServieState < STATE_CREATED) {
			// This requires attachment first, because pluginService is still null before
			// makeSureAttached runs.
			pluginService.onCreate();
			pluginServieState = STATE_CREATED;
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		ComponentName componentName = getPluginComponentName();
		if (componentName != null) {
			final SHPluginLoader pluginLoader = SHPluginMananger.sharedInstance(getBaseContext())
					.loadPlugin(getPluginComponentName().getPackageName());

			// If the loader is already initialized, attachment finishes inside attachBaseContext;
			// otherwise the state stays uncreated until the main-thread post runs.
			if(pluginLoader.isInited()){
				makeSureAttached();
			} else {
				PluginHandlerThread.defaultHandler().post(new Runnable(){
					@Override
					public void run() {
						pluginLoader.init();
						PluginHandlerThread.mainHandler().post(new Runnable(){
							@Override
							public void run() {
								makeSureAttached();
							}
						});
					}
				});
			}
		} else {
			// With no plugin component, the shared manager stands in as the plugin service and is
			// marked attached at once, and its onCreate still runs later through makeSureCreated.
			PluginServiceManager pluginServiceManager = PluginServiceManager.sharedInstance(this);
			pluginServiceManager.setProxyService(this);
			pluginService = pluginServiceManager;
			pluginServieState = STATE_ATTACHED;
		}
	}

	/**
	 *  Ensure that the running in the proxy is attached.
	 * @param pluginServieState   The state service expected to perform.
	 * @param runnable   Run
	 */
	private void runAfterPluginServiceState(final int pluginServieState, final Runnable runnable){
		// The deferred branch does not check the state again before running the runnable.
		if(this.pluginServieState >= pluginServieState){
			runnable.run();
		}  else {
			// Queue behind pending work on the handler thread, then run on the main thread.
			PluginHandlerThread.defaultHandler().post(new Runnable(){
				@Override
				public void run() {
					PluginHandlerThread.mainHandler().post(runnable);
				}
			});
		}
	}

	@Override
	public void onCreate() {
		// ECLAIR is API level 5, so only apps targeting levels 1 to 4 get compatibility sticky
		// behavior.
		mStartCompatibility = getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ECLAIR;
		// onCreate can come before an asynchronous attach completes, so creation waits for
		// STATE_ATTACHED.
		runAfterPluginServiceState(STATE_ATTACHED, new Runnable(){
			@Override
			public void run() {
				makeSureCreated();
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A binder must be returned at once, so attachment and creation are forced here instead of
		// being deferred.
		makeSureAttached();
		makeSureCreated();

		// Unlike the other callbacks, onBind passes the intent through without converting it with
		// getPluginIntent.
		return pluginService.onBind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		makeSureAttached();
		makeSureCreated();
		pluginService.onRebind(getPluginIntent(intent));
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// No attach or create step runs here, so this assumes an earlier bind has set
		// pluginService.
		return pluginService.onUnbind(getPluginIntent(intent));
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		runAfterPluginServiceState(STATE_CREATED, new Runnable(){
			@Override
			public void run() {
				pluginService.onStart(getPluginIntent(intent), startId);
			}
		});
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		runAfterPluginServiceState(STATE_CREATED, new Runnable(){
			@Override
			public void run() {
				pluginService.onStartCommand(getPluginIntent(intent), flags, startId);
			}
		});
		// The value is returned before the deferred plugin call runs, so the plugin's own
		// onStartCommand result is discarded.
		return mStartCompatibility ? START_STICKY_COMPATIBILITY : START_STICKY;
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		runAfterPluginServiceState(STATE_CREATED, new Runnable(){
			@Override
			public void run() {
				pluginService.onConfigurationChanged(newConfig);
			}
		});
	}

	@Override
	public void onDestroy() {
		runAfterPluginServiceState(STATE_CREATED, new Runnable(){
			@Override
			public void run() {
				pluginService.onDestroy();
			}
		});
	}

	@Override
	public void onLowMemory() {
		runAfterPluginServiceState(STATE_CREATED, new Runnable(){
			@Override
			public void run() {
				pluginService.onLowMemory();
			}
		});
	}

	@Override
	public void onTaskRemoved(final Intent rootIntent) {
		runAfterPluginServiceState(STATE_CREATED, new Runnable(){
			@Override
			public void run() {
				pluginService.onTaskRemoved(getPluginIntent(rootIntent));
			}
		});
	}

	@Override
	public void onTrimMemory(final int level) {
		runAfterPluginServiceState(STATE_CREATED, new Runnable(){
			@Override
			public void run() {
				pluginService.onTrimMemory(level);
			}
		});
	}

	@Override
	public ComponentName getPluginComponentName() {
		// Returning null selects the PluginServiceManager path in attachBaseContext and
		// getPluginIntent, and an override that returns a component switches both to a specific
		// plugin service.
		return null;
	}

	public String getDefaultPluginName() {
		return PluginConstants.DEFAULT_PLUGIN;
	}


	Intent getPluginIntent(final Intent intent){
		Intent pluginIntent;
		// With no plugin component, the wrapped Intent stored under PLUGIN_INTENT_NAME is
		// preferred, or else a copy with its component cleared so that it no longer targets this
		// proxy. A null intent falls through to the last branch and returns null.
		if(getPluginComponentName() == null && intent != null){
			pluginIntent = intent.getParcelableExtra(PluginConstants.PLUGIN_INTENT_NAME);
			if(pluginIntent == null){
				pluginIntent = new Intent(intent);
				pluginIntent.setComponent(null);
			}
		} else if(intent != null && pluginService != null){
			pluginIntent = intent;
			// This changes the caller's intent in place so that its extras unparcel with the
			// plugin's classes.
			pluginIntent.setExtrasClassLoader(pluginService.getClass().getClassLoader());
		}else {
			pluginIntent = intent;
		}
		return pluginIntent;
	}
}
