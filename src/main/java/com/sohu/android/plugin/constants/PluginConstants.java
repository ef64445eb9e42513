/*
 * Shared compile-time constants for the plugin framework: directory and file names for deployment,
 * property keys, intent extra keys, broadcast actions and log type ids. Because they are public
 * static final primitives and strings, Java inlines them into callers, so changing a value needs
 * every user to be recompiled. In the shown code, ProxyService reads DEFAULT_PLUGIN and
 * PLUGIN_INTENT_NAME.
 */
package com.sohu.android.plugin.constants;

/**
 * Description:
 * PluginConstants
 */
public class PluginConstants {

	/**
	 * These sub-action codes must stay distinct from each other.
	 */
	public static final int SUB_ACTION_CHECKUPDATE = 1;
	public static final int SUB_ACTION_DOWNLOAD = 2;

	@Deprecated
	public static final String DEPLOY_PATH = ".SohuPluginDeploy";
	public static final String DEPLOY_NEW_PATH = "steamer";
	public static final String CACHE_PATH = ".SohuPluginCache";
	public static final String ASSET_PLUGIN_PATH = "SHPlugins";
	public static final String DEFAULT_WORKING_PATH = ".SohuPushSDK";

	/**
	 * These are file name constants only, and nothing here fixes the directory they are resolved
	 * against.
	 */
	public static final String DEPLOY_JAR = "deploy_plugin.jar";
	public static final String DEPLOY_DEX = "deploy_plugin.dex";
	public static final String DEPLOY_CONF = "deploy_plugin.properties";
	public static final String DEPLOY_OK = "deploy_plugin.ok";
	public static final String PLUGIN_JAR = "deploy_plugin.jet"; 

	/**
	 * These key strings, like the other string constants here, are matched exactly as written, so
	 * changing one breaks any data or receivers that already use the old text.
	 */
	public static final String DEPLOY_KEY_CLASS = "deploy.plugin.class";
	public static final String DEPLOY_KEY_VERSION = "deploy.plugin.version";
	public static final String DEPLOY_KEY_DEPENDS = "deploy.plugin.depends";  
	public static final String DEPLOY_KEY_SPLIT = "deploy.plugin.split";
	public static final String DEPLOY_KEY_IS_LIBRARY = "deploy.plugin.library";
	public static final String DEPLOY_KEY_MIN_STEAMER_VERSION = "deploy.plugin.minSTeamerVersion";
	
	public static final String MATE_ACTIVITY_TRANSPARENT = "TRANSPARENT";
	//插件能够最低兼容的宿主版本
	public static final String MATE_MIN_STEAMER_VERSION = "minSTeamerVersion";
	/*notification msg EXTRA_PLUGINS for plugin action*/
	public static final String EXTRA_PLUGINS = "plugins";
	//判断优先检查和下载的标志
	public static final String EXTRA_CHECKNOW = "extra.CHECKNOW"; 
	//是否为download
	public static final String EXTRA_SUB_ACTION = "subAction";
	
	/**
	 * These action strings are plain values, and nothing in this class registers or sends them.
	 */
	public static final String ACTION_CORE_SERVICE = "com.sohu.plugin.action.CORE_SERVICE";
	public static final String ACTION_PLUGIN_UPGRADED = "com.sohu.plugin.action.PLUGIN_UPGRADED";
	public static final String ACTION_DOWNLOAD_SUCCESS = "com.sohu.plugin.action.DOWNLOAD_SUCCESS";
	public static final String ACTION_DOWNLOAD_FAILED = "com.sohu.plugin.action.DOWNLOAD_FAILED";
	public static final String ACTION_DOWNLOAD_CLICK = "com.sohu.plugin.action.DOWNLOAD_CLICK";

	public static final String AESKey = "REPLACE_WITH_KEY";
	
	//插件统计日志平台注册的ID
	public static final int LOGTYPE_BehaviorLog = 1;
	public static final int LOGTYPE_ADLog = 2;
	public static final int LOGTYPE_TJLog = 3;
	/**
	 * getDefaultPluginName in ProxyService returns this value.
	 */
	public static final String DEFAULT_PLUGIN = "com.sohu.newsclient.lite";
	public static final String PLUGIN_NAME = "pluginName";
	/**
	 * getPluginIntent reads a wrapped Intent stored under this extra key when no plugin component
	 * is named.
	 */
	public static final String PLUGIN_INTENT_NAME = "pluginIntent";
	public static final String PLUGIN_TASK_AFFINITY = "pluginTaskAffinity";
}
