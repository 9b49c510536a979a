/*
 * Holds one ad platform's settings: a name plus free-form string options in a HashMap, read back
 * with an optional default and rendered by toString as the name followed by one key=value line per
 * option.
 */
package rentebex.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 广告配置
 * ~~~~name=字符串 广告标识
 * ~~~~[其他选项] 键值对形式保存的广告参数
 *
 */
public class PublicizesPlatformConfig {

	/*some.key=String*/
	private Map<String, String> _keys=new HashMap<>();
	/*广告标识*/
	public String name;
	/*获取值*/
	public String getValue(String key) {
		return getValue(key,null);
	}
	/*获取值，不存在时返回默认值*/
	public String getValue(String key,String def) {
		// containsKey is checked instead of testing get for null, so a key stored with a null
		// value returns null, not def.
		return _keys.containsKey(key) ? _keys.get(key):def;
	}
	
	/*添加值*/
	public void put(String key,String value) {
		_keys.put(key, value);
	}

	@Override
	public String toString() {
		String px="";
		for (Iterator<String> it = _keys.keySet().iterator();it.hasNext();) {
			String key = it.next();
			px+=key+"="+_keys.get(key)+(it.hasNext()?"\n":"");
		}
		return "广告标示:"+this.name+"\n"+px;
	}
}
