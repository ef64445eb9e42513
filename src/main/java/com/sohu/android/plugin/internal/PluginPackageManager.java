package com.sohu.android.plugin.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import com.sohu.android.plugin.content.PluginInfo;
import com.sohu.android.plugin.helper.IntentFilterParser;

import android.content.IntentSender;
import android.content.pm.ChangedPackages;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.InstantAppInfo;
import android.content.pm.IntentFilterVerificationInfo;
import android.content.pm.KeySet;
import android.content.pm.PackageItemInfo;
import android.content.pm.SharedLibraryInfo;
import android.content.pm.VerifierDeviceIdentity;
import android.content.pm.VersionedPackage;
import android.os.Handler;
import android.os.storage.VolumeInfo;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A PackageManager that answers for plugin packages from plugin data and passes everything else to
 * the system package manager. Plugin intent filters are cached statically after the first parse of
 * each plugin.
 */
public class PluginPackageManager extends PackageManager {

	/**
	 * Slots in each package's filter array; getPluginComponentInfo also receives them as the
	 * component type.
	 */
	public static final int ACTIVITY_INDEX = 0;
	public static final int SERVICE_INDEX = 1;
	public static final int RECEIVER_INDEX = 2;
	public static final int PROVIDER_INDEX = 3;

	/**
	 * Package name maps to an array of filter maps, indexed by the *_INDEX constants, each mapping
	 * an IntentFilter to a component class name. The map is static, so every instance shares it,
	 * and nothing here removes entries.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Map<IntentFilter, String>[]> allPluginFilters = new HashMap<String, Map<IntentFilter, String>[]>();
	/**
	 * Maps a provider id to its component across all loaded plugins; it is static and shared like
	 * allPluginFilters.
	 */
	private static Map<String, ComponentName> allPluginProviderInfos = new HashMap<String, ComponentName>();
	private Context appContext;
	private SHPluginMananger pluginMananger;
	private PackageManager sysPackageManager;

	PluginPackageManager(Context context, PluginInfo theMainPluginInfo) {
		appContext = context;
		pluginMananger = SHPluginMananger.sharedInstance(context);
		sysPackageManager = appContext.getPackageManager();

		// The main plugin and its direct dependencies are loaded eagerly; other plugins load only
		// on demand.
		loadPluginPackageIntentFilters(context, theMainPluginInfo);
		if (theMainPluginInfo.depends != null) {
			for (PluginInfo info : theMainPluginInfo.depends) {
				loadPluginPackageIntentFilters(context, info);
			}
		}
	}

	public Map<IntentFilter, String> getIntentFilters(String pkg, int type) {
		Map<IntentFilter, String>[] filters = allPluginFilters.get(pkg);
		// Returns null when no filters are loaded for pkg. type must be one of the *_INDEX
		// constants.
		return filters == null ? null : filters[type];
	}

	public Map<IntentFilter, String> getReceiverIntentFilters(String pkg) {
		return getIntentFilters(pkg, RECEIVER_INDEX);
	}

	/**
	 * Convenience overload that uses the context given to the constructor.
	 */
	@SuppressWarnings("unchecked")
	private void loadPluginPackageIntentFilters(PluginInfo info) {
		loadPluginPackageIntentFilters(appContext, info);
	}

	/**
	 * Loads the plugin through the shared manager, then parses its filters and provider ids only
	 * if no filters are cached under its plugin name.
	 */
	@SuppressWarnings("unchecked")
	private static void loadPluginPackageIntentFilters(Context context, PluginInfo info) {
		SHPluginLoader pluginLoader = SHPluginMananger.sharedInstance(context).loadPlugin(info.pluginName);
		// This runs before the cache check, so it happens on every call, even when this plugin's
		// filters are already cached.
		pluginLoader.installBuildInPlugin(false);
		if (!allPluginFilters.containsKey(info.pluginName)) {
			IntentFilterParser parser = new IntentFilterParser(pluginLoader.getAsset());
			parser.parserIntentFilters();
			// The filters are stored under the package name read by the parser, and result
			// ComponentNames use that key as their package.
			allPluginFilters.put(parser.getPackageName(), parser.getPluginIntentFilters());
			// Provider ids from a later plugin replace earlier entries with the same id.
			allPluginProviderInfos.putAll(parser.getPluginProviderInfos());
		}
	}

	public List<ComponentName> queryPluginIntentActivities(Intent intent) {
		return queryPluginIntentBundle(intent, ACTIVITY_INDEX);
	}

	public List<ComponentName> queryPluginIntentServices(Intent intent) {
		return queryPluginIntentBundle(intent, SERVICE_INDEX);
	}

	public List<ComponentName> queryPluginIntentReceivers(Intent intent) {
		return queryPluginIntentBundle(intent, RECEIVER_INDEX);
	}

