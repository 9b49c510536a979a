/*
 * Holds one ad plan: a name and a weight per platform key, with maxWeight as the running sum added
 * through put. The weighted pickers draw a random number below the total weight and walk the map
 * adding weights until the sum exceeds it, so each platform wins in proportion to its weight.
 * Platform class names and review rules come from PublicizesHandler's config. clone narrows a plan
 * to the platforms that have a class for one ad type.
 */
package rentebex.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rentebex.core.KengSDK;
import rentebex.factorys.PublicizesFactory;
import rentebex.handler.PublicizesHandler;
import rentebex.modules.BaseAd;
import rentebex.modules.ZAd;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class PlansConfig {

	public String name;
	public int maxWeight = 0;
	
	private Map<String, Integer> weight = new HashMap<String, Integer>();
	
	private boolean existClassNameAt(String key,String type){
		switch (type) {
		case "banner":
			return PublicizesHandler.getInstance().config.getBannerClassName(key)!=null;
		case "video":
			return PublicizesHandler.getInstance().config.getVideoClassName(key)!=null;
		case "ad":
			return PublicizesHandler.getInstance().config.getAdClassName(key)!=null;
		case "start":
			return PublicizesHandler.getInstance().config.getStartClassName(key)!=null;
		case "init":
			return PublicizesHandler.getInstance().config.getInitClassName(key)!=null;
		default:
			break;
		}
		// Unknown types match nothing, so clone on such a type yields a plan with no platforms.
		return false;
	}
	
	public PlansConfig clone(String type){
		PlansConfig plc = new PlansConfig();
		 for (String key : weight.keySet()) {
			 if(existClassNameAt(key, type)){
				 plc.put(key, weight.get(key));
			 } 
		 }
		 plc.name = name;

		
		return plc;
	}
	
	public String[] getAdPlatformNameList(){
		String platformName = "";
		 
		for (String key : weight.keySet()) {
			platformName = platformName+key+",";
		} 
		
		if(platformName.length() > 0){
			if(platformName.lastIndexOf(",") == platformName.length()-1){
				platformName = platformName.substring(0, platformName.length()-1);
			}
			
		}
		// With no platforms this returns [""], an array of one empty string.
		return platformName.split(",");
	}
	
	public String getWeightAdPlatformKey(){
		if(KengSDK.getInstance().isInReview()){ 
			return null;
		} 
		if(weight.size() != 0){
			int total = 0;
			
			Map<String, Integer> available = new HashMap<String, Integer>();
			for (String key : weight.keySet()) {
				total += weight.get(key);
				available.put(key, weight.get(key));
			}
			if(total == 0){
				ZLog.log("广告方案["+name+"]可用广告权重为0！");
				return null;
			}
			// E.g. weights A=30 and B=70 give total 100; if A is iterated first, num 45 passes A
			// at base 30 and returns B at base 100.
			int num = ((int)(Math.random()*total));
			int base = 0;
			for (String key : available.keySet()) {
				base += weight.get(key);
				// A key whose range holds num but lacks an ad-name entry is passed over, and the
				// next included key, whose base is larger, wins instead.
				if((num < base) && (PublicizesHandler.getInstance().config.isIncludeADTag(key))){
					return key;
				}
			} 
			
		}else{
			ZLog.log("广告方案["+name+"]权重为0！");
		}
		return null;
	}
	
	public String getWeightAdPlatformKey(String type){
	
		if(weight.size() != 0){
			int total = 0;
			
			Map<String, Integer> available = new HashMap<String, Integer>();
			for (String key : weight.keySet()) {
				String data = PublicizesHandler.getInstance().config.getZAdClassName(key,type);
				if(data != null){
					ZAd adsClass = PublicizesFactory.getZAdFormClass(data);
					if(adsClass instanceof BaseAd){
						// An unloaded ad gets onLoad and sits out this draw, so it can only be
						// chosen on a later call.
						if(((BaseAd)adsClass).isLoaded()){
							if(KengSDK.getInstance().isInReview() && !(PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatform(key))){
								continue;
							}
							total += weight.get(key);
							available.put(key, weight.get(key));
						}else{
							((BaseAd)adsClass).onLoad();
						} 
					}else{
						if(adsClass != null){
							if(KengSDK.getInstance().isInReview() && !(PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatform(key))){
								continue;
							}
							total += weight.get(key);
							available.put(key, weight.get(key));
						}else{ 
							// With no instance from the factory, only start ads qualify, and only
							// when the class can be found.
							if("start".equals(type)){
								if(Utils.foundClass(data)){  
										if(KengSDK.getInstance().isInReview() && !(PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatform(key))){
											continue;
										}
										ZLog.warring("进入展示开屏广告类方法");
										
										total += weight.get(key);
										available.put(key, weight.get(key));
								}
							} 
							
						}
					}
				} 
			}
			// When nothing qualified, available is empty, the loop does not run and null is
			// returned.
			int num = ((int)(Math.random()*total));
			int base = 0;
			for (String key : available.keySet()) {
				base += weight.get(key);
				if(num < base){
					return key;
				}
			} 
			
		}else{
			ZLog.log("广告方案["+name+"]权重为0！");
		}
		return null;
	}
	
	
	public Boolean isAvailable(String type){
		for (String key : weight.keySet()) {
			String data = PublicizesHandler.getInstance().config.getZAdClassName(key,type);
			if(data == null){
				continue;
			}
			ZAd adsClass = PublicizesFactory.getZAdFormClass(data);
			if(adsClass instanceof BaseAd){
				if(((BaseAd)adsClass).isLoaded()){ 
					// Returns on the first loaded platform; during review its own ignore flag
					// decides, and later platforms are not checked.
					if(KengSDK.getInstance().isInReview()){
						return PublicizesHandler.getInstance().config.isIgnoreAdReviewPlatform(key);
					}  
					return true;
				} 
			}  
		}  
		return false;
	}
	
	public void put(String key,int wei){
		// Within this class maxWeight is read only by toString; the pickers sum weights
		// themselves.
		maxWeight +=wei;
		weight.put(key, wei);
	}
	
	@Override
	public String toString() {
		String ptf = "";
		for (String key : weight.keySet()) {
			// A plan whose weights are all 0 shows each platform at 0%.
			ptf +=key+"("+(maxWeight == 0 ? 0 : weight.get(key)*100/maxWeight)+"%)";
		}
		
		return "最大权重:"+maxWeight+" "+ptf;
	}
}
