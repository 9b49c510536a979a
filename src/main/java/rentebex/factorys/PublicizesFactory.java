/*
 * Creates ad modules of three kinds by reflection and keeps each kind in its own map keyed by
 * class name; a fourth map collects those that also implement FlowAd. init must run first to
 * create the maps. initZAd resolves class names for one ad type through PublicizesHandler's config
 * and skips names already stored in any of the three kind maps. It then builds and registers the
 * instance with that kind's SDK listener, and registers ActivityLifeCycle instances with
 * ActivityLifeCycleHandler. Flow ads are not created separately: they are the interstitial, banner
 * or video instances that also implement FlowAd.
 */
package rentebex.factorys;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rentebex.core.KengSDKEvents;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.modules.BannerAd;
import rentebex.modules.BaseAd;
import rentebex.modules.FlowAd;
import rentebex.modules.InterstitialAd;
import rentebex.modules.StartAd;
import rentebex.modules.VideoAd;
import rentebex.modules.ZAd;
import rentebex.utils.SDKUtils;
import rentebex.utils.ZLog;

public class PublicizesFactory {

	/**
	 * 广告配置信息
	 */
	private static Map<String, InterstitialAd> _admap;
	/**
	 * 横幅广告配置信息
	 */
	private static Map<String, BannerAd> _bannermap;
	/**
	 * 视频广告配置信息
	 */
	private static Map<String, VideoAd> _videomap;
	/**
	 * 信息流广告配置信息
	 */
	private static Map<String, FlowAd> _flowmap;

	/**
	 * Searches the interstitial, then banner, then video maps and returns the first match; returns
	 * null when the name is in none of them. The flow map is not searched, because each of its
	 * entries already sits in one of these.
	 */
	public static ZAd getZAdFormClass(String name) {
		for (String key : _admap.keySet()) {
			if (key.equals(name)) {
				return _admap.get(key);
			}
		}
		for (String key : _bannermap.keySet()) {
			if (key.equals(name)) {
				return _bannermap.get(key);
			}
		}
		for (String key : _videomap.keySet()) {
			if (key.equals(name)) {
				return _videomap.get(key);
			}
		}
		return null;
	}

	/**
	 * Returns the live map rather than a copy, so changes made by callers affect the factory.
	 */
	public static Map<String, FlowAd> getAllFlowAd() {
		return _flowmap;
	}

	/**
	 * Concatenates interstitial, banner and video names in that order. Flow entries are left out,
	 * since each also sits in one of those maps.
	 */
	public static ArrayList<String> getInstanceArrayList() {
		ArrayList<String> list = SDKUtils.mapToArrayList(_admap);
		ArrayList<String> list2 = SDKUtils.mapToArrayList(_bannermap);
		ArrayList<String> list3 = SDKUtils.mapToArrayList(_videomap);
		list.addAll(list2);
		list.addAll(list3);
		return list;
	}

	public static void init() {
		_admap = new HashMap<String, InterstitialAd>();
		_bannermap = new HashMap<String, BannerAd>();
		_videomap = new HashMap<String, VideoAd>();
		_flowmap = new HashMap<String, FlowAd>();
	}

	/**
	 * 初始化广告
	 * 
	 * @param classname
	 * @param ad
	 */
	private static void initAd(String classname, ZAd ad) {
		if (ad != null) {
			// The cast holds because initZAd passes the result of newInterstitialAdInstance here.
			_admap.put(classname, (InterstitialAd) ad);
			((InterstitialAd) ad).onInit(KengSDKEvents._getInterstitialAdListener());
			ZLog.log("初始化信息流广告ad");
			// Runs after onInit, so a flow ad enters _flowmap only after its own kind has
			// initialised it.
			initFlowAd(classname, ad);
		}
	}

	/**
	 * 初始化横幅广告
	 * 
	 * @param classname
	 * @param ad
	 */
	private static void initBannerAd(String classname, ZAd ad) {
		if (ad != null) {
			_bannermap.put(classname, (BannerAd) ad);
			((BannerAd) ad).onInit(KengSDKEvents._getBannerAdListener());
			ZLog.log("初始化信息流广告ba");
			initFlowAd(classname, ad);
		}
	}

	/**
	 * 初始化信息流广告
	 * 
	 * @param classname
	 * @param ad
	 */
	private static void initFlowAd(String classname, ZAd ad) {
		// An ad that does not implement FlowAd is left out, which keeps _flowmap a subset of the
		// three kind maps.
		if (ad != null && ad instanceof FlowAd) {
			_flowmap.put(classname, (FlowAd) ad);
			ZLog.log("初始化信息流广告");
		}
	}

