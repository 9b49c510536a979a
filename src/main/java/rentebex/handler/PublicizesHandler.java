/*
 * Keeps the single ad handler that picks and shows ads for named ad points. Creating it loads the
 * ad class mapping file and a PlansHandler, which fetches the plans and then calls back into
 * initNeedLibs. A show request looks up the point, checks its show interval and type, picks a
 * platform by weight from the point's plan, maps it to an ad class through the config and asks
 * PublicizesFactory for that ad. The shown banner is remembered so that no second banner is shown
 * until closeBannerAd runs.
 */
package rentebex.handler;

import java.util.Map;

import rentebex.config.AdParmasConfig;
import rentebex.config.PlansConfig;
import rentebex.config.PointConfig;
import rentebex.config.PublicizesConfig;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PublicizesFactory;
import rentebex.modules.BannerAd;
import rentebex.modules.BaseAd;
import rentebex.modules.FlowAd;
import rentebex.modules.FlowDataAd;
import rentebex.modules.ZAd;
import rentebex.utils.ZLog;

public class PublicizesHandler {
	public PublicizesConfig config;
	/**
	 * Set when a banner is shown and cleared by closeBannerAd; while it is set, showBannerAd does
	 * nothing.
	 */
	public BannerAd currentBannerAd;
	
	public PlansHandler plans;
	
	private static PublicizesHandler mAdHandler;
	
	public PublicizesHandler() {
		config = new PublicizesConfig("kengadv2.config");
		plans = new PlansHandler();
	}
	
	public static PublicizesHandler getInstance(){
		return mAdHandler;
	}
	
	public static void initAppliction() {
		PublicizesFactory.init();
		if (mAdHandler == null) {
			mAdHandler = new PublicizesHandler();
		}
	}

	private void showZAd(String adPos, String type) {
		ZLog.log("Show ad adPos is " + adPos);
		PointConfig pointConfig = plans.getPointConfig(adPos);
		
		// Interval defaults to 1; points with ad params use their "ad_interval" value, or 3 when
		// it is missing. Video and banner always use 1.
		String ad_interval = "1";
		
		AdParmasConfig parms = KengSDK.getInstance().getAdParamsConfig(adPos);
		if (parms != null) {
			ad_interval = parms.getParmas("ad_interval", "3");
		}
		
		if ("video".equals(type) || "banner".equals(type)) {
			ad_interval = "1";
		}
		
		ZLog.log("输出当前测试log");
		ZLog.log("输出当前间隔次数："+ad_interval+"，输出当前广告位："+adPos);
		
		// parseInt throws NumberFormatException if the configured interval is not a whole number.
		if (pointConfig != null && pointConfig.canShow(Integer.parseInt(ad_interval))) {
			// The requested kind must match the point's own type, so a video point cannot be shown
			// through showAd.
			if (!type.equals(pointConfig.getType())) {
				ZLog.log("广告位["+adPos+"]类型不是["+type+"]类型，请调整");
				return;
			}
			
			// A plan with no platform to pick for this type ends the call silently.
			String weightAdPlatformKey = pointConfig.plan.getWeightAdPlatformKey(type);		
			if (weightAdPlatformKey == null) {
				return;
			}
			
			String className = config.getZAdClassName(weightAdPlatformKey, type);
			ZAd obj = PublicizesFactory.getZAdFormClass(className);
			
			ZLog.log("showZAd:" + weightAdPlatformKey + "," + obj + "," + className);
			if (obj instanceof BannerAd) {
				currentBannerAd = (BannerAd)obj;
			}
			
			if (obj instanceof BaseAd) {
				((BaseAd)obj).onShow();
			}
		} else {
			if (pointConfig != null) {
				ZLog.log("广告位["+adPos+"]还正在尝试"+pointConfig.getCount()+"次调用，每"+ad_interval+"次会成功调用1次");
			}else {
				ZLog.log("广告位["+adPos+"]未配置！");
			}
			
		}
	}
	
	public void closeBannerAd() {
		if (currentBannerAd != null) {
			currentBannerAd.onClose();
			currentBannerAd = null;
		}
	}
	public FlowDataAd createFlowAd() {
		String platformAdKey = null;
		// Looks the plan up by the fixed name "CommentAd", not by ad point.
		PlansConfig commentAdPlan = PublicizesHandler.getInstance().plans.getPlanConfigByName("CommentAd");
		if(commentAdPlan != null){
			ZLog.log("已配置COMMENT_AD广告方案，输出广告方案："+commentAdPlan);
			platformAdKey = commentAdPlan.getWeightAdPlatformKey();
			if(platformAdKey==null){
				ZLog.error("信息流广告方案配置为空，请核实后台是否添加对应配置");
				return null;
			}
		}else{
			ZLog.error("未配置信息流广告方案，请核实后台是否添加对应配置");
		}
		
		ZLog.log("信息流广告标识:"+platformAdKey);
		
		String className = PublicizesHandler.getInstance().config.getBannerClassName(platformAdKey);
		
		// Returns a new ad from the first flow ad registered under the class name mapped for the
		// platform, or null when none matches.
		for(Map.Entry<String , FlowAd> entry : PublicizesFactory.getAllFlowAd().entrySet()){
			if(entry.getKey().equals(className)){
				ZLog.log("返回信息流广告");
				return entry.getValue().createAd();
			}
		}
		return null;
		
	}
	
	public void init() {
		// Uses needLibs, so it must run after the plans response has been parsed.
		PublicizesFactory.initZAd(plans.needLibs, "video");
		PublicizesFactory.initZAd(plans.needLibs, "ad");
		PublicizesFactory.initZAd(plans.needLibs, "banner");
	}
	
	public void initNeedLibs() {
		ZLog.log("初始化needLibs");
		PublicizesFactory.initZAd(plans.needLibs, "init");
		// Each needed platform's init class runs with the SDK's ad-init listener; platforms with
		// no init class name are skipped.
		for (String platform : plans.needLibs) {
			String className = config.getInitClassName(platform);
			if (className != null) {
				ApplicationInitFactory.initApplictionInitClass(className, KengSDKEvents._getAdInitListener());
			}
		}
	}
	
	public Boolean isAvailable(String adPos) {
		PointConfig pointConfig = plans.getPointConfig(adPos);
		// True only when the point exists and its plan reports an available platform for the
		// point's type.
		if (pointConfig != null && pointConfig.plan.isAvailable(pointConfig.getType())) {
			return true;
		}
		
		return false;
	}
	
	public void showAd(String adPos) {
		showZAd(adPos, "ad");
	}
	
	public void showBannerAd(String adPos) {
		if (currentBannerAd == null) {
			showZAd(adPos, "banner");
		}
	}
	
	public void showVideoAd(String adPos) {
		showZAd(adPos, "video");
	}

}
