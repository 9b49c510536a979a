/*
 * Creates payment modules by reflection from platform names and keeps them for lookup. init must
 * run before initPay. initPay maps each name through PayConfig, builds the class, registers it and
 * calls onInit with the SDK pay listener. It also records the first pay as default, lists
 * ExtendPay instances separately and registers ActivityLifeCycle instances with
 * ActivityLifeCycleHandler.
 */
package rentebex.factorys;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.config.PayConfig;
import rentebex.core.KengSDKEvents;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.modules.BasePay;
import rentebex.modules.ExtendPay;
import rentebex.utils.SDKUtils;
import rentebex.utils.ZLog;

public class PayFactory {

	/**
	 * 支付配置信息
	 */
	private static Map<String, BasePay> _paymap;
	/**
	 * 默认支付
	 */
	private static BasePay _defaultBasePay;
	/**
	 * 扩展pay
	 */
	private static ArrayList<ExtendPay> _extendPayList;

	/**
	 * 获取指定实例
	 * 
	 * @param name
	 * @return
	 */
	public static BasePay getPayFormClass(String name) {
		// Keys are the class names resolved by PayConfig, not the platform names passed to
		// initPay.
		if (_paymap.containsKey(name)) {
			return _paymap.get(name);
		}
		return null;
	}

	public static BasePay getDefaultPay() {
		return _defaultBasePay;
	}

	public static ArrayList<ExtendPay> getExtendPayList() {
		return _extendPayList;
	}

	public static ArrayList<String> getInstanceArrayList() {
		ArrayList<String> list = SDKUtils.mapToArrayList(_paymap);
		return list;
	}


	public static void init() {
		_paymap = new HashMap<String, BasePay>();
		_extendPayList = new ArrayList<ExtendPay>();
	}

	/**
	 * 初始化pay
	 * 
	 * @param classname
	 * @param basepay
	 */
	private static void initBasePay(String classname, BasePay basepay) {
		if (basepay != null) {
			_paymap.put(classname, basepay);
			basepay.onInit(KengSDKEvents._getPayListener());
			// Only the first pay created since class load becomes default, and init does not reset
			// it. For names {"a","b"} that both resolve, a stays the default.
			if (_defaultBasePay == null) {
				_defaultBasePay = basepay;
			}
			// An ExtendPay also stays in _paymap, so it appears in both collections.
			if (basepay instanceof ExtendPay) {
				_extendPayList.add((ExtendPay) basepay);
			}
		}
	}

	/**
	 * 初始化支付
	 * 
	 * @param platformNames
	 */
	public static void initPay(String[] platformNames) {
		if (platformNames == null) {
			return;
		}
		for (int i = 0; i < platformNames.length; i++) {
			String classname = PayConfig.getPayClassName(platformNames[i]);
			// Names without a configured class are skipped before anything is logged.
			if (classname == null) {
				continue;
			}
			ZLog.log("开始初始化支付：" + classname);
			BasePay payclass = newPayInstance(classname);
			initBasePay(classname, payclass);
			if (payclass != null && payclass instanceof ActivityLifeCycle) {
				ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle) payclass);
			}
		}
	}

	/**
	 * 新建实例
	 * 
	 * @param classname
	 * @return
	 */
	public static BasePay newPayInstance(String classname) {
		BasePay temp = null;
		Constructor<?>[] cons = null;
		try {
			Class<?> cls = Class.forName(classname);
			cons = cls.getConstructors();
			try {
				// Calls the first public constructor without arguments. A missing class or a
				// caught reflection error returns null, and initBasePay then registers nothing.
				temp = (BasePay) cons[0].newInstance();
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
			ZLog.log("支付类不存在：" + classname);
		}
		return temp;
	}

}
