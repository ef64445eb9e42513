/*
 * Acts as the package manager seen by plugin code. Package, application and component lookups for
 * plugin packages are answered from the plugin loaders. All other queries, and any lookup for a
 * package the plugin manager does not list, go to the host's system package manager. The
 * constructor parses the intent filters of the main plugin and its dependencies into two static
 * maps that every instance shares: one holds filters per package and component kind, the other
 * holds provider components by id. The queryPluginIntent methods match an intent against those
 * filters to name plugin components, loading a target plugin's filters on demand.
 * queryPluginProviderInfo loads further plugins one at a time until a provider id is found.
 */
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
 * Extends PackageManager so it can be handed out wherever a PackageManager is expected. Plugin
 * awareness lives only in the String overload of getPackageInfo, in getApplicationInfo and the
 * four component-info methods, and in the extra query methods that PackageManager itself does not
 * declare.
 */
public class PluginPackageManager extends PackageManager {

	/**
	 * Index into each per-package filter array, and the component-kind argument passed to the
	 * loader's getPluginComponentInfo. Both getIntentFilters and queryPluginIntentBundle read
	 * filters[index], so these values must line up with the slots the parser fills.
	 */
	public static final int ACTIVITY_INDEX = 0;
	public static final int SERVICE_INDEX = 1;
	public static final int RECEIVER_INDEX = 2;
	public static final int PROVIDER_INDEX = 3;

	/**
	 * Static, so filters parsed through one instance serve every instance, and nothing in this
	 * class removes entries. It is keyed by package name; each value is an array indexed by the
	 * constants above, holding maps from a filter to the class name of the component that declared
	 * it.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Map<IntentFilter, String>[]> allPluginFilters = new HashMap<String, Map<IntentFilter, String>[]>();
	/**
	 * Also static and filled alongside the filter map; it maps a provider id, as asked for through
	 * queryPluginProviderInfo, to the plugin component that serves it.
	 */
	private static Map<String, ComponentName> allPluginProviderInfos = new HashMap<String, ComponentName>();
	/**
	 * Host application context; an intent whose package equals this context's package name is
	 * matched against every loaded plugin rather than a single one.
	 */
	private Context appContext;
	/**
	 * Shared plugin manager; its getAllPlugins list decides which package names are treated as
	 * plugins in every lookup below.
	 */
	private SHPluginMananger pluginMananger;
	/**
	 * The host's own PackageManager, the fallback for every query that is not answered from plugin
	 * data.
	 */
	private PackageManager sysPackageManager;

	/**
	 * Package-private. Loads the main plugin's filters first and then those of each listed
	 * dependency, so components of dependencies can be matched without an explicit load. A null
	 * depends list just skips the loop. Because the maps are static, filters stored by an earlier
	 * instance are kept, and the containsKey check skips parsing them again.
	 */
	PluginPackageManager(Context context, PluginInfo theMainPluginInfo) {
		appContext = context;
		pluginMananger = SHPluginMananger.sharedInstance(context);
		sysPackageManager = appContext.getPackageManager();

		loadPluginPackageIntentFilters(context, theMainPluginInfo);
		if (theMainPluginInfo.depends != null) {
			for (PluginInfo info : theMainPluginInfo.depends) {
				loadPluginPackageIntentFilters(context, info);
			}
		}
	}

	/**
	 * Returns the filter map for one component kind of one package, or null when that package's
	 * filters have not been loaded. The array is indexed directly, so a type at or beyond its
	 * length throws ArrayIndexOutOfBoundsException instead of returning null. For example,
	 * getIntentFilters(p, RECEIVER_INDEX) returns the map stored in slot 2 for p.
	 */
	public Map<IntentFilter, String> getIntentFilters(String pkg, int type) {
		Map<IntentFilter, String>[] filters = allPluginFilters.get(pkg);
		return filters == null ? null : filters[type];
	}

	/**
	 * Shortcut for the receiver slot; returns null under the same condition as getIntentFilters.
	 */
	public Map<IntentFilter, String> getReceiverIntentFilters(String pkg) {
		return getIntentFilters(pkg, RECEIVER_INDEX);
	}

