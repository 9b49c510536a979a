/*
 * Builds and keeps a registry of startup modules created by reflection from class names.
 * initAppliction must run first, since every other method reads the map it creates.
 * initApplictionInitClass then instantiates a class, stores it under its name, calls onInit with
 * the listener and, for ActivityLifeCycle instances, hands it to ActivityLifeCycleHandler.
 * initActivity later forwards an Activity to the stored modules that implement ActivitysInit.
 */
package rentebex.factorys;

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import rentebex.core.KengSDKEvents;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.listeners.CommonCallListener;
import rentebex.modules.ActivitysInit;
import rentebex.modules.ApplicationInit;
import rentebex.utils.SDKUtils;
import rentebex.utils.ZLog;

public class ApplicationInitFactory {

	/**
	 * 应用配置信息
	 */
	private static Map<String, ApplicationInit> _applicationinitmap;

	/**
	 * 获取指定实例
	 * 
	 * @param name
	 * @return
	 */
	public static ApplicationInit getApplictionInitFormClass(String name) {
		// Returns null for an unregistered name; keys are the full class names passed to
		// initApplictionInitClass.
		if (_applicationinitmap.containsKey(name)) {
			return _applicationinitmap.get(name);
		}
		return null;
	}

	public static Map<String, ApplicationInit> getApplictionInitList() {
		return _applicationinitmap;
	}

	public static ArrayList<String> getInstanceArrayList() {
		ArrayList<String> list = SDKUtils.mapToArrayList(_applicationinitmap);
		return list;
	}

	/**
	 * activity初始化
	 * 
	 * @param activity
	 */
	public static void initActivity(Activity activity) {
		Set<String> classnames = _applicationinitmap.keySet();
		// HashMap iteration order is unspecified, so modules receive the activity in no fixed
		// order.
		for (String classname : classnames) {
			ApplicationInit appinit = _applicationinitmap.get(classname);
			if (appinit instanceof ActivitysInit) {
				((ActivitysInit) appinit).onActivitysInit(activity);
			}
		}
	}

	/**
	 * 初始化appinit
	 * 
	 * @param classname
	 * @param appinit
	 */
	private static void initApplicationInit(String classname, ApplicationInit appinit, CommonCallListener listener) {
		if (appinit != null) {
			// The put comes before onInit, so the module can already be looked up by name during
			// its own onInit. A repeated name replaces the earlier instance in the map.
			_applicationinitmap.put(classname, appinit);
			appinit.onInit(listener);
		}
	}

	/**
	 * 初始化app
	 */
	public static void initAppliction() {
		// Calling again discards every module registered in the map.
		_applicationinitmap = new HashMap<String, ApplicationInit>();
	}

	/**
	 * 初始化application init
	 * 
	 * @param init
	 */
	public static void initApplictionInitClass(String init) {
		initApplictionInitClass(init, KengSDKEvents._getCommonCallListener());
	}

	/**
	 * 初始化application init，初始化结果回报给 listener
	 */
	public static void initApplictionInitClass(String init, CommonCallListener listener) {
		if (init == null) {
			return;
		}
		ZLog.log("开始初始化SDKapplication初始化：" + init);
		ApplicationInit initclass = newAppInitInstance(init);
		initApplicationInit(init, initclass, listener);
		// Lifecycle registration follows onInit and is skipped when construction returned null.
		if (initclass != null && initclass instanceof ActivityLifeCycle) {
			ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle) initclass);
		}
	}

	/**
	 * 新建实例
	 * 
	 * @param classname
	 * @return
	 */
	private static ApplicationInit newAppInitInstance(String classname) {
		ApplicationInit temp = null;
		Constructor<?>[] cons = null;
		try {
			Class<?> cls = Class.forName(classname);
			cons = cls.getConstructors();
			try {
				// Uses the first public constructor with no arguments. A missing class or any
				// caught reflection failure leaves temp null, which initApplicationInit ignores.
				temp = (ApplicationInit) cons[0].newInstance();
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
			ZLog.log("SDKapplication初始化类不存在：" + classname);
		}
		return temp;
	}

}
