/*
 * Schedules recurring checks for newer plugin versions, downloads each newer plugin together with
 * its dependencies, and installs them once the downloads finish. A check is a delayed handler
 * message on the plugin handler thread, and its due time is stored in PluginPreferences either
 * globally or per plugin; a change to a connected network re-arms it. checkUpdate sends the
 * installed versions to the update service, and every reply entry with a higher version code is
 * queued in DownloadManager with its download id and target version recorded. When the download
 * broadcast for a top-level plugin arrives, every recorded plugin is installed from its file, an
 * upgrade broadcast is sent, and the downloads are removed.
 */
package com.sohu.android.plugin.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.sohu.android.plugin.FrameworkBuild;
import com.sohu.android.plugin.STeamerConfiguration;
import com.sohu.android.plugin.content.PluginInfo;
import com.sohu.android.plugin.download.DownloadManager;
import com.sohu.android.plugin.helper.PluginPreferences;
import com.sohu.android.plugin.keyvalue.KVManager;
import com.sohu.android.plugin.network.BaseHttpClient;
import com.sohu.android.plugin.network.PluginHttpClient;
import com.sohu.android.plugin.utils.AESCrypto;
import com.sohu.android.plugin.utils.DeviceUUIDUtils;
import com.sohu.android.plugin.utils.LogUploadHelper;
import com.sohu.android.plugin.utils.NetWorkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SHPluginUpdateManager {
	/**
	 * Created lazily; after the first call, getUpdateManager ignores its context argument.
	 */
	private static SHPluginUpdateManager pluginUpdateManager;
	private SHPluginMananger pluginMananger;
	private Context mContext;
	private static final int WHAT_CHECKUPDATE = 1;
	private Handler handler;
	private PluginPreferences pref;
	/**
	 * 24*60*60*1000 = 86,400,000 ms is the normal gap between checks, and the one-hour interval
	 * below is the retry gap after a failed request or an unreadable reply.
	 */
	private static final long CHECKUPDATE_INTERVAL = 24 * 60 * 60 * 1000;// 24
																			// hour
	private static final long CHECKUPDATE_ERROR_RETRY_INTERVAL = 60 * 60 * 1000;// 1
																					// hour
	public static SHPluginUpdateManager getUpdateManager(Context context) {
		// The outer test skips the lock once the instance exists; the inner test stops two racing
		// callers from both constructing, which would register the receivers twice.
		if (pluginUpdateManager == null) {
			synchronized (SHPluginUpdateManager.class) {
				if (pluginUpdateManager == null) {
					pluginUpdateManager = new SHPluginUpdateManager(context);
				}
			}

		}
		return pluginUpdateManager;
	}

	/**
	 * One entry of the server reply; depends nests further entries, so one entry can describe a
	 * tree of plugins.
	 */
	public static class PluginUpdateInfo {
		public String pluginName;
		public int netType;
		public String versionName;
		public int versionCode;
		public int minSdkVer;
		public String url;
		public String md5;
		public PluginUpdateInfo[] depends;

		/**
		 * Every key except depends is read with getString/getInt, which throw JSONException when
		 * the key is missing, so one incomplete entry aborts parsing of the whole reply; depends
		 * stays null when absent.
		 */
		public static PluginUpdateInfo getPluginUpdateInfo(
				JSONObject jsonObject) throws JSONException {
			PluginUpdateInfo updateInfo = new PluginUpdateInfo();
			updateInfo.pluginName = jsonObject.getString("pluginName");
			updateInfo.versionCode = jsonObject.getInt("verCode");
			updateInfo.netType = jsonObject.getInt("netType");
			updateInfo.versionName = jsonObject.getString("verName");
			updateInfo.minSdkVer = jsonObject.getInt("minSdkVer");
			updateInfo.url = jsonObject.getString("url");
			updateInfo.md5 = jsonObject.getString("md5");
			if (jsonObject.has("depends")) {
				JSONArray dependArray = jsonObject.getJSONArray("depends");
				updateInfo.depends = getPluginUpdateInfoArray(dependArray);
			}
			return updateInfo;
		}

		public static PluginUpdateInfo[] getPluginUpdateInfoArray(
				JSONArray jsonArray) throws JSONException {
			// An empty reply gives an empty array, so nothing is downloaded.
			PluginUpdateInfo[] result = new PluginUpdateInfo[jsonArray.length()];
			for (int i = 0, c = jsonArray.length(); i < c; i++) {
				result[i] = getPluginUpdateInfo(jsonArray.getJSONObject(i));
			}
			return result;
		}
	}

	private SHPluginUpdateManager(Context context) {
		// The application context is kept because the singleton outlives whichever component first
		// asked for it.
		mContext = context.getApplicationContext();
		pluginMananger = SHPluginMananger.sharedInstance(context);
		pref = PluginPreferences.getInstance(context);
		// Checks run on the plugin handler thread; msg.obj carries the plugin name, and null means
		// all plugins.
		handler = new Handler(PluginHandlerThread.handlerThread().getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_CHECKUPDATE:
					if (msg.obj != null) {
						checkUpdate((String) msg.obj);
					} else {
						checkUpdate();
					}

					break;

				default:
					break;
				}
			}
		};
		// Only intents whose data scheme is pluginupgrade match, the same prefix downloadPlugin
		// puts in the tag of top-level downloads.
		IntentFilter intentFilter = new IntentFilter(
				"com.sohu.plugin.action.DOWNLOAD_SUCCESS");
		intentFilter.addAction("com.sohu.plugin.action.DOWNLOAD_FAILED");
		intentFilter.addDataScheme("pluginupgrade");
		mContext.registerReceiver(downloadedReceiver, intentFilter);
		intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(new BroadcastReceiver() {
			private ConnectivityManager conManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Captured at registration, so the first broadcast is compared against the state when
			// this manager was built.
			private int oldType = NetWorkUtils.getNetWorkType(conManager);

			@Override
			public void onReceive(Context context, Intent intent) {
				int currentType = NetWorkUtils.getNetWorkType(conManager);
				// Fires only on a change to a connected type, e.g. none to wifi or wifi to mobile;
				// losing the connection just records the new type.
				if (oldType != currentType && currentType > NetWorkUtils.NETWORK_NONE) {
					checkUpdateAtPointTime();
				}
				oldType = currentType;
			}
		}, intentFilter);
	}

	/**
	 * Persists the due time as now plus the delay, then re-arms the handler message from that
	 * stored value; an empty name uses the global due time.
	 */
	private void registCheckUpdate( long checkUpdateTimeDelay,
			String pluginName) {
		if (TextUtils.isEmpty(pluginName)) {
			pref.editor()
					.setCheckUpdateTime(
							System.currentTimeMillis() + checkUpdateTimeDelay)
					.commit();
		} else {
			pref.editor()
					.setCheckUpdateTime(pluginName,
							System.currentTimeMillis() + checkUpdateTimeDelay)
					.commit();
		}
		checkUpdateAtPointTime(pluginName);
	}

	public void checkUpdateAtPointTime() {
		checkUpdateAtPointTime(null);
	}

	public void checkUpdateAtPointTime(String pluginName) {
		// Drops a pending check for this name first, so re-arming never leaves two queued checks
		// for it.
		handler.removeMessages(WHAT_CHECKUPDATE, pluginName);
		long targetTime = TextUtils.isEmpty(pluginName) ? pref
				.getCheckUpdateTime() : pref.getCheckUpdateTime(pluginName);
		// Floors the delay at 5 s: a due time already an hour past gives -3,600,000, so 5000 is
		// used; a due time two hours ahead gives 7,200,000.
		long delayTime = Math.max(
				targetTime - System.currentTimeMillis(), 5 * 1000);
		handler.sendMessageDelayed(
				handler.obtainMessage(WHAT_CHECKUPDATE, pluginName), delayTime);
	}

	public void checkUpdate() {
		checkUpdate(null);
	}

	public void checkUpdate(final String pluginName) {
		if (!STeamerConfiguration.getInstance().isCheckUpgradeAuto()) {
			// The stored due time is not advanced here, so once it has passed this reschedules
			// every 5 seconds until automatic checking is enabled.
			checkUpdateAtPointTime(pluginName);
			return;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		int netType = NetWorkUtils.getNetWorkType(connectivityManager);
		// Offline, nothing is rescheduled here; the connectivity receiver re-arms the check when a
		// network returns.
		if (netType > NetWorkUtils.NETWORK_NONE) {
			// The next check is stored before the request, so it is already in place whatever
			// happens to the request; the failure paths below replace it with the one-hour retry.
			registCheckUpdate(CHECKUPDATE_INTERVAL, pluginName);
			String[] plugins;
			if (!TextUtils.isEmpty(pluginName)) {
				plugins = new String[] { pluginName };
			} else {
				Collection<String> pluginList = pluginMananger.getAllPlugins();
				plugins = pluginList.toArray(new String[pluginList.size()]);
			}
			JSONArray array = new JSONArray();
			for (int i = 0, c = plugins.length; i < c; i++) {
				JSONObject object = new JSONObject();
				// A JSONException only gets logged, so the entry is still added, possibly without
				// all three fields.
				try {
					SHPluginLoader loader = pluginMananger
							.loadPlugin(plugins[i]);
					object.put("pluginName", plugins[i]);
					object.put("pluginVer", loader.getCurrentVersion());
					object.put("pluginId", KVManager.getValueFromThisApp(mContext ,(plugins[i] + ".STeamerId")));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				array.put(object);
			}
			// Stays null if encryption throws, and the request is sent anyway.
			String udid = null;
			try {
				udid = AESCrypto.encrypt("PLACEHOLDER_KEY_".getBytes(),
						DeviceUUIDUtils.getGUDID(mContext));
			} catch (Exception e) {
				e.printStackTrace();
			}
			PluginHttpClient.defaultClient().getAllPluginUpdateInfo(mContext,
					netType, udid, FrameworkBuild.FRAMEWORK_VERSION,
					mContext.getPackageName(), array, 
					new BaseHttpClient.HttpSuccessCallBack<JSONArray>() {

						@Override
						public void onResponse(HttpUriRequest request,
								JSONArray result) {
							try {
								PluginUpdateInfo[] updateInfos = PluginUpdateInfo
										.getPluginUpdateInfoArray(result);
								// false marks reply entries as top-level, so each gets a broadcast
								// tag and a recorded install list.
								downloadAllPlugins(updateInfos, false);
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("SHPlugin", "update error");
								// A bad reply or a download-queueing error leads to a retry in one
								// hour.
								registCheckUpdate(
										CHECKUPDATE_ERROR_RETRY_INTERVAL,
										pluginName);
							}
						}
					}, new BaseHttpClient.HttpErrorCallBack() {
						@Override
						public void onException(HttpUriRequest request,
								Exception e) {
							registCheckUpdate(
									CHECKUPDATE_ERROR_RETRY_INTERVAL,
									pluginName);
						}
					});

		}

	}

	/**
	 * Runs after a top-level download succeeds. If the target version beats max(built-in,
	 * installed), it installs each recorded plugin from its downloaded file in list order
	 * (dependencies first). A zero download id or missing file returns quietly with no broadcast,
	 * and plugins installed before that point stay installed.
	 */
	private void upgradePlugin(String pluginName) throws Exception {
		Collection<String> dependPlugins = pref
				.getUpgradDependPlugins(pluginName);
		DownloadManager downloadManager = DownloadManager
				.getDownloadManager(mContext);
		SHPluginLoader loader = pluginMananger.loadPlugin(pluginName);
		PluginInfo info = loader.getPluginInfo();
		int installedVerCode = loader.isInstalled() ? loader
				.getPluginPackageInfo().versionCode : 0;
		int oldVerCode = Math.max(info.buildInVersion, installedVerCode);
		int newVerCode = pref.getPluginVersion(pluginName);
		// E.g. installed 12 and recorded target 12: nothing is installed, but the caller still
		// clears the downloads.
		if (newVerCode > oldVerCode) {
			for (String dependPlugin : dependPlugins) {
				long downloadId = pref.getDownloadId(dependPlugin);
				if (downloadId != 0) {
					Uri pluginUri = downloadManager
							.getUriForDownloadedFile(downloadId);
					if (pluginUri != null) {
						File pluginFile = new File(pluginUri.getPath());
						FileInputStream input = new FileInputStream(pluginFile);
						try {
							pluginMananger.installPlugin(dependPlugin, input);
						} catch (Exception e) {
							// Reports the failure against the top-level plugin and rethrows, so
							// the caller skips clearing and the files and list are kept.
							uploadPluginUpdateFailed(pluginName);
							throw e;
						} finally {
							input.close();
						}
					} else {
						return;
					}
				} else {
					return;
				}
			}
			LogUploadHelper.uploadPluginUpdateLog(mContext, pluginName,
					oldVerCode, newVerCode);
			Intent upgradeIntent = new Intent(
					"com.sohu.plugin.action.PLUGIN_UPGRADED");
			// setPackage limits the broadcast to this app; the extra lists every plugin of this
			// upgrade.
			upgradeIntent.putStringArrayListExtra("plugins", new ArrayList<String>(dependPlugins));
			upgradeIntent.setPackage(mContext.getPackageName());
			mContext.sendBroadcast(upgradeIntent);
		}
	}

	private void clearDownloadedPluginFiles(String pluginName) {
		Collection<String> dependPlugins = pref
				.getUpgradDependPlugins(pluginName);
		DownloadManager downloadManager = DownloadManager
				.getDownloadManager(mContext);
		for (String dependPlugin : dependPlugins) {
			long downloadId = pref.getDownloadId(dependPlugin);
			if (downloadId != 0) {
				downloadManager.remove(downloadId);
			}
		}
		// Only the recorded list is cleared; the stored download ids and target versions stay in
		// the preferences.
		pref.editor().setUpgradDependPlugins(pluginName, null).commit();
	}

	/**
	 * Concatenates the lists returned for each entry, keeping each entry's dependencies ahead of
	 * the entry itself.
	 */
	private List<String> downloadAllPlugins(PluginUpdateInfo[] updateInfos,
			boolean isDepend) throws Exception {
		List<String> upgradePlugins = new LinkedList<String>();
		for (PluginUpdateInfo updateInfo : updateInfos) {
			upgradePlugins.addAll(downloadPlugin(updateInfo, isDepend));
		}
		return upgradePlugins;
	}

	private List<String> downloadPlugin(PluginUpdateInfo updateInfo,
			boolean isDepend) throws Exception {
		List<String> upgradePlugins = new LinkedList<String>();
		// E.g. reply verCode 15, built-in 10, installed 12: old is 12, so it downloads; a
		// dependency that is already current adds nothing and is not recorded.
		SHPluginLoader loader = pluginMananger.loadPlugin(updateInfo.pluginName);
		PluginInfo info = loader.getPluginInfo();
		int installedVerCode = loader.isInstalled() ? loader
				.getPluginPackageInfo().versionCode : 0;
		int oldVerCode = Math.max(installedVerCode, info.buildInVersion);
		if (updateInfo.versionCode > oldVerCode) {
			if (updateInfo.depends != null) {
				upgradePlugins
						.addAll(downloadAllPlugins(updateInfo.depends, true));
			}
			upgradePlugins.add(updateInfo.pluginName);
			DownloadManager downloadManager = DownloadManager
					.getDownloadManager(mContext);
			DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(updateInfo.url)
					.setAllowedNetType(updateInfo.netType)
					.setMd5(updateInfo.md5)
					.setExpTime(DateUtils.DAY_IN_MILLIS * 3);
			PluginPreferences.Editor editor = pref.editor();
			if (!isDepend) {
				// Only top-level downloads are tagged, so only their completion reaches
				// downloadedReceiver; dependency downloads are found later through their stored
				// ids.
				request.setTag("pluginupgrade:" + info.pluginName);
				editor.setUpgradDependPlugins(updateInfo.pluginName,
						upgradePlugins);
			}
			long downloadId = downloadManager.enqueue(request);
			// The download id is keyed by the loader's plugin name, while the target version uses
			// the reply's name.
			editor.setDownloadId(info.pluginName, downloadId)
					.setPluginVerson(updateInfo.pluginName,
							updateInfo.versionCode).commit();
		}
		return upgradePlugins;
	}

	/**
	 * Sends the same old and new version pair that upgradePlugin compares.
	 */
	private void uploadPluginUpdateFailed(String pluginName) {
		SHPluginLoader loader = pluginMananger.loadPlugin(pluginName);
		PluginInfo info = loader.getPluginInfo();
		int installedVerCode = loader.isInstalled() ? loader
				.getPluginPackageInfo().versionCode : 0;
		int oldVerCode = Math.max(info.buildInVersion, installedVerCode);
		int newVerCode = pref.getPluginVersion(pluginName);
		LogUploadHelper.uploadPluginUpdateFailedInfo(mContext, pluginName,
				oldVerCode, newVerCode);
	}

	private BroadcastReceiver downloadedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// For data pluginupgrade:name, the scheme-specific part is the plugin name.
			final String pluginName = intent.getData().getSchemeSpecificPart();
			if (action.equals("com.sohu.plugin.action.DOWNLOAD_FAILED")) {
				uploadPluginUpdateFailed(pluginName);
			} else {
				// Installation is posted to the plugin handler rather than done in onReceive;
				// clearing follows only if upgradePlugin completes without throwing.
				PluginHandlerThread.defaultHandler().post(new Runnable() {
					@Override
					public void run() {
						try {
							upgradePlugin(pluginName);
							clearDownloadedPluginFiles(pluginName);
						} catch (Exception e) {
							Log.e("SHPlugin", "upgrade error");
							e.printStackTrace();
						}
					}
				});
			}
		}
	};
}