	/**
	 * Instance form used by queryPluginIntentBundle; it only supplies the stored host context to
	 * the static loader.
	 */
	@SuppressWarnings("unchecked")
	private void loadPluginPackageIntentFilters(PluginInfo info) {
		loadPluginPackageIntentFilters(appContext, info);
	}

	/**
	 * Makes sure a plugin's filters are in the static maps. The loader is fetched and
	 * installBuildInPlugin(false) is called on every invocation, before the cache check, so even
	 * an already-parsed plugin goes through that step; only the filter parsing is skipped.
	 */
	@SuppressWarnings("unchecked")
	private static void loadPluginPackageIntentFilters(Context context, PluginInfo info) {
		SHPluginLoader pluginLoader = SHPluginMananger.sharedInstance(context).loadPlugin(info.pluginName);
		pluginLoader.installBuildInPlugin(false);
		// The check uses info.pluginName, while the entry below is stored under the package name
		// the parser reads, so parsing is skipped only when those two names are equal.
		if (!allPluginFilters.containsKey(info.pluginName)) {
			// The parser works on the plugin's assets obtained from the loader, and its getters
			// are read only after parserIntentFilters has run.
			IntentFilterParser parser = new IntentFilterParser(pluginLoader.getAsset());
			parser.parserIntentFilters();
			allPluginFilters.put(parser.getPackageName(), parser.getPluginIntentFilters());
			// putAll replaces any id already present, so when two plugins declare the same
			// provider id, the plugin loaded last wins.
			allPluginProviderInfos.putAll(parser.getPluginProviderInfos());
		}
	}

	/**
	 * The three public wrappers select the activity, service or receiver slot. There is no
	 * provider wrapper; providers are looked up by id through queryPluginProviderInfo.
	 */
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
	 * Static, so it runs without an instance, but it relies on the shared maps that constructors
	 * and earlier queries fill. It returns null when no scanned plugin declares the id. Plugins
	 * scanned on the way stay loaded and their filters stay cached, but a repeated miss walks the
	 * whole plugin list again, calling loadPlugin and installBuildInPlugin for each plugin.
	 */
	public static ComponentName queryPluginProviderInfo(Context appContext, String id) {
		// if allPluginProviderInfos contains the id, return its component.
		// if not, load the intent filters of the other plugins one by one, and check again
		if (allPluginProviderInfos.containsKey(id)) {
			return allPluginProviderInfos.get(id);
		} else {
			for (String pkgName : SHPluginMananger.sharedInstance(appContext).getAllPlugins()) {
				// One package name is excluded by a hard-coded comparison, so this loop never
				// loads that package's filters; an id it declares is found only if its filters
				// were already cached.
				if (pkgName.equals("com.sohu.newsclient.lite"))
					continue;
				// Reads the static mananger field of SHPluginMananger rather than using the
				// instance returned in the loop header.
				SHPluginLoader pluginLoader = SHPluginMananger.mananger.loadPlugin(pkgName);
				PluginInfo info = pluginLoader.getPluginInfo();
				loadPluginPackageIntentFilters(appContext, info);
				// Checks after each plugin, so the scan stops at the first plugin that adds the
				// id, and later plugins in the list are not loaded.
				if (allPluginProviderInfos.containsKey(id)) {
					return allPluginProviderInfos.get(id);
				}
			}
			return null;
		}
	}

