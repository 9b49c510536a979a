/*
 * Fetches the ad configuration from the server once, at construction, and turns the response into
 * three lookup maps: plans by name, ad points by key, and platform parameters by platform name.
 * All parsing happens in the success callback given to ApiHandler.post, so the getters return null
 * or nothing until a response with code 0 has been handled. Plans are parsed first, then points
 * that refer to them, then platform parameters. When parsing is done, PublicizesHandler is told to
 * set up the platforms listed in needLibs.
 */
package rentebex.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.config.PlansConfig;
import rentebex.config.PointConfig;
import rentebex.config.PublicizesPlatformConfig;
import rentebex.listeners.PostListener;
import rentebex.utils.SDKUtils;
import rentebex.utils.ZLog;

public class PlansHandler {
	private Map<String, PointConfig> pointConfigs = new HashMap<String, PointConfig>();
	private Map<String, PlansConfig> plansConfigs = new HashMap<String, PlansConfig>();
	
	private Map<String, PublicizesPlatformConfig> _publicizesPlatformConfig = new HashMap<String, PublicizesPlatformConfig>();
	
	/**
	 * Distinct platform keys seen across all plans, in first-seen order; stays null until a
	 * response with code 0 is parsed.
	 */
	public String[] needLibs;
	
	public PlansHandler() {
		Map<String,String> params = new HashMap<String,String>();
		
		// The request sends no parameters, and the error callback does nothing, so a failed
		// request leaves every map empty.
		ApiHandler.post("kengsdk/api/getAdPointAndPlanList", params, new PostListener() {

			@Override
			public void onError(String msg) {};
			
			@Override
			public void onSuccess(JSONObject ret) {
				ZLog.log("广告位数据:"+ret.toString());
				JSONArray planWeights;
				try {
					if(ret.getInt("code") == 0) {
						String allName = "";
						JSONObject adPlans = ret.getJSONObject("data").getJSONObject("plans");
						if(adPlans != null) {
							Iterator<String> ads =  adPlans.keys();
							while (ads.hasNext()) {
								String key = ads.next();
								PlansConfig tmpPlansConfig = new PlansConfig();
								planWeights = adPlans.getJSONArray(key);
								for (int i = 0;i < planWeights.length();i++) {
									JSONObject tmp = planWeights.getJSONObject(i);
									tmpPlansConfig.put(tmp.getString("platformKey"), tmp.getInt("weight"));
									// Prefixing allName with a comma and wrapping the key in
									// commas matches whole entries only, including the first one,
									// so "ab" is not taken as already present in "b,". With plans
									// [x,y] and [y,z], allName grows to "x,y,z,".
									if (("," + allName).indexOf("," + tmp.getString("platformKey") + ",") == -1) {
										allName += tmp.getString("platformKey") +",";
									}
								}
								tmpPlansConfig.name = key;
								plansConfigs.put(key, tmpPlansConfig);
							}
						}
						
						// Drops the trailing comma, e.g. "x,y,z," becomes "x,y,z", which splits
						// into three keys.
						if (allName.length() > 0 && allName.lastIndexOf(",") == allName.length() - 1) {
							allName = allName.substring(0,allName.length() - 1);
						}
						
						needLibs = allName.split(",");
						
				        
						// Points are read after plans because each point copies its plan by
						// planKey; a point whose planKey names no plan is left out.
						JSONObject points = ret.getJSONObject("data").getJSONObject("points");
						if(points != null) {
							Iterator<String> pointKeys =  points.keys();
							while (pointKeys.hasNext()) {
								String key = pointKeys.next();
								PointConfig tmpPointConfig = new PointConfig();
								JSONObject point = points.getJSONObject(key);
								tmpPointConfig.planKey = point.getString("planKey");
								tmpPointConfig.pointKey = point.getString("pointKey");
								tmpPointConfig.type = point.getInt("type");
								if (!plansConfigs.containsKey(tmpPointConfig.planKey)) continue;
								tmpPointConfig.plan = plansConfigs.get(tmpPointConfig.planKey).clone(tmpPointConfig.getType());
								pointConfigs.put(key, tmpPointConfig);
							}
						}
						
						JSONObject paramsData = ret.getJSONObject("data").getJSONObject("params");
						if (paramsData != null) {
							Iterator<String> platformNames =  paramsData.keys();
							while (platformNames.hasNext()) {
								String key = platformNames.next();
								PublicizesPlatformConfig tmpPublicizesConfig = new PublicizesPlatformConfig();
								tmpPublicizesConfig.name = key;
								// Each platform's value is an array of {key, value} pairs, all
								// stored as strings.
								JSONArray tmpParams = paramsData.getJSONArray(key);
								for (int i = 0;i < tmpParams.length();i++) {
									JSONObject data = tmpParams.getJSONObject(i);
									tmpPublicizesConfig.put(data.getString("key"), data.getString("value"));
								}
								_publicizesPlatformConfig.put(key, tmpPublicizesConfig);
							}
						}
						
						// Runs last so that needLibs is already filled when the ad libraries are
						// set up.
						PublicizesHandler.getInstance().initNeedLibs();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	public PlansConfig getPlanConfig(String pointKey) {
		PointConfig pointConfig = getPointConfig(pointKey);
		if (pointConfig != null) {
			return pointConfig.plan;
		}
		return null;
	}
	
	public PlansConfig getPlanConfigByName(String planName) {
		if (plansConfigs.containsKey(planName)) {
			return plansConfigs.get(planName);
		}
		
		return null;
	}
	
	/**
	 * The list is built from the ad point map, not from the plan map.
	 */
	public ArrayList<String> getPlansArrayList() {
		return SDKUtils.mapToArrayList(pointConfigs);
	}
	
	public PointConfig getPointConfig(String pointKey) {
		if (pointConfigs.containsKey(pointKey)) {
			PointConfig point = pointConfigs.get(pointKey);
			// Returns null both when the key is absent and when it is mapped to null.
			if (point != null) {
				return point;
			}
		}
		
		return null;
	}
	
	/**
	 * Keyed by the platform name from "params", not by ad point.
	 */
	public PublicizesPlatformConfig getPublicizesPlatformConfig(String platformName) {
		if (_publicizesPlatformConfig.containsKey(platformName)) {
			return _publicizesPlatformConfig.get(platformName);
		}
		
		return null;
	}
	
	public ArrayList<String> getPublicizesPlatformConfigArrayList() {
		return SDKUtils.mapToArrayList(_publicizesPlatformConfig);
	}
}
