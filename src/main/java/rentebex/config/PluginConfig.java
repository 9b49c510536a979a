/*
 * Maps plugin names to class names read from the "Plugin" array of an asset file. The constructor
 * reads the asset as GB2312 text and decrypts it when it holds no "{". It then builds one map from
 * each entry's "init" field and one from its "plugin" field, keyed by the entry's "name". The
 * class maps belong to each instance, so each new PluginConfig reads the file, while the parsed
 * array is static and replaced by the latest load.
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

public class PluginConfig{

  	private  Map<String,String> mPluginFullClassName;               //插件类名配置
	private  Map<String,String> mAppInitClassName;
	private static JSONArray _array;
	
	//插件配置文件
	public PluginConfig(String assetsFileName) {
		if (mPluginFullClassName == null) {
			// Set before the read, so if the asset fails to open or parse, lookups return null for
			// every name instead of failing on a null map.
			mPluginFullClassName = new HashMap<String, String>();
			mAppInitClassName = new HashMap<String, String>();
			InputStream is;
			try {
				is = Utils.getContext().getResources().getAssets()
						.open(assetsFileName);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String json = new String(buffer, "GB2312");
				if (json.indexOf("{") == -1) {
					json = Utils.decrypt(json);
				}
				JSONObject obj = new JSONObject(json);
				_array = obj.getJSONArray("Plugin");
				mAppInitClassName = getTypeList("init");
				mPluginFullClassName = getTypeList("plugin");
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
			for (int i = 0; i < _array.length(); i++) {
				try {
					JSONObject data = _array.getJSONObject(i);
					if (data.has(key)) {
						// Skips entries without this key; an entry with no string name is dropped
						// by the catch, and a later duplicate name overwrites an earlier one.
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
	
	public String getInitClassName(String pluginName) {
		if (mAppInitClassName == null) {
			return null;
		} else {
			return mAppInitClassName.get(pluginName);
		}
	}
	
	public String[] getInitPlatformNames() {
		String payNames = "";
		if (mAppInitClassName != null) {
			Iterator<String> its = mAppInitClassName.keySet().iterator();
			while (its.hasNext()) {
				payNames = payNames + its.next() + ",";
			}
			if (payNames.length() != 0) {
				// Removing the last comma lets split return only names; an empty map still yields
				// [""].
				payNames = payNames.substring(0, payNames.length() - 1);
			}

			return payNames.split(",");
		} else {
			return null;
		}
	}
	
	public String getPluginFullClassName(String platform_name, String type) {
		// Type "plugin" reads plugin classes and "init" reads init classes; other types return
		// null, and a null type throws from the switch.
		switch (type) {
		case "plugin":
			return getPluginClassName(platform_name);
		case "init":
			return getInitClassName(platform_name);
		default:
			break;
		}
		return null;
	}
	
	public String getPluginClassName(String pluginName) {
		if (mPluginFullClassName == null) {
			return null;
		} else {
			return mPluginFullClassName.get(pluginName);
		}
	}
	
	/**
	 * Same as getInitPlatformNames but over plugin classes.
	 */
	public String[] getSDKPlatformNames() {
		String payNames = "";
		if (mPluginFullClassName != null) {
			Iterator<String> its = mPluginFullClassName.keySet().iterator();
			while (its.hasNext()) {
				payNames = payNames + its.next() + ",";
			}
			if (payNames.length() != 0) {
				payNames = payNames.substring(0, payNames.length() - 1);
			}
			return payNames.split(",");
		} else {
			return null;
		}
	}

}