	/**
	 * 初始化视屏广告
	 * 
	 * @param classname
	 * @param ad
	 */
	private static void initVideoAd(String classname, ZAd ad) {
		if (ad != null) {
			_videomap.put(classname, (VideoAd) ad);
			((VideoAd) ad).onInit(KengSDKEvents._getVideoAdListener());
			ZLog.log("初始化信息流广告sp");
			initFlowAd(classname, ad);
		}
	}

	/**
	 * 初始化广告
	 * 
	 * @param platformNames
	 */
	public static void initZAd(String[] platformNames, String adtype) {
		if (platformNames == null) {
			return;
		}
		for (int i = 0; i < platformNames.length; i++) {
			String platformName = platformNames[i];
			String classname = getClassNameAt(platformName, adtype);
			// The duplicate check spans all three kind maps. A class already registered as, say, a
			// banner is not created again when requested as video, and a repeated platform is
			// built only once.
			if (classname != null && getZAdFormClass(classname) == null) {
				BaseAd ad = null;
				// Only "ad", "banner" and "video" create instances. "start" and "init" resolve a
				// class name in getClassNameAt but match no case here, so ad stays null and
				// nothing is registered.
				switch (adtype) {
				case "ad":
					ad = newInterstitialAdInstance(classname);
					initAd(classname, ad);
					break;
				case "banner":
					ad = newBannerAdInstance(classname);
					initBannerAd(classname, ad);
					break;
				case "video":
					ad = newVideoAdInstance(classname);
					initVideoAd(classname, ad);
					break;
				}
				if (ad != null && ad instanceof ActivityLifeCycle) {
					ActivityLifeCycleHandler.getInstance().addActivityLifeCycle((ActivityLifeCycle) ad);
				}
			}
		}
	}

	/**
	 * Returns null for an adtype outside the five known values, which makes initZAd skip the
	 * platform.
	 */
	private static String getClassNameAt(String platformName, String adtype) {
		String classname = null;
		switch (adtype) {
		case "ad":
			classname = PublicizesHandler.getInstance().config.getAdClassName(platformName);
			break;
		case "banner":
			classname = PublicizesHandler.getInstance().config.getBannerClassName(platformName);
			break;
		case "start":
			classname = PublicizesHandler.getInstance().config.getStartClassName(platformName);
			break;
		case "video":
			classname = PublicizesHandler.getInstance().config.getVideoClassName(platformName);
			break;
		case "init":
			classname = PublicizesHandler.getInstance().config.getInitClassName(platformName);
			break;
		}
		return classname;
	}

	/**
	 * 新建实例
	 * 
	 * @param classname
	 * @return
	 */
	public static InterstitialAd newInterstitialAdInstance(String classname) {
		InterstitialAd temp = null;
		Constructor<?>[] cons = null;
		try {
			Class<?> cls = Class.forName(classname);
			cons = cls.getConstructors();
			try {
				// Uses the first public constructor with no arguments. A missing class is only
				// logged, and any caught failure returns null, which the init helpers ignore.
				temp = (InterstitialAd) cons[0].newInstance();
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
			ZLog.log("广告类不存在：" + classname);
		}
		return temp;
	}

	/**
	 * 新建实例
	 * 
	 * @param classname
	 * @return
	 */
	public static BannerAd newBannerAdInstance(String classname) {
		BannerAd temp = null;
		Constructor<?>[] cons = null;
		try {
			Class<?> cls = Class.forName(classname);
			cons = cls.getConstructors();
			try {
				temp = (BannerAd) cons[0].newInstance();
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
			ZLog.log("广告类不存在：" + classname);
		}
		return temp;
	}

	/**
	 * 新建实例
	 * 
	 * @param classname
	 * @return
	 */
	public static VideoAd newVideoAdInstance(String classname) {
		VideoAd temp = null;
		Constructor<?>[] cons = null;
		try {
			Class<?> cls = Class.forName(classname);
			cons = cls.getConstructors();
			try {
				temp = (VideoAd) cons[0].newInstance();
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
			ZLog.log("广告类不存在：" + classname);
		}
		return temp;
	}

	/**
	 * 新建实例
	 * 
	 * @param classname
	 * @return
	 */
	public static StartAd newStartAdInstance(String classname) {
		// Builds a start ad with the same first-constructor, null-on-failure rule as
		// newInterstitialAdInstance.
		StartAd temp = null;
		Constructor<?>[] cons = null;
		try {
			Class<?> cls = Class.forName(classname);
			cons = cls.getConstructors();
			try {
				temp = (StartAd) cons[0].newInstance();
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
			ZLog.log("广告类不存在：" + classname);
		}
		return temp;
	}
}