	/**
	 * Returns the cached component for id if any plugin loaded so far declares it. Otherwise
	 * plugins are loaded one at a time in getAllPlugins order, stopping at the first one that
	 * declares id. Plugins loaded here stay cached in the static maps. Returns null when no plugin
	 * declares id.
	 */
	public static ComponentName queryPluginProviderInfo(Context appContext, String id) {
		// if allPluginProviderInfos contains the id, return its component.
		// if not, load the intent filters of the other plugins one by one, and check again
		if (allPluginProviderInfos.containsKey(id)) {
			return allPluginProviderInfos.get(id);
		} else {
			for (String pkgName : SHPluginMananger.sharedInstance(appContext).getAllPlugins()) {
				// This package is never loaded here, so its providers are found only if it was
				// loaded elsewhere.
				if (pkgName.equals("com.sohu.newsclient.lite"))
					continue;
				SHPluginLoader pluginLoader = SHPluginMananger.mananger.loadPlugin(pkgName);
				PluginInfo info = pluginLoader.getPluginInfo();
				loadPluginPackageIntentFilters(appContext, info);
				if (allPluginProviderInfos.containsKey(id)) {
					return allPluginProviderInfos.get(id);
				}
			}
			return null;
		}
	}

	/**
	 * With a package set to something other than the host app, only that package's filters are
	 * searched, and a known plugin's filters are loaded first if missing. With no package, or the
	 * host's own package, every filter map loaded so far is searched, so plugins that have not
	 * been loaded yet return nothing.
	 */
	public List<ComponentName> queryPluginIntentBundle(Intent intent, int index) {
		List<ComponentName> list;

		// an intent aimed at a specific plugin only queries that plugin's filters,
		// otherwise all loaded filters are queried
		if (intent.getPackage() != null && !intent.getPackage().equals(appContext.getPackageName())) {
			if (pluginMananger.getAllPlugins().contains(intent.getPackage())) {
				if (!allPluginFilters.containsKey(intent.getPackage())) {
					loadPluginPackageIntentFilters(pluginMananger.loadPlugin(intent.getPackage()).getPluginInfo());
				}
			}
			list = queryPluginIntentBundle(intent, index, intent.getPackage(), allPluginFilters.get(intent.getPackage()));
		} else {
			list = new LinkedList<ComponentName>();
			for (Map.Entry<String, Map<IntentFilter, String>[]> filters : allPluginFilters.entrySet()) {
				list.addAll(queryPluginIntentBundle(intent, index, filters.getKey(), filters.getValue()));
			}
		}
		return list;
	}

	protected List<ComponentName> queryPluginIntentBundle(Intent intent, int index, String pkgName,
			Map<IntentFilter, String>[] filters) {
		List<ComponentName> list = new LinkedList<ComponentName>();
		// A null array, meaning the package has no loaded filters, gives an empty list.
		// The parser keeps no filters for providers (index 3): those give an empty list too.
		if (filters != null && index < filters.length) {
			for (Map.Entry<IntentFilter, String> filter : filters[index].entrySet()) {
				// IntentFilter.match returns a negative code on mismatch and a positive one on
				// match, so "> 0" keeps only matches. The last argument is only a log tag.
				if (filter.getKey().match(intent.getAction(), intent.getType(), intent.getScheme(), intent.getData(),
						intent.getCategories(), "SOHUPLUGIN") > 0) {
					// The value of each filter entry is the component's class name.
					list.add(new ComponentName(pkgName, filter.getValue()));
				}
			}
		}
		return list;
	}

