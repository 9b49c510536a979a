/*
 * Maps payment platform names to class names read from the "Pay" array of an asset file. The
 * constructor reads the asset as GB2312 text and decrypts it when it holds no "{". It then builds
 * one map from each entry's "init" field and one from its "pay" field, keyed by the entry's
 * "name". Pay class names live in a static map shared by all instances, so only the first
 * construction reads the file. Lookups by platform and type go through getPayFullClassName.
 */
package rentebex.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.utils.Utils;

public class PayConfig{

private static JSONArray _array;
private static Map<String,String> mPayFullClassName;               //保持支付类名配置
/**
 * Per instance and assigned only on the first load, so a second PayConfig returns null from
 * getInitClassName and getInitPlatformNames.
 */
private  Map<String,String> mAppInitClassName;
	public PayConfig(String assetsFileName) {
		if(mPayFullClassName == null){
			// Assigned before the read, so a failed open or parse leaves empty maps rather than
			// null.
			mPayFullClassName =new HashMap<String, String>();
			mAppInitClassName =new HashMap<String, String>();
			InputStream is;
			try {
				is = Utils.getContext().getResources().getAssets().open(assetsFileName);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String json = new String(buffer, "GB2312");
				if(json.indexOf("{") == -1){
					json = Utils.decrypt(json);
				}
				JSONObject obj =new JSONObject(json);
				_array = obj.getJSONArray("Pay");
				mAppInitClassName = getTypeList("init");
				mPayFullClassName =getTypeList("pay");
			} catch (IOException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public static String getPayClassName(String payname){
		if(mPayFullClassName == null){
			return null;
		}else{
			return mPayFullClassName.get(payname);
		}
	}
	
	private static HashMap<String, String> getTypeList(String key) {
		HashMap<String, String>  plats = new HashMap<String, String>();
		 
		if(_array != null){
			for (int i = 0; i < _array.length() ; i++) {
				try {
					JSONObject data =_array.getJSONObject(i);
					if(data.has(key)){
						// Entries lacking this key are skipped; an entry without a string name
						// throws and is skipped by the catch; a repeated name keeps the last
						// value.
						plats.put(data.getString("name"), data.getString(key));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return plats;
		}else{
			return plats;
		}
	}
	
	public String getInitClassName(String payname){
		if(mAppInitClassName == null){
			return null;
		}else{
			return mAppInitClassName.get(payname);
		}
	}
	
	
	public String[] getInitPlatformNames(){
		String payNames = "";
		if(mAppInitClassName != null){ 
			Iterator<String> its = mAppInitClassName.keySet().iterator();
			while (its.hasNext()) {
				payNames = payNames+its.next()+",";
			}
			if(payNames.length() != 0){
				// Drops the trailing comma, e.g. keys a and b give "a,b," then "a,b" and split to
				// [a, b]; no keys gives [""].
				payNames = payNames.substring(0, payNames.length()-1);
			}
			
			return payNames.split(",");
		}else{
			return null;
		}
	}
	
	public String getPayFullClassName(String platform_name, String type) {
		// A null type throws NullPointerException from the string switch; any other unknown type
		// returns null.
		switch (type) {
		case "pay":
			return getPayClassName(platform_name);
		case "init":
			return getInitClassName(platform_name);
		default:
			break;
		}
		return null;
	}
	
	/**
	 * Same joining as getInitPlatformNames; an empty map yields [""], not an empty array.
	 */
	public String[] getSDKPlatformNames(){
		String payNames = "";
		if(mPayFullClassName != null){ 
			Iterator<String> its = mPayFullClassName.keySet().iterator();
			while (its.hasNext()) {
				payNames = payNames+its.next()+",";
			}
			if(payNames.length() != 0){
				payNames = payNames.substring(0, payNames.length()-1);
			}
			return payNames.split(",");
		}else{
			return null;
		}
	}

 
}
