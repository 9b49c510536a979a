/*
 * Fetches remotely configured parameters once, at construction, and sorts each returned entry by
 * its numeric type into one of four lookup maps: plain values (0), per-ad-point configs (1),
 * system values (2) and boolean switches (3). The getters only read those maps, so until the
 * success callback has filled them they return null, or false for switches. Entries of any other
 * type are ignored.
 */
package rentebex.handler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.config.AdParmasConfig;
import rentebex.core.KengSDK;
import rentebex.listeners.PostListener;
import rentebex.utils.ZLog;

public class OnlineHandler {
	private JSONObject _onlineData;																	//在线参数
	private Map<String,String> _onlineMaps = new HashMap<String,String>();											//在线参数
	private Map<String,AdParmasConfig> _adOnlineMaps = new HashMap<String,AdParmasConfig>();						//广告在线参数
	private Map<String,String> _systemOnlineMaps = new HashMap<String,String>();
	private Map<String,Boolean> _switchOnlineMaps = new HashMap<String,Boolean>();

	/**
	 * 构造函数
	 */
	public OnlineHandler(){
		Map<String,String> params = new HashMap<String,String>();
		params.put("type", "-1");
		ApiHandler.post("kengsdk/api/getParamsOnlineList", params, new PostListener(){

			@Override
			public void onError(String msg) {
				ZLog.log("在线参数加载出错："+msg);
			}

			@Override
			public void onSuccess(JSONObject json) {
				
                try {
                	// Only a zero code fills the maps; any other code leaves them empty but the
                	// response is still logged below. A JSONException on any entry jumps to the
                	// catch, so entries after it are not stored.
                	if(json.getInt("code") == 0){
                		_onlineData = json;
                		JSONArray datas = _onlineData.getJSONArray("data");
                		for (int i = 0; i < datas.length(); i++) {
                			JSONObject data = datas.getJSONObject(i);
                			if(data.getInt("type") == 0){
                				_onlineMaps.put(data.getString("paramKey"), data.getString("paramValue"));
                				ZLog.log("在线参数["+data.getString("paramKey")+"','"+data.getString("paramValue")+"]");
                			}else if(data.getInt("type") == 1){
                				// Entries sharing an adPointKey are gathered into one
                				// AdParmasConfig, created the first time that key appears and
                				// reused afterwards.
                				AdParmasConfig config = getAdParmasConfig(data.getString("adPointKey"));
                				if(config == null){
                					config = new AdParmasConfig(data.getString("adPointKey"));
                					_adOnlineMaps.put(data.getString("adPointKey"), config);
                				}
                				config.put(data.getString("paramKey"), data.getString("paramValue"));
                			}else if(data.getInt("type") == 2){
                				_systemOnlineMaps.put(data.getString("paramKey"), data.getString("paramValue"));
                			}else if(data.getInt("type") == 3){
                				// Only the exact string "1" turns a switch on; "true" or "0" both
                				// give false.
                				_switchOnlineMaps.put(data.getString("paramKey"), "1".equals(data.getString("paramValue")));
                			}
 						}
                	}					
				} catch (JSONException e) {
					e.printStackTrace();
				}
                ZLog.log("在线参数："+json.toString());
                ZLog.log("审核状态["+(KengSDK.getInstance().isInReview()?"开":"关")+"]");
			}
		});

	}

	/**
	 * 获取在线广告参数配置
	 */
	public AdParmasConfig getAdParmasConfig(String adPointKey){
		return _adOnlineMaps.containsKey(adPointKey)?_adOnlineMaps.get(adPointKey):null;
	}

	/**
	 * 获取在线参数
	 */
	public String getOnlineValue(String key){
		return _onlineMaps.containsKey(key)?_onlineMaps.get(key):null;
	}
	
	public Boolean getSwitchOnlineValue(String key){
		// A switch absent from the response, or any key asked for before the response arrived,
		// reads as false, never null.
		return _switchOnlineMaps.containsKey(key)?_switchOnlineMaps.get(key):false;
	}
	
	public String getSystemOnlineValue(String key){
		return _systemOnlineMaps.containsKey(key)?_systemOnlineMaps.get(key):null;
	}
}
