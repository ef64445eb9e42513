/*
 * Loads a plugin's dex from pluginInfo.pluginFile, with dataDir as the optimized-dex directory and
 * libraryDir as the native search path, under the app class loader. Native library lookup first
 * checks the plugin's own library directory. It then delegates according to the parent's type, so
 * a chain of plugin and dependency loaders is searched link by link.
 */
package com.sohu.android.plugin.classloader;

import com.sohu.android.plugin.content.PluginInfo;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

import java.io.File;

public class PluginDexClassLoader extends DexClassLoader {
	private PluginInfo pluginInfo;

	/**
	 * This keeps the constructor argument so that findLibraryInternal can pick a lookup strategy
	 * from its runtime type.
	 */
	private ClassLoader parent;

	public PluginDexClassLoader(PluginInfo pluginInfo, ClassLoader appClassLoader) {
		super(pluginInfo.pluginFile, pluginInfo.dataDir, pluginInfo.libraryDir, appClassLoader);
		this.pluginInfo = pluginInfo;
		parent = appClassLoader;
	}

	public PluginInfo getPluginInfo(){
		return this.pluginInfo;
	}

	/**
	 * See {@link PluginDexClassLoader#findLibraryInternal(String)}
	 */
	@Override
	public String findLibrary(String name) {
		return findLibraryInternal(name);
	}

	/**
	 * Description:
	 *  Looks in the plugin's library dir first, then asks the parent class loader.
	 * @param name The lib name.
	 * @return the lib path.
	 */
	String findLibraryInternal(String name){
		String libPath = null;
		// For example, the name "foo" maps to libraryDir + "/libfoo.so".
		String realLibPath = pluginInfo.libraryDir + "/lib" + name + ".so";
		if((new File(realLibPath)).exists()) {
			return realLibPath;
		} else {
			if (this.parent == null){
				libPath = super.findLibrary(name);
			} else if(this.parent instanceof PluginDependsClassLoader){
				PluginDependsClassLoader dependClassLoader  = (PluginDependsClassLoader) this.parent;
				libPath = dependClassLoader.findLibraryInternal(name);
			} else if(this.parent instanceof  PluginDexClassLoader) {
				PluginDexClassLoader dexClassLoader = (PluginDexClassLoader)parent;
				libPath =  dexClassLoader.findLibraryInternal(name);
			}  else if(this.parent instanceof BaseDexClassLoader){
				BaseDexClassLoader baseDexClassLoader = (BaseDexClassLoader)parent;
				libPath = baseDexClassLoader.findLibrary(name);
			} else {
				// This searches only this loader's own native path.
				libPath = super.findLibrary(name);
			}
		}

		return libPath;
	}
}