	/**
	 * Returns a new list and never null. A targeted intent goes through the four-argument form,
	 * which yields an empty list for a null array; the other case starts from an empty LinkedList.
	 * For an intent whose package names a plugin p not yet loaded, p's filters are parsed first
	 * and only p's components are returned. For an intent with no package, only plugins already in
	 * the map are searched, so a plugin never loaded contributes nothing.
	 */
	public List<ComponentName> queryPluginIntentBundle(Intent intent, int index) {
		List<ComponentName> list;

		// an intent aimed at a specific plugin only queries that plugin's filters,
		// otherwise all loaded filters are queried
		if (intent.getPackage() != null && !intent.getPackage().equals(appContext.getPackageName())) {
			// Only packages the plugin manager lists are loaded on demand. Any other package falls
			// through to the lookup below, finds no entry and gives an empty list.
			if (pluginMananger.getAllPlugins().contains(intent.getPackage())) {
				if (!allPluginFilters.containsKey(intent.getPackage())) {
					// Goes through the plugin's own PluginInfo so that the same parse-and-store
					// path as the constructor fills the maps before the lookup on the next
					// statement.
					loadPluginPackageIntentFilters(pluginMananger.loadPlugin(intent.getPackage()).getPluginInfo());
				}
			}
			list = queryPluginIntentBundle(intent, index, intent.getPackage(), allPluginFilters.get(intent.getPackage()));
		} else {
			list = new LinkedList<ComponentName>();
			// Results follow HashMap iteration over package names, whose order is unspecified, so
			// callers cannot rely on which plugin's component comes first.
			for (Map.Entry<String, Map<IntentFilter, String>[]> filters : allPluginFilters.entrySet()) {
				list.addAll(queryPluginIntentBundle(intent, index, filters.getKey(), filters.getValue()));
			}
		}
		return list;
	}

	/**
	 * Every filter in the selected slot is tested. A class registered under several filters that
	 * all match therefore appears once per matching filter in the result.
	 */
	protected List<ComponentName> queryPluginIntentBundle(Intent intent, int index, String pkgName,
			Map<IntentFilter, String>[] filters) {
		List<ComponentName> list = new LinkedList<ComponentName>();
		// A null array, meaning the package has no loaded filters, gives an empty list.
		// The parser keeps no filters for providers (index 3): those give an empty list too.
		if (filters != null && index < filters.length) {
			for (Map.Entry<IntentFilter, String> filter : filters[index].entrySet()) {
				// IntentFilter.match returns a negative code on failure and a positive
				// match-category value on success, so the > 0 test keeps only matches. The final
				// argument is only the log tag for the match.
				if (filter.getKey().match(intent.getAction(), intent.getType(), intent.getScheme(), intent.getData(),
						intent.getCategories(), "SOHUPLUGIN") > 0) {
					// The map value is the component's class name, paired here with the package
					// name the array was stored under.
					list.add(new ComponentName(pkgName, filter.getValue()));
				}
			}
		}
		return list;
	}

