/*
 * Resolves classes and native libraries across the plugins that a plugin depends on. The
 * constructor gathers one PluginDexClassLoader per dependency name through SHPluginMananger.
 * findClass and findLibraryInternal try those loaders in array order and return the first hit, and
 * they fall back to the ClassLoader base behavior only when none of them matches.
 */
package com.sohu.android.plugin.classloader;

import com.sohu.android.plugin.content.PluginInfo;
import com.sohu.android.plugin.internal.SHPluginLoader;
import com.sohu.android.plugin.internal.SHPluginMananger;

/**
 * Description:
 * 一个DependClassLoader应该是一个集合模型，无论依赖多少层都应该引用到的ClassLoader.
 */
public class PluginDependsClassLoader extends ClassLoader {

	private PluginDexClassLoader[] classLoaders;

	public PluginDependsClassLoader(SHPluginMananger  pluginMananger,
									ClassLoader appClassLoader, String[] dependsPluginNames) {
		super(appClassLoader);

		// An empty name array gives no dependency loaders, so every lookup goes straight to the
		// fallback.
		classLoaders = new PluginDexClassLoader[dependsPluginNames.length];
		for (int i = 0 , c = classLoaders.length; i < c; i++) {
			SHPluginLoader depPluginLoader = pluginMananger.loadPlugin(dependsPluginNames[i]);
			PluginInfo depInfo = depPluginLoader.getPluginInfo();

			// The plugin is loaded again under the pluginName from its PluginInfo, and that
			// loader's class loader is the one stored.
			SHPluginLoader loader = pluginMananger.loadPlugin(depInfo.pluginName);
			classLoaders[i] = loader.getClassLoader();
		}
	}


	@Override
	protected Class<?> findClass(String className) throws ClassNotFoundException {
		for (PluginDexClassLoader loader : classLoaders) {
			try {
				// Passing false loads the class without running its static initializers.
				return Class.forName(className, false, loader);
			} catch (ClassNotFoundException e) {
				// try the next dependency
			}
		}

		// The ClassLoader default throws ClassNotFoundException, so a class missing from every
		// dependency fails here.
		return super.findClass(className);
	}

	@Override
	protected String findLibrary(String libName) {
		return findLibraryInternal(libName);
	}

	/**
	 * See {@link PluginDexClassLoader#findLibraryInternal(String)}
	 */
	String findLibraryInternal(String name){
		String libPath = null;
		for(PluginDexClassLoader loader: classLoaders){
			libPath = loader.findLibraryInternal(name);
			if(libPath != null){
				return libPath;
			}
		}
		// The ClassLoader default returns null, meaning that no dependency has the library.
		return super.findLibrary(name);
	}
}
