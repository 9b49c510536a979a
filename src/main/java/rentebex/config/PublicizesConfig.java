/*
 * Loads ad platform settings from the "Ad" array of an asset file and answers per-platform
 * lookups. The constructor reads the asset as GB2312 text and decrypts it when it holds no "{". It
 * builds one map per field (start, init, ad, banner, video, ignoreAdReview, name), each keyed by
 * the entry's "name". getZAdClassName routes an ad type to the matching class map, and the review
 * and tag checks read the last two maps.
 */
package rentebex.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.utils.Utils;

public class PublicizesConfig {

	private  Map<String,String> _startClasses;       //启屏路径
	private  Map<String,String> _initClasses;        //初始化路径
	private  Map<String,String> _adClasses;          //插屏路径
	private  Map<String,String> _bannerClasses;      //banner路径
	private  Map<String,String> _videoClasses;       //video路径
	private  Map<String,String> _ignoreAdReviewChannels;  //code对应渠道标识名
	private  Map<String,String> _adNames;   //adname对应code名
	private static JSONArray _array;
	private JSONObject _data;
	
	public PublicizesConfig(String assetsFileName) {
		if (_data == null) {
			InputStream is;
			try {
				is = Utils.getContext().getResources().getAssets().open(assetsFileName);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String json = new String(buffer, "GB2312");
				if (json.indexOf("{") == -1) {
					json = Utils.decrypt(json);
				}
				// Maps not reached before a failure stay null; the getters and checks treat null
				// as absent.
				_data = new JSONObject(json);
				_array = _data.getJSONArray("Ad");
				_startClasses = getTypeList("start");
				_initClasses = getTypeList("init");
				_adClasses = getTypeList("ad");
				_bannerClasses = getTypeList("banner");
				_videoClasses = getTypeList("video");
				// Values are channel lists; isIgnoreAdReviewPlatform matches the current channel
				// by substring.
				_ignoreAdReviewChannels = getTypeList("ignoreAdReview");
				// Maps each name to itself, so isIncludeADTag is true for any entry that has a
				// string name.
				_adNames = getTypeList("name");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private static HashMap<String, String> getTypeList(String key) {
		HashMap<String, String> plats = new HashMap<String, String>();

		if (_array != null) {
			// The array is static, so it holds whichever file was loaded last; the constructor
			// calls this right after assigning it.
			for (int i = 0; i < _array.length(); i++) {
				try {
					JSONObject data = _array.getJSONObject(i);
					if (data.has(key)) {
						plats.put(data.getString("name"), data.getString(key));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return plats;
		} else {
			return plats;
		}
	}

	public String getAdClassName(String key){
		return _adClasses == null ? null : _adClasses.get(key);
	}
	public String getBannerClassName(String key){
		return _bannerClasses == null ? null : _bannerClasses.get(key);
	}
	public String getInitClassName(String key){
		return _initClasses == null ? null : _initClasses.get(key);
	}
	public String getStartClassName(String key){
		return _startClasses == null ? null : _startClasses.get(key);
	}
	public String getVideoClassName(String key){
		return _videoClasses == null ? null : _videoClasses.get(key);
	}
	
	public String getZAdClassName(String key,String type){
		// Unknown types return null, and a null type throws NullPointerException from the string
		// switch.
		switch (type) {
		case "banner":
			return getBannerClassName(key);
		case "ad":
			return getAdClassName(key);
		case "init":
			return getInitClassName(key);
		case "start":
			return getStartClassName(key);
		case "video":
			return getVideoClassName(key);
		case "ignoreAdReview":
			return getInitClassName(key);
		default:
			break;
		}
		return null;
	}
	 
	public Boolean isIgnoreAdReviewPlatform(String key){
		if(_ignoreAdReviewChannels != null){
			String ptf = Utils.getChannel();
			String value = _ignoreAdReviewChannels.get(key);
			// E.g. an entry value "c1,c2" and current channel "c2" returns true; a missing entry
			// or a null channel returns false.
			if(ptf != null && value != null && value.indexOf(ptf) != -1){
				return true;
			}
		}
		return false;
	}
	
	public Boolean isIncludeADTag(String key){
		// Only presence counts; the stored value is not compared.
		if(_adNames != null && _adNames.get(key) != null){
			return true;
		}else{
			return false;
		}
	}
}