	/**
	 * For a listed plugin, the loader's own PackageInfo is returned and flags are ignored, so its
	 * fields are whatever the loader built. Any other name goes to the system manager, which
	 * throws NameNotFoundException for a package it does not know.
	 */
	@Override
	public PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
		if (pluginMananger.getAllPlugins().contains(packageName)) {
			SHPluginLoader pluginLoader = pluginMananger.loadPlugin(packageName);
			return pluginLoader.getPluginPackageInfo();
		} else {
			return sysPackageManager.getPackageInfo(packageName, flags);
		}
	}

	/**
	 * From here down to getAllPermissionGroups, each method forwards to the system manager
	 * unchanged; plugin package names get no special handling.
	 */
	@Override
	public String[] currentToCanonicalPackageNames(String[] names) {
		return sysPackageManager.currentToCanonicalPackageNames(names);
	}

	@Override
	public String[] canonicalToCurrentPackageNames(String[] names) {
		return sysPackageManager.canonicalToCurrentPackageNames(names);
	}

	/**
	 * Forwarded without a plugin check, so a plugin package name yields whatever the system
	 * reports for that name, which is null when no installed package of that name has a launch
	 * activity.
	 */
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

	/**
	 * Uses the same test as getPackageInfo. A plugin's ApplicationInfo is read from the
	 * applicationInfo field of the loader's PackageInfo, and flags are ignored.
	 */
	@Override
	public ApplicationInfo getApplicationInfo(String packageName, int flags) throws NameNotFoundException {
		if (pluginMananger.getAllPlugins().contains(packageName)) {
			SHPluginLoader pluginLoader = pluginMananger.loadPlugin(packageName);
			return pluginLoader.getPluginPackageInfo().applicationInfo;
		} else {
			return sysPackageManager.getApplicationInfo(packageName, flags);
		}
	}

	/**
	 * Looks a plugin activity up by class name in the loader. When the plugin does not declare
	 * that class, the component is rebuilt with the host's package name and the same class name,
	 * and the system manager is asked, so a class the host declares is still found; otherwise the
	 * system throws NameNotFoundException. Example: (p, a.B), unknown to plugin p, becomes (host,
	 * a.B).
	 */
	@Override
	public ActivityInfo getActivityInfo(ComponentName component, int flags) throws NameNotFoundException {
		if (pluginMananger.getAllPlugins().contains(component.getPackageName())) {
			SHPluginLoader pluginLoader = pluginMananger.loadPlugin(component.getPackageName());
			// The cast relies on the loader returning an ActivityInfo for ACTIVITY_INDEX; any
			// other type would throw ClassCastException.
			ActivityInfo info = (ActivityInfo) pluginLoader.getPluginComponentInfo(component.getClassName(),
					ACTIVITY_INDEX);

			if (info != null) {
				return info;
			} else {
				// Takes the host package name from the plugin manager's context, not from
				// appContext.
				component = new ComponentName(pluginMananger.getAppContext().getPackageName(), component.getClassName());
			}
		}
		return sysPackageManager.getActivityInfo(component, flags);
	}

	/**
	 * Follows the same path as getActivityInfo with the service slot: first the plugin loader,
	 * then the host package with the same class name, then the system manager.
	 */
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

	/**
	 * PackageManager describes receivers with ActivityInfo, hence the cast to that type for the
	 * receiver slot. The fallback to the host package works as in getActivityInfo.
	 */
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

	/**
	 * Uses the provider slot of the loader's lookup by class name, which is separate from the id
	 * map that queryPluginProviderInfo reads. The fallback to the host package works as in
	 * getActivityInfo.
	 */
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

	/**
	 * From here to the end of the class, every override forwards its arguments to the system
	 * manager unchanged, so results describe only packages the system knows. For example,
	 * getInstalledPackages does not add the plugin packages the loaders know about.
	 */
	@Override
	public List<PackageInfo> getInstalledPackages(int flags) {
		return sysPackageManager.getInstalledPackages(flags);
	}

	@Override
	public List<PackageInfo> getPackagesHoldingPermissions(String[] permissions, int flags) {
		return sysPackageManager.getPackagesHoldingPermissions(permissions, flags);
	}

	/**
	 * A plugin package name is answered here as a system package name only; this class supplies no
	 * permission data for plugins.
	 */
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

	/**
	 * Signature checks compare packages as the system knows them; a plugin name that is not
	 * installed on the system gets the system's answer for an unknown package.
	 */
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
	 * Intent resolution below sees only components the system knows. Plugin components are found
	 * through the queryPluginIntent methods above, which return ComponentName lists, not
	 * ResolveInfo.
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

	/**
	 * Plugin provider data is not consulted here; plugin providers are resolved by id through the
	 * static queryPluginProviderInfo.
	 */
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

	/**
	 * Resource, icon, label and text lookups pass the package name or ApplicationInfo straight to
	 * the system manager. Nothing in this class loads plugin resources for them, so the outcome
	 * for a plugin's ApplicationInfo is up to the system.
	 */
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

	/**
	 * Unlike getApplicationInfo, this String overload has no plugin branch, so a name known only
	 * to the plugin manager reaches the system manager, which throws NameNotFoundException.
	 */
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

	/**
	 * Component enabled state is set and read on the system manager. A plugin ComponentName is not
	 * redirected to the host package the way the component-info methods redirect it.
	 */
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

	/**
	 * This VersionedPackage overload and getPackageInfoAsUser below have no plugin branch; only
	 * the String overload of getPackageInfo answers from plugin loaders.
	 */
	@Override
	public PackageInfo getPackageInfo(VersionedPackage versionedPackage, int flags) throws NameNotFoundException {
		return sysPackageManager.getPackageInfo(versionedPackage, flags);
	}

	@Override
	public PackageInfo getPackageInfoAsUser(String packageName, int flags, int userId) throws NameNotFoundException {
		return sysPackageManager.getPackageInfoAsUser(packageName, flags, userId);
	}

	@Override
	public Intent getCarLaunchIntentForPackage(String packageName) {
		return sysPackageManager.getCarLaunchIntentForPackage(packageName);
	}

	@Override
	public int[] getPackageGids(String packageName, int flags) throws NameNotFoundException {
		return sysPackageManager.getPackageGids(packageName, flags);
	}

	@Override
	public int getPackageUid(String packageName, int flags) throws NameNotFoundException {
		return sysPackageManager.getPackageUid(packageName, flags);
	}

	@Override
	public int getPackageUidAsUser(String packageName, int userId) throws NameNotFoundException {
		return sysPackageManager.getPackageUidAsUser(packageName, userId);
	}

	@Override
	public int getPackageUidAsUser(String packageName, int flags, int userId) throws NameNotFoundException {
		return sysPackageManager.getPackageUidAsUser(packageName, flags, userId);
	}

	@Override
	public boolean arePermissionsIndividuallyControlled() {
		return sysPackageManager.arePermissionsIndividuallyControlled();
	}

	@Override
	public boolean isWirelessConsentModeEnabled() {
		return sysPackageManager.isWirelessConsentModeEnabled();
	}

	/**
	 * getApplicationInfoAsUser likewise skips the plugin check that getApplicationInfo performs.
	 */
	@Override
	public ApplicationInfo getApplicationInfoAsUser(String packageName, int flags, int userId) throws NameNotFoundException {
		return sysPackageManager.getApplicationInfoAsUser(packageName, flags, userId);
	}

	@Override
	public List<PackageInfo> getInstalledPackagesAsUser(int flags, int userId) {
		return sysPackageManager.getInstalledPackagesAsUser(flags, userId);
	}

	@Override
	public boolean isPermissionRevokedByPolicy(String permName, String packageName) {
		return sysPackageManager.isPermissionRevokedByPolicy(permName, packageName);
	}

	@Override
	public void grantRuntimePermission(String packageName, String permName, UserHandle user) {
		sysPackageManager.grantRuntimePermission(packageName, permName, user);
	}

	@Override
	public void revokeRuntimePermission(String packageName, String permName, UserHandle user) {
		sysPackageManager.revokeRuntimePermission(packageName, permName, user);
	}

	@Override
	public int getPermissionFlags(String permName, String packageName, UserHandle user) {
		return sysPackageManager.getPermissionFlags(permName, packageName, user);
	}

	@Override
	public void updatePermissionFlags(String permName, String packageName, int flagMask, int flagValues, UserHandle user) {
		sysPackageManager.updatePermissionFlags(permName, packageName, flagMask, flagValues, user);
	}

	@Override
	public boolean shouldShowRequestPermissionRationale(String permName) {
		return sysPackageManager.shouldShowRequestPermissionRationale(permName);
	}

	@Override
	public String[] getNamesForUids(int[] uids) {
		return sysPackageManager.getNamesForUids(uids);
	}

	@Override
	public int getUidForSharedUser(String sharedUserName) throws NameNotFoundException {
		return sysPackageManager.getUidForSharedUser(sharedUserName);
	}

	@Override
	public List<ApplicationInfo> getInstalledApplicationsAsUser(int flags, int userId) {
		return sysPackageManager.getInstalledApplicationsAsUser(flags, userId);
	}

	@Override
	public List<InstantAppInfo> getInstantApps() {
		return sysPackageManager.getInstantApps();
	}

	@Override
	public Drawable getInstantAppIcon(String packageName) {
		return sysPackageManager.getInstantAppIcon(packageName);
	}

	@Override
	public boolean isInstantApp() {
		return sysPackageManager.isInstantApp();
	}

	@Override
	public boolean isInstantApp(String packageName) {
		return sysPackageManager.isInstantApp(packageName);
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
	public void updateInstantAppCookie(byte[] cookie) {
		sysPackageManager.updateInstantAppCookie(cookie);
	}

	@Override
	public boolean setInstantAppCookie(byte[] cookie) {
		return sysPackageManager.setInstantAppCookie(cookie);
	}

	@Override
	public List<SharedLibraryInfo> getSharedLibraries(int flags) {
		return sysPackageManager.getSharedLibraries(flags);
	}

	@Override
	public List<SharedLibraryInfo> getSharedLibrariesAsUser(int flags, int userId) {
		return sysPackageManager.getSharedLibrariesAsUser(flags, userId);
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
	public ChangedPackages getChangedPackages(int sequenceNumber) {
		return sysPackageManager.getChangedPackages(sequenceNumber);
	}

	@Override
	public boolean hasSystemFeature(String name, int version) {
		return sysPackageManager.hasSystemFeature(name, version);
	}

	@Override
	public ResolveInfo resolveActivityAsUser(Intent intent, int flags, int userId) {
		return sysPackageManager.resolveActivityAsUser(intent, flags, userId);
	}

	@Override
	public List<ResolveInfo> queryIntentActivitiesAsUser(Intent intent, int flags, int userId) {
		return sysPackageManager.queryIntentActivitiesAsUser(intent, flags, userId);
	}

	@Override
	public List<ResolveInfo> queryBroadcastReceiversAsUser(Intent intent, int flags, int userId) {
		return sysPackageManager.queryBroadcastReceiversAsUser(intent, flags, userId);
	}

	@Override
	public ResolveInfo resolveServiceAsUser(Intent intent, int flags, int userId) {
		return sysPackageManager.resolveServiceAsUser(intent, flags, userId);
	}

	@Override
	public List<ResolveInfo> queryIntentServicesAsUser(Intent intent, int flags, int userId) {
		return sysPackageManager.queryIntentServicesAsUser(intent, flags, userId);
	}

	@Override
	public List<ResolveInfo> queryIntentContentProvidersAsUser(Intent intent, int flags, int userId) {
		return sysPackageManager.queryIntentContentProvidersAsUser(intent, flags, userId);
	}

	@Override
	public ProviderInfo resolveContentProviderAsUser(String name, int flags, int userId) {
		return sysPackageManager.resolveContentProviderAsUser(name, flags, userId);
	}

	@Override
	public Drawable getUserBadgeForDensity(UserHandle user, int density) {
		return sysPackageManager.getUserBadgeForDensity(user, density);
	}

	@Override
	public Drawable getUserBadgeForDensityNoBackground(UserHandle user, int density) {
		return sysPackageManager.getUserBadgeForDensityNoBackground(user, density);
	}

	@Override
	public Resources getResourcesForApplicationAsUser(String packageName, int userId) throws NameNotFoundException {
		return sysPackageManager.getResourcesForApplicationAsUser(packageName, userId);
	}

	@Override
	public int installExistingPackage(String packageName) throws NameNotFoundException {
		return sysPackageManager.installExistingPackage(packageName);
	}

	@Override
	public int installExistingPackage(String packageName, int installReason) throws NameNotFoundException {
		return sysPackageManager.installExistingPackage(packageName, installReason);
	}

	@Override
	public int installExistingPackageAsUser(String packageName, int userId) throws NameNotFoundException {
		return sysPackageManager.installExistingPackageAsUser(packageName, userId);
	}

	@Override
	public void verifyIntentFilter(int id, int verificationCode, List<String> failedDomains) {
		sysPackageManager.verifyIntentFilter(id, verificationCode, failedDomains);
	}

	@Override
	public int getIntentVerificationStatusAsUser(String packageName, int userId) {
		return sysPackageManager.getIntentVerificationStatusAsUser(packageName, userId);
	}

	@Override
	public boolean updateIntentVerificationStatusAsUser(String packageName, int status, int userId) {
		return sysPackageManager.updateIntentVerificationStatusAsUser(packageName, status, userId);
	}

	@Override
	public List<IntentFilterVerificationInfo> getIntentFilterVerifications(String packageName) {
		return sysPackageManager.getIntentFilterVerifications(packageName);
	}

	/**
	 * Returns the system's filters for the package; the plugin filters parsed into
	 * allPluginFilters are reachable only through getIntentFilters.
	 */
	@Override
	public List<IntentFilter> getAllIntentFilters(String packageName) {
		return sysPackageManager.getAllIntentFilters(packageName);
	}

	@Override
	public String getDefaultBrowserPackageNameAsUser(int userId) {
		return sysPackageManager.getDefaultBrowserPackageNameAsUser(userId);
	}

	@Override
	public boolean setDefaultBrowserPackageNameAsUser(String packageName, int userId) {
		return sysPackageManager.setDefaultBrowserPackageNameAsUser(packageName, userId);
	}

	@Override
	public void setUpdateAvailable(String packageName, boolean updateAvailable) {
		sysPackageManager.setUpdateAvailable(packageName, updateAvailable);
	}

	/**
	 * Deletion, data clearing and cache requests act through the system manager only; nothing here
	 * removes a plugin's entries from the static maps.
	 */
	@Override
	public void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) {
		sysPackageManager.deletePackage(packageName, observer, flags);
	}

	@Override
	public void deletePackageAsUser(String packageName, IPackageDeleteObserver observer, int flags, int userId) {
		sysPackageManager.deletePackageAsUser(packageName, observer, flags, userId);
	}

	@Override
	public void clearApplicationUserData(String packageName, IPackageDataObserver observer) {
		sysPackageManager.clearApplicationUserData(packageName, observer);
	}

	@Override
	public void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) {
		sysPackageManager.deleteApplicationCacheFiles(packageName, observer);
	}

	@Override
	public void deleteApplicationCacheFilesAsUser(String packageName, int userId, IPackageDataObserver observer) {
		sysPackageManager.deleteApplicationCacheFilesAsUser(packageName, userId, observer);
	}

	@Override
	public void freeStorageAndNotify(String volumeUuid, long freeStorageSize, IPackageDataObserver observer) {
		sysPackageManager.freeStorageAndNotify(volumeUuid, freeStorageSize, observer);
	}

	@Override
	public void freeStorage(String volumeUuid, long freeStorageSize, IntentSender intentSender) {
		sysPackageManager.freeStorage(volumeUuid, freeStorageSize, intentSender);
	}

	@Override
	public void getPackageSizeInfoAsUser(String packageName, int userId, IPackageStatsObserver observer) {
		sysPackageManager.getPackageSizeInfoAsUser(packageName, userId, observer);
	}

	@Override
	public void replacePreferredActivity(IntentFilter filter, int match, ComponentName[] set, ComponentName activity) {
		sysPackageManager.replacePreferredActivity(filter, match, set, activity);
	}

	@Override
	public ComponentName getHomeActivities(List<ResolveInfo> outActivities) {
		return sysPackageManager.getHomeActivities(outActivities);
	}

	@Override
	public void flushPackageRestrictionsAsUser(int userId) {
		sysPackageManager.flushPackageRestrictionsAsUser(userId);
	}

	@Override
	public boolean setApplicationHiddenSettingAsUser(String packageName, boolean hidden, UserHandle user) {
		return sysPackageManager.setApplicationHiddenSettingAsUser(packageName, hidden, user);
	}

	@Override
	public boolean getApplicationHiddenSettingAsUser(String packageName, UserHandle user) {
		return sysPackageManager.getApplicationHiddenSettingAsUser(packageName, user);
	}

	@Override
	public void addOnPermissionsChangeListener(OnPermissionsChangedListener listener) {
		sysPackageManager.addOnPermissionsChangeListener(listener);
	}

	@Override
	public void removeOnPermissionsChangeListener(OnPermissionsChangedListener listener) {
		sysPackageManager.removeOnPermissionsChangeListener(listener);
	}

	@Override
	public KeySet getKeySetByAlias(String packageName, String alias) {
		return sysPackageManager.getKeySetByAlias(packageName, alias);
	}

	@Override
	public KeySet getSigningKeySet(String packageName) {
		return sysPackageManager.getSigningKeySet(packageName);
	}

	@Override
	public boolean isSignedBy(String packageName, KeySet keySet) {
		return sysPackageManager.isSignedBy(packageName, keySet);
	}

	@Override
	public boolean isSignedByExactly(String packageName, KeySet keySet) {
		return sysPackageManager.isSignedByExactly(packageName, keySet);
	}

	@Override
	public boolean isPackageSuspendedForUser(String packageName, int userId) {
		return sysPackageManager.isPackageSuspendedForUser(packageName, userId);
	}

	@Override
	public void setApplicationCategoryHint(String packageName, int categoryHint) {
		sysPackageManager.setApplicationCategoryHint(packageName, categoryHint);
	}

	@Override
	public int getMoveStatus(int moveId) {
		return sysPackageManager.getMoveStatus(moveId);
	}

	@Override
	public void registerMoveCallback(MoveCallback callback, Handler handler) {
		sysPackageManager.registerMoveCallback(callback, handler);
	}

	@Override
	public void unregisterMoveCallback(MoveCallback callback) {
		sysPackageManager.unregisterMoveCallback(callback);
	}

	/**
	 * Package and storage moves and volume queries go to the system manager with no plugin
	 * counterpart here.
	 */
	@Override
	public int movePackage(String packageName, VolumeInfo volume) {
		return sysPackageManager.movePackage(packageName, volume);
	}

	@Override
	public VolumeInfo getPackageCurrentVolume(ApplicationInfo appInfo) {
		return sysPackageManager.getPackageCurrentVolume(appInfo);
	}

	@Override
	public List<VolumeInfo> getPackageCandidateVolumes(ApplicationInfo appInfo) {
		return sysPackageManager.getPackageCandidateVolumes(appInfo);
	}

	@Override
	public int movePrimaryStorage(VolumeInfo volume) {
		return sysPackageManager.movePrimaryStorage(volume);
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
	public void addCrossProfileIntentFilter(IntentFilter filter, int sourceUserId, int targetUserId, int flags) {
		sysPackageManager.addCrossProfileIntentFilter(filter, sourceUserId, targetUserId, flags);
	}

	@Override
	public void clearCrossProfileIntentFilters(int sourceUserId) {
		sysPackageManager.clearCrossProfileIntentFilters(sourceUserId);
	}

	@Override
	public Drawable loadItemIcon(PackageItemInfo itemInfo, ApplicationInfo appInfo) {
		return sysPackageManager.loadItemIcon(itemInfo, appInfo);
	}

	@Override
	public Drawable loadUnbadgedItemIcon(PackageItemInfo itemInfo, ApplicationInfo appInfo) {
		return sysPackageManager.loadUnbadgedItemIcon(itemInfo, appInfo);
	}

	/**
	 * Reports only the system's view, so a name that the plugin manager lists can still be
	 * reported as unavailable.
	 */
	@Override
	public boolean isPackageAvailable(String packageName) {
		return sysPackageManager.isPackageAvailable(packageName);
	}

	@Override
	public int getInstallReason(String packageName, UserHandle user) {
		return sysPackageManager.getInstallReason(packageName, user);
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
	public String getInstantAppAndroidId(String packageName, UserHandle user) {
		return sysPackageManager.getInstantAppAndroidId(packageName, user);
	}

	/**
	 * Dex module registration goes to the system manager unchanged, like every method after
	 * getProviderInfo.
	 */
	@Override
	public void registerDexModule(String dexModulePath, DexModuleRegisterCallback callback) {
		sysPackageManager.registerDexModule(dexModulePath, callback);
	}

}
