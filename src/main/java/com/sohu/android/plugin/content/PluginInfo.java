/*
 * Plain data holder with public fields and no checks; any field may be null or zero until the
 * loader sets it.
 */
package com.sohu.android.plugin.content;

/**
 * Where a plugin lives and what its deploy properties say. SHPluginLoader fills it in; the package
 * manager and the class loaders read it.
 */
public class PluginInfo {
    public String pluginName;
    public String dataDir;
    public String deployDir;
    public String libraryDir;
    public String pluginFile;
    public int buildInVersion;
    public int buildInSplit;
    public int minSTeamerVersion;
    public boolean isLibrary;
    /**
     * Other plugins this one needs, each described by its own PluginInfo.
     */
    public PluginInfo[] depends;
}
