/*
 * Creates plugin modules by reflection and keeps them keyed by class name. init must run first to
 * create the map. initPlugin(String[]) resolves each platform name through PluginHandler's config,
 * builds the class, stores it and calls onInit with the SDK common listener. It also registers
 * ActivityLifeCycle plugins with ActivityLifeCycleHandler.
 */
package rentebex.factorys;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.core.KengSDKEvents;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.handler.PluginHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.modules.Plugin;
import rentebex.utils.SDKUtils;
import rentebex.utils.ZLog;

public class PluginFactory {

	/**
	 * 插件配置信息
	 */
	private static Map<String, Plugin> _pluginmap;

	/**
	 * 获取指定实例
	 * 
	 * @param name
	 * @return
	 */
	public static Plugin getPluginFormClass(String name) {
		// Lookup is by resolved class name, not by platform name.
		if (_pluginmap.containsKey(name)) {
			return _pluginmap.get(name);
		}
		return null;
	}

	public static Map<String, Plugin> getPlugins() {
		return _pluginmap;
	}

	public static ArrayList<String> getInstanceArrayList() {
		ArrayList<String> list = SDKUtils.mapToArrayList(_pluginmap);
		return list;
	}

	/**
	 * Replaces the map, dropping any plugins registered earlier.
	 */
	public static void init() {
		_pluginmap = new HashMap<String, Plugin>();
	}

	/**
	 * 初始化plugin
	 * 
	 * @param classname
	 * @param plugin
	 */
	private static void initPlugin(String classname, Plugin plugin) {
		if (plugin != null) {
			// A second plugin with the same class name replaces the first in the map, though
			// onInit was called on both.
			_pluginmap.put(classname, plugin);
			plugin.onInit(KengSDKEvents._getCommonCallListener());
		}
	}

	/**
	 * 初始化插件
	 * 
	 * @param platformNames
	 */
	public static void initPlugin(String[] platformNames) {
		ZLog.log("开始初始插件");
		if (platformNames == null) {
			return;
		}
		for (int i = 0; i < platformNames.length; i++) {
			String classname = PluginHandler.getInstance().config.getPluginClassName(platformNames[i]);
			// The log line comes before the null check, so an unresolved name is logged with null
			// as its class.
			ZLog.log("初始化:" + platformNames[i] + ":" + classname);
			if (classname == null) {
				continue;
			}
			Plugin plugin = newPluginInstance(classname);
			initPlugin(classname, plugin);
			if (plugin != null && plugin instanceof ActivityLifeCycle) {
				ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle) plugin);
			}
		}
	}

	/**
	 * 新建实例
	 * 
	 * @param classname
	 * @return
	 */
	public static Plugin newPluginInstance(String classname) {
		Plugin temp = null;
		Constructor<?>[] cons = null;
		try {
			Class<?> cls = Class.forName(classname);
			cons = cls.getConstructors();
			try {
				// Uses the first public constructor with no arguments. Any caught failure or a
				// missing class yields null, which initPlugin skips.
				temp = (Plugin) cons[0].newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			ZLog.log("拓展插件类不存在：" + classname);
		}
		return temp;
	}

}