	@Override
	public PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
		// For a plugin, flags is ignored and the loader's PackageInfo is returned as is.
		if (pluginMananger.getAllPlugins().contains(packageName)) {
			SHPluginLoader pluginLoader = pluginMananger.loadPlugin(packageName);
			return pluginLoader.getPluginPackageInfo();
		} else {
			return sysPackageManager.getPackageInfo(packageName, flags);
		}
	}

	/**
	 * From here on, each call goes straight to the system package manager, and plugin packages are
	 * not consulted.
	 */
	@Override
	public String[] currentToCanonicalPackageNames(String[] names) {
		return sysPackageManager.currentToCanonicalPackageNames(names);
	}

	@Override
	public String[] canonicalToCurrentPackageNames(String[] names) {
		return sysPackageManager.canonicalToCurrentPackageNames(names);
	}

	@Override
	public Intent getLaunchIntentForPackage(String packageName) {
		return sysPackageManager.getLaunchIntentForPackage(packageName);
	}

	@Override
	public Intent getLeanbackLaunchIntentForPackage(String packageName) {
		return sysPackageManager.getLeanbackLaunchIntentForPackage(packageName);
	}

	@Override
	public int[] getPackageGids(String packageName) throws NameNotFoundException {
		return sysPackageManager.getPackageGids(packageName);
	}

	@Override
	public PermissionInfo getPermissionInfo(String name, int flags) throws NameNotFoundException {
		return sysPackageManager.getPermissionInfo(name, flags);
	}

	@Override
	public List<PermissionInfo> queryPermissionsByGroup(String group, int flags) throws NameNotFoundException {
		return sysPackageManager.queryPermissionsByGroup(group, flags);
	}

	@Override
	public PermissionGroupInfo getPermissionGroupInfo(String name, int flags) throws NameNotFoundException {
		return sysPackageManager.getPermissionGroupInfo(name, flags);
	}

	@Override
	public List<PermissionGroupInfo> getAllPermissionGroups(int flags) {
		return sysPackageManager.getAllPermissionGroups(flags);
	}

	@Override
	public ApplicationInfo getApplicationInfo(String packageName, int flags) throws NameNotFoundException {
		// For a plugin, flags is ignored and the applicationInfo of the plugin's PackageInfo is
		// returned.
		if (pluginMananger.getAllPlugins().contains(packageName)) {
			SHPluginLoader pluginLoader = pluginMananger.loadPlugin(packageName);
			return pluginLoader.getPluginPackageInfo().applicationInfo;
		} else {
			return sysPackageManager.getApplicationInfo(packageName, flags);
		}
	}

	@Override
	public ActivityInfo getActivityInfo(ComponentName component, int flags) throws NameNotFoundException {
		if (pluginMananger.getAllPlugins().contains(component.getPackageName())) {
			SHPluginLoader pluginLoader = pluginMananger.loadPlugin(component.getPackageName());
			ActivityInfo info = (ActivityInfo) pluginLoader.getPluginComponentInfo(component.getClassName(),
					ACTIVITY_INDEX);

			if (info != null) {
				return info;
			} else {
				// The plugin does not declare this class, so the lookup is retried under the host
				// app's package with the same class name. The system then throws
				// NameNotFoundException if the host does not declare it either. The same fallback
				// is used in the service, receiver and provider lookups below.
				component = new ComponentName(pluginMananger.getAppContext().getPackageName(), component.getClassName());
			}
		}
		return sysPackageManager.getActivityInfo(component, flags);
	}

	@Override
	public ServiceInfo getServiceInfo(ComponentName component, int flags) throws NameNotFoundException {
		if (pluginMananger.getAllPlugins().contains(component.getPackageName())) {
			SHPluginLoader pluginLoader = pluginMananger.loadPlugin(component.getPackageName());
			ServiceInfo info = (ServiceInfo) pluginLoader.getPluginComponentInfo(component.getClassName(),
					SERVICE_INDEX);

			if (info != null) {
				return info;
			} else {
				component = new ComponentName(pluginMananger.getAppContext().getPackageName(), component.getClassName());
			}
		}
		return sysPackageManager.getServiceInfo(component, flags);
	}

	@Override
	public ActivityInfo getReceiverInfo(ComponentName component, int flags) throws NameNotFoundException {

		if (pluginMananger.getAllPlugins().contains(component.getPackageName())) {
			SHPluginLoader pluginLoader = pluginMananger.loadPlugin(component.getPackageName());
			ActivityInfo info = (ActivityInfo) pluginLoader.getPluginComponentInfo(component.getClassName(),
					RECEIVER_INDEX);

			if (info != null) {
				return info;
			} else {
				component = new ComponentName(pluginMananger.getAppContext().getPackageName(), component.getClassName());
			}
		}
		return sysPackageManager.getReceiverInfo(component, flags);
	}

	@Override
	public ProviderInfo getProviderInfo(ComponentName component, int flags) throws NameNotFoundException {

		if (pluginMananger.getAllPlugins().contains(component.getPackageName())) {
			SHPluginLoader pluginLoader = pluginMananger.loadPlugin(component.getPackageName());
			ProviderInfo info = (ProviderInfo) pluginLoader.getPluginComponentInfo(component.getClassName(),
					PROVIDER_INDEX);

			if (info != null) {
				return info;
			} else {
				component = new ComponentName(pluginMananger.getAppContext().getPackageName(), component.getClassName());
			}
		}
		return sysPackageManager.getProviderInfo(component, flags);
	}

	@Override
	public List<PackageInfo> getInstalledPackages(int flags) {
		return sysPackageManager.getInstalledPackages(flags);
	}

	@Override
	public List<PackageInfo> getPackagesHoldingPermissions(String[] permissions, int flags) {
		return sysPackageManager.getPackagesHoldingPermissions(permissions, flags);
	}

	@Override
	public int checkPermission(String permName, String pkgName) {
		return sysPackageManager.checkPermission(permName, pkgName);
	}

	@Override
	public boolean addPermission(PermissionInfo info) {
		return sysPackageManager.addPermission(info);
	}

	@Override
	public boolean addPermissionAsync(PermissionInfo info) {
		return sysPackageManager.addPermissionAsync(info);
	}

	@Override
	public void removePermission(String name) {
		sysPackageManager.removePermission(name);
	}

	@Override
	public int checkSignatures(String pkg1, String pkg2) {
		return sysPackageManager.checkSignatures(pkg1, pkg2);
	}

	@Override
	public int checkSignatures(int uid1, int uid2) {
		return sysPackageManager.checkSignatures(uid1, uid2);
	}

	@Override
	public String[] getPackagesForUid(int uid) {
		return sysPackageManager.getPackagesForUid(uid);
	}

	@Override
	public String getNameForUid(int uid) {
		return sysPackageManager.getNameForUid(uid);
	}

	@Override
	public List<ApplicationInfo> getInstalledApplications(int flags) {
		return sysPackageManager.getInstalledApplications(flags);
	}

	@Override
	public String[] getSystemSharedLibraryNames() {
		return sysPackageManager.getSystemSharedLibraryNames();
	}

	@Override
	public FeatureInfo[] getSystemAvailableFeatures() {
		return sysPackageManager.getSystemAvailableFeatures();
	}

	@Override
	public boolean hasSystemFeature(String name) {
		return sysPackageManager.hasSystemFeature(name);
	}

	/**
	 * Plugin components are not part of this result; plugin intents are matched through the
	 * queryPluginIntent* methods.
	 */
	@Override
	public ResolveInfo resolveActivity(Intent intent, int flags) {
		return sysPackageManager.resolveActivity(intent, flags);
	}

	@Override
	public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
		return sysPackageManager.queryIntentActivities(intent, flags);
	}

	@Override
	public List<ResolveInfo> queryIntentActivityOptions(ComponentName caller, Intent[] specifics, Intent intent,
			int flags) {
		return sysPackageManager.queryIntentActivityOptions(caller, specifics, intent, flags);
	}

	@Override
	public List<ResolveInfo> queryBroadcastReceivers(Intent intent, int flags) {
		return sysPackageManager.queryBroadcastReceivers(intent, flags);
	}

	@Override
	public ResolveInfo resolveService(Intent intent, int flags) {
		return sysPackageManager.resolveService(intent, flags);
	}

	@Override
	public List<ResolveInfo> queryIntentServices(Intent intent, int flags) {
		return sysPackageManager.queryIntentServices(intent, flags);
	}

	@Override
	public List<ResolveInfo> queryIntentContentProviders(Intent intent, int flags) {
		return sysPackageManager.queryIntentContentProviders(intent, flags);
	}

	@Override
	public ProviderInfo resolveContentProvider(String name, int flags) {
		return sysPackageManager.resolveContentProvider(name, flags);
	}

	@Override
	public List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
		return sysPackageManager.queryContentProviders(processName, uid, flags);
	}

	@Override
	public InstrumentationInfo getInstrumentationInfo(ComponentName className, int flags) throws NameNotFoundException {
		return sysPackageManager.getInstrumentationInfo(className, flags);
	}

	@Override
	public List<InstrumentationInfo> queryInstrumentation(String targetPackage, int flags) {
		return sysPackageManager.queryInstrumentation(targetPackage, flags);
	}

	@Override
	public Drawable getDrawable(String packageName, int resid, ApplicationInfo appInfo) {
		return sysPackageManager.getDrawable(packageName, resid, appInfo);
	}

	@Override
	public Drawable getActivityIcon(ComponentName activityName) throws NameNotFoundException {
		return sysPackageManager.getActivityIcon(activityName);
	}

	@Override
	public Drawable getActivityIcon(Intent intent) throws NameNotFoundException {
		return sysPackageManager.getActivityIcon(intent);
	}

	@Override
	public Drawable getActivityBanner(ComponentName activityName) throws NameNotFoundException {
		return sysPackageManager.getActivityBanner(activityName);
	}

	@Override
	public Drawable getActivityBanner(Intent intent) throws NameNotFoundException {
		return sysPackageManager.getActivityBanner(intent);
	}

	@Override
	public Drawable getDefaultActivityIcon() {
		return sysPackageManager.getDefaultActivityIcon();
	}

	@Override
	public Drawable getApplicationIcon(ApplicationInfo info) {
		return sysPackageManager.getApplicationIcon(info);
	}

	@Override
	public Drawable getApplicationIcon(String packageName) throws NameNotFoundException {
		return sysPackageManager.getApplicationIcon(packageName);
	}

	@Override
	public Drawable getApplicationBanner(ApplicationInfo info) {
		return sysPackageManager.getApplicationBanner(info);
	}

	@Override
	public Drawable getApplicationBanner(String packageName) throws NameNotFoundException {
		return sysPackageManager.getApplicationBanner(packageName);
	}

	@Override
	public Drawable getActivityLogo(ComponentName activityName) throws NameNotFoundException {
		return sysPackageManager.getActivityLogo(activityName);
	}

	@Override
	public Drawable getActivityLogo(Intent intent) throws NameNotFoundException {
		return sysPackageManager.getActivityLogo(intent);
	}

	@Override
	public Drawable getApplicationLogo(ApplicationInfo info) {
		return sysPackageManager.getApplicationLogo(info);
	}

	@Override
	public Drawable getApplicationLogo(String packageName) throws NameNotFoundException {
		return sysPackageManager.getApplicationLogo(packageName);
	}

	@Override
	public Drawable getUserBadgedIcon(Drawable icon, UserHandle user) {
		return sysPackageManager.getUserBadgedIcon(icon, user);
	}

	@Override
	public Drawable getUserBadgedDrawableForDensity(Drawable drawable, UserHandle user, Rect badgeLocation,
			int badgeDensity) {
		return sysPackageManager.getUserBadgedDrawableForDensity(drawable, user, badgeLocation, badgeDensity);
	}

	@Override
	public CharSequence getUserBadgedLabel(CharSequence label, UserHandle user) {
		return sysPackageManager.getUserBadgedLabel(label, user);
	}

	@Override
	public CharSequence getText(String packageName, int resid, ApplicationInfo appInfo) {
		return sysPackageManager.getText(packageName, resid, appInfo);
	}

	@Override
	public XmlResourceParser getXml(String packageName, int resid, ApplicationInfo appInfo) {
		return sysPackageManager.getXml(packageName, resid, appInfo);
	}

	@Override
	public CharSequence getApplicationLabel(ApplicationInfo info) {
		return sysPackageManager.getApplicationLabel(info);
	}

	@Override
	public Resources getResourcesForActivity(ComponentName activityName) throws NameNotFoundException {
		return sysPackageManager.getResourcesForActivity(activityName);
	}

	@Override
	public Resources getResourcesForApplication(ApplicationInfo app) throws NameNotFoundException {
		return sysPackageManager.getResourcesForApplication(app);
	}

	@Override
	public Resources getResourcesForApplication(String appPackageName) throws NameNotFoundException {
		return sysPackageManager.getResourcesForApplication(appPackageName);
	}

	@Override
	public void verifyPendingInstall(int id, int verificationCode) {
		sysPackageManager.verifyPendingInstall(id, verificationCode);
	}

	@Override
	public void extendVerificationTimeout(int id, int verificationCodeAtTimeout, long millisecondsToDelay) {
		sysPackageManager.extendVerificationTimeout(id, verificationCodeAtTimeout, millisecondsToDelay);
	}

	@Override
	public void setInstallerPackageName(String targetPackage, String installerPackageName) {
		sysPackageManager.setInstallerPackageName(targetPackage, installerPackageName);
	}

	@Override
	public String getInstallerPackageName(String packageName) {
		return sysPackageManager.getInstallerPackageName(packageName);
	}

	@Override
	@Deprecated
	public void addPackageToPreferred(String packageName) {
		sysPackageManager.addPackageToPreferred(packageName);
	}

	@Override
	@Deprecated
	public void removePackageFromPreferred(String packageName) {
		sysPackageManager.removePackageFromPreferred(packageName);
	}

	@Override
	public List<PackageInfo> getPreferredPackages(int flags) {
		return sysPackageManager.getPreferredPackages(flags);
	}

	@Override
	@Deprecated
	public void addPreferredActivity(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
		sysPackageManager.addPreferredActivity(filter, match, set, activity);
	}

	@Override
	public void clearPackagePreferredActivities(String packageName) {
		sysPackageManager.clearPackagePreferredActivities(packageName);
	}

	@Override
	public int getPreferredActivities(List<IntentFilter> outFilters, List<ComponentName> outActivities,
			String packageName) {
		return sysPackageManager.getPreferredActivities(outFilters, outActivities, packageName);
	}

	@Override
	public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
		sysPackageManager.setComponentEnabledSetting(componentName, newState, flags);
	}

	@Override
	public int getComponentEnabledSetting(ComponentName componentName) {
		return sysPackageManager.getComponentEnabledSetting(componentName);
	}

	@Override
	public void setApplicationEnabledSetting(String packageName, int newState, int flags) {
		sysPackageManager.setApplicationEnabledSetting(packageName, newState, flags);
	}

	@Override
	public int getApplicationEnabledSetting(String packageName) {
		return sysPackageManager.getApplicationEnabledSetting(packageName);
	}

	@Override
	public boolean isSafeMode() {
		return sysPackageManager.isSafeMode();
	}

	@Override
	public PackageInstaller getPackageInstaller() {
		return sysPackageManager.getPackageInstaller();
	}

	@Override
	public PackageInfo getPackageInfo(VersionedPackage p0, int p1) throws NameNotFoundException {
		return sysPackageManager.getPackageInfo(p0, p1);
	}

	@Override
	public PackageInfo getPackageInfoAsUser(String p0, int p1, int p2) throws NameNotFoundException {
		return sysPackageManager.getPackageInfoAsUser(p0, p1, p2);
	}

	@Override
	public Intent getCarLaunchIntentForPackage(String p0) {
		return sysPackageManager.getCarLaunchIntentForPackage(p0);
	}

	@Override
	public int[] getPackageGids(String p0, int p1) throws NameNotFoundException {
		return sysPackageManager.getPackageGids(p0, p1);
	}

	@Override
	public int getPackageUid(String p0, int p1) throws NameNotFoundException {
		return sysPackageManager.getPackageUid(p0, p1);
	}

	@Override
	public int getPackageUidAsUser(String p0, int p1) throws NameNotFoundException {
		return sysPackageManager.getPackageUidAsUser(p0, p1);
	}

	@Override
	public int getPackageUidAsUser(String p0, int p1, int p2) throws NameNotFoundException {
		return sysPackageManager.getPackageUidAsUser(p0, p1, p2);
	}

	@Override
	public boolean arePermissionsIndividuallyControlled() {
		return sysPackageManager.arePermissionsIndividuallyControlled();
	}

	@Override
	public boolean isWirelessConsentModeEnabled() {
		return sysPackageManager.isWirelessConsentModeEnabled();
	}

	@Override
	public ApplicationInfo getApplicationInfoAsUser(String p0, int p1, int p2) throws NameNotFoundException {
		return sysPackageManager.getApplicationInfoAsUser(p0, p1, p2);
	}

	@Override
	public List<PackageInfo> getInstalledPackagesAsUser(int p0, int p1) {
		return sysPackageManager.getInstalledPackagesAsUser(p0, p1);
	}

	@Override
	public boolean isPermissionRevokedByPolicy(String p0, String p1) {
		return sysPackageManager.isPermissionRevokedByPolicy(p0, p1);
	}

	@Override
	public void grantRuntimePermission(String p0, String p1, UserHandle p2) {
		sysPackageManager.grantRuntimePermission(p0, p1, p2);
	}

	@Override
	public void revokeRuntimePermission(String p0, String p1, UserHandle p2) {
		sysPackageManager.revokeRuntimePermission(p0, p1, p2);
	}

	@Override
	public int getPermissionFlags(String p0, String p1, UserHandle p2) {
		return sysPackageManager.getPermissionFlags(p0, p1, p2);
	}

	@Override
	public void updatePermissionFlags(String p0, String p1, int p2, int p3, UserHandle p4) {
		sysPackageManager.updatePermissionFlags(p0, p1, p2, p3, p4);
	}

	@Override
	public boolean shouldShowRequestPermissionRationale(String p0) {
		return sysPackageManager.shouldShowRequestPermissionRationale(p0);
	}

	@Override
	public String[] getNamesForUids(int[] p0) {
		return sysPackageManager.getNamesForUids(p0);
	}

	@Override
	public int getUidForSharedUser(String p0) throws NameNotFoundException {
		return sysPackageManager.getUidForSharedUser(p0);
	}

	@Override
	public List<ApplicationInfo> getInstalledApplicationsAsUser(int p0, int p1) {
		return sysPackageManager.getInstalledApplicationsAsUser(p0, p1);
	}

	@Override
	public List<InstantAppInfo> getInstantApps() {
		return sysPackageManager.getInstantApps();
	}

	@Override
	public Drawable getInstantAppIcon(String p0) {
		return sysPackageManager.getInstantAppIcon(p0);
	}

	@Override
	public boolean isInstantApp() {
		return sysPackageManager.isInstantApp();
	}

	@Override
	public boolean isInstantApp(String p0) {
		return sysPackageManager.isInstantApp(p0);
	}

	@Override
	public int getInstantAppCookieMaxBytes() {
		return sysPackageManager.getInstantAppCookieMaxBytes();
	}

	@Override
	public int getInstantAppCookieMaxSize() {
		return sysPackageManager.getInstantAppCookieMaxSize();
	}

	@Override
	public byte[] getInstantAppCookie() {
		return sysPackageManager.getInstantAppCookie();
	}

	@Override
	public void clearInstantAppCookie() {
		sysPackageManager.clearInstantAppCookie();
	}

	@Override
	public void updateInstantAppCookie(byte[] p0) {
		sysPackageManager.updateInstantAppCookie(p0);
	}

	@Override
	public boolean setInstantAppCookie(byte[] p0) {
		return sysPackageManager.setInstantAppCookie(p0);
	}

	@Override
	public List<SharedLibraryInfo> getSharedLibraries(int p0) {
		return sysPackageManager.getSharedLibraries(p0);
	}

	@Override
	public List<SharedLibraryInfo> getSharedLibrariesAsUser(int p0, int p1) {
		return sysPackageManager.getSharedLibrariesAsUser(p0, p1);
	}

	@Override
	public String getServicesSystemSharedLibraryPackageName() {
		return sysPackageManager.getServicesSystemSharedLibraryPackageName();
	}

	@Override
	public String getSharedSystemSharedLibraryPackageName() {
		return sysPackageManager.getSharedSystemSharedLibraryPackageName();
	}

	@Override
	public ChangedPackages getChangedPackages(int p0) {
		return sysPackageManager.getChangedPackages(p0);
	}

	@Override
	public boolean hasSystemFeature(String p0, int p1) {
		return sysPackageManager.hasSystemFeature(p0, p1);
	}

	@Override
	public ResolveInfo resolveActivityAsUser(Intent p0, int p1, int p2) {
		return sysPackageManager.resolveActivityAsUser(p0, p1, p2);
	}

	@Override
	public List<ResolveInfo> queryIntentActivitiesAsUser(Intent p0, int p1, int p2) {
		return sysPackageManager.queryIntentActivitiesAsUser(p0, p1, p2);
	}

	@Override
	public List<ResolveInfo> queryBroadcastReceiversAsUser(Intent p0, int p1, int p2) {
		return sysPackageManager.queryBroadcastReceiversAsUser(p0, p1, p2);
	}

	@Override
	public ResolveInfo resolveServiceAsUser(Intent p0, int p1, int p2) {
		return sysPackageManager.resolveServiceAsUser(p0, p1, p2);
	}

	@Override
	public List<ResolveInfo> queryIntentServicesAsUser(Intent p0, int p1, int p2) {
		return sysPackageManager.queryIntentServicesAsUser(p0, p1, p2);
	}

	@Override
	public List<ResolveInfo> queryIntentContentProvidersAsUser(Intent p0, int p1, int p2) {
		return sysPackageManager.queryIntentContentProvidersAsUser(p0, p1, p2);
	}

	@Override
	public ProviderInfo resolveContentProviderAsUser(String p0, int p1, int p2) {
		return sysPackageManager.resolveContentProviderAsUser(p0, p1, p2);
	}

	@Override
	public Drawable getUserBadgeForDensity(UserHandle p0, int p1) {
		return sysPackageManager.getUserBadgeForDensity(p0, p1);
	}

	@Override
	public Drawable getUserBadgeForDensityNoBackground(UserHandle p0, int p1) {
		return sysPackageManager.getUserBadgeForDensityNoBackground(p0, p1);
	}

	@Override
	public Resources getResourcesForApplicationAsUser(String p0, int p1) throws NameNotFoundException {
		return sysPackageManager.getResourcesForApplicationAsUser(p0, p1);
	}

	@Override
	public int installExistingPackage(String p0) throws NameNotFoundException {
		return sysPackageManager.installExistingPackage(p0);
	}

	@Override
	public int installExistingPackage(String p0, int p1) throws NameNotFoundException {
		return sysPackageManager.installExistingPackage(p0, p1);
	}

	@Override
	public int installExistingPackageAsUser(String p0, int p1) throws NameNotFoundException {
		return sysPackageManager.installExistingPackageAsUser(p0, p1);
	}

	@Override
	public void verifyIntentFilter(int p0, int p1, List<String> p2) {
		sysPackageManager.verifyIntentFilter(p0, p1, p2);
	}

	@Override
	public int getIntentVerificationStatusAsUser(String p0, int p1) {
		return sysPackageManager.getIntentVerificationStatusAsUser(p0, p1);
	}

	@Override
	public boolean updateIntentVerificationStatusAsUser(String p0, int p1, int p2) {
		return sysPackageManager.updateIntentVerificationStatusAsUser(p0, p1, p2);
	}

	@Override
	public List<IntentFilterVerificationInfo> getIntentFilterVerifications(String p0) {
		return sysPackageManager.getIntentFilterVerifications(p0);
	}

	@Override
	public List<IntentFilter> getAllIntentFilters(String p0) {
		return sysPackageManager.getAllIntentFilters(p0);
	}

	@Override
	public String getDefaultBrowserPackageNameAsUser(int p0) {
		return sysPackageManager.getDefaultBrowserPackageNameAsUser(p0);
	}

	@Override
	public boolean setDefaultBrowserPackageNameAsUser(String p0, int p1) {
		return sysPackageManager.setDefaultBrowserPackageNameAsUser(p0, p1);
	}

	@Override
	public void setUpdateAvailable(String p0, boolean p1) {
		sysPackageManager.setUpdateAvailable(p0, p1);
	}

	@Override
	public void deletePackage(String p0, IPackageDeleteObserver p1, int p2) {
		sysPackageManager.deletePackage(p0, p1, p2);
	}

	@Override
	public void deletePackageAsUser(String p0, IPackageDeleteObserver p1, int p2, int p3) {
		sysPackageManager.deletePackageAsUser(p0, p1, p2, p3);
	}

	@Override
	public void clearApplicationUserData(String p0, IPackageDataObserver p1) {
		sysPackageManager.clearApplicationUserData(p0, p1);
	}

	@Override
	public void deleteApplicationCacheFiles(String p0, IPackageDataObserver p1) {
		sysPackageManager.deleteApplicationCacheFiles(p0, p1);
	}

	@Override
	public void deleteApplicationCacheFilesAsUser(String p0, int p1, IPackageDataObserver p2) {
		sysPackageManager.deleteApplicationCacheFilesAsUser(p0, p1, p2);
	}

	@Override
	public void freeStorageAndNotify(String p0, long p1, IPackageDataObserver p2) {
		sysPackageManager.freeStorageAndNotify(p0, p1, p2);
	}

	@Override
	public void freeStorage(String p0, long p1, IntentSender p2) {
		sysPackageManager.freeStorage(p0, p1, p2);
	}

	@Override
	public void getPackageSizeInfoAsUser(String p0, int p1, IPackageStatsObserver p2) {
		sysPackageManager.getPackageSizeInfoAsUser(p0, p1, p2);
	}

	@Override
	public void replacePreferredActivity(IntentFilter p0, int p1, ComponentName[] p2, ComponentName p3) {
		sysPackageManager.replacePreferredActivity(p0, p1, p2, p3);
	}

	@Override
	public ComponentName getHomeActivities(List<ResolveInfo> p0) {
		return sysPackageManager.getHomeActivities(p0);
	}

	@Override
	public void flushPackageRestrictionsAsUser(int p0) {
		sysPackageManager.flushPackageRestrictionsAsUser(p0);
	}

	@Override
	public boolean setApplicationHiddenSettingAsUser(String p0, boolean p1, UserHandle p2) {
		return sysPackageManager.setApplicationHiddenSettingAsUser(p0, p1, p2);
	}

	@Override
	public boolean getApplicationHiddenSettingAsUser(String p0, UserHandle p1) {
		return sysPackageManager.getApplicationHiddenSettingAsUser(p0, p1);
	}

	@Override
	public void addOnPermissionsChangeListener(OnPermissionsChangedListener p0) {
		sysPackageManager.addOnPermissionsChangeListener(p0);
	}

	@Override
	public void removeOnPermissionsChangeListener(OnPermissionsChangedListener p0) {
		sysPackageManager.removeOnPermissionsChangeListener(p0);
	}

	@Override
	public KeySet getKeySetByAlias(String p0, String p1) {
		return sysPackageManager.getKeySetByAlias(p0, p1);
	}

	@Override
	public KeySet getSigningKeySet(String p0) {
		return sysPackageManager.getSigningKeySet(p0);
	}

	@Override
	public boolean isSignedBy(String p0, KeySet p1) {
		return sysPackageManager.isSignedBy(p0, p1);
	}

	@Override
	public boolean isSignedByExactly(String p0, KeySet p1) {
		return sysPackageManager.isSignedByExactly(p0, p1);
	}

	@Override
	public boolean isPackageSuspendedForUser(String p0, int p1) {
		return sysPackageManager.isPackageSuspendedForUser(p0, p1);
	}

	@Override
	public void setApplicationCategoryHint(String p0, int p1) {
		sysPackageManager.setApplicationCategoryHint(p0, p1);
	}

	@Override
	public int getMoveStatus(int p0) {
		return sysPackageManager.getMoveStatus(p0);
	}

	@Override
	public void registerMoveCallback(MoveCallback p0, Handler p1) {
		sysPackageManager.registerMoveCallback(p0, p1);
	}

	@Override
	public void unregisterMoveCallback(MoveCallback p0) {
		sysPackageManager.unregisterMoveCallback(p0);
	}

	@Override
	public int movePackage(String p0, VolumeInfo p1) {
		return sysPackageManager.movePackage(p0, p1);
	}

	@Override
	public VolumeInfo getPackageCurrentVolume(ApplicationInfo p0) {
		return sysPackageManager.getPackageCurrentVolume(p0);
	}

	@Override
	public List<VolumeInfo> getPackageCandidateVolumes(ApplicationInfo p0) {
		return sysPackageManager.getPackageCandidateVolumes(p0);
	}

	@Override
	public int movePrimaryStorage(VolumeInfo p0) {
		return sysPackageManager.movePrimaryStorage(p0);
	}

	@Override
	public VolumeInfo getPrimaryStorageCurrentVolume() {
		return sysPackageManager.getPrimaryStorageCurrentVolume();
	}

	@Override
	public List<VolumeInfo> getPrimaryStorageCandidateVolumes() {
		return sysPackageManager.getPrimaryStorageCandidateVolumes();
	}

	@Override
	public VerifierDeviceIdentity getVerifierDeviceIdentity() {
		return sysPackageManager.getVerifierDeviceIdentity();
	}

	@Override
	public boolean isUpgrade() {
		return sysPackageManager.isUpgrade();
	}

	@Override
	public void addCrossProfileIntentFilter(IntentFilter p0, int p1, int p2, int p3) {
		sysPackageManager.addCrossProfileIntentFilter(p0, p1, p2, p3);
	}

	@Override
	public void clearCrossProfileIntentFilters(int p0) {
		sysPackageManager.clearCrossProfileIntentFilters(p0);
	}

	@Override
	public Drawable loadItemIcon(PackageItemInfo p0, ApplicationInfo p1) {
		return sysPackageManager.loadItemIcon(p0, p1);
	}

	@Override
	public Drawable loadUnbadgedItemIcon(PackageItemInfo p0, ApplicationInfo p1) {
		return sysPackageManager.loadUnbadgedItemIcon(p0, p1);
	}

	@Override
	public boolean isPackageAvailable(String p0) {
		return sysPackageManager.isPackageAvailable(p0);
	}

	@Override
	public int getInstallReason(String p0, UserHandle p1) {
		return sysPackageManager.getInstallReason(p0, p1);
	}

	@Override
	public boolean canRequestPackageInstalls() {
		return sysPackageManager.canRequestPackageInstalls();
	}

	@Override
	public ComponentName getInstantAppResolverSettingsComponent() {
		return sysPackageManager.getInstantAppResolverSettingsComponent();
	}

	@Override
	public ComponentName getInstantAppInstallerComponent() {
		return sysPackageManager.getInstantAppInstallerComponent();
	}

	@Override
	public String getInstantAppAndroidId(String p0, UserHandle p1) {
		return sysPackageManager.getInstantAppAndroidId(p0, p1);
	}

	@Override
	public void registerDexModule(String p0, DexModuleRegisterCallback p1) {
		sysPackageManager.registerDexModule(p0, p1);
	}

}
