/*
 * Named string settings table, filled through put and read through getParmas with a
 * caller-supplied default.
 */
package rentebex.config;

import java.util.HashMap;
import java.util.Map;

public class AdParmasConfig {
	
	 
	 private Map<String, String> _adOnlineMaps;
	 public String name;
	 public AdParmasConfig(String name){
		 this.name = name;
		 _adOnlineMaps = new HashMap<String, String>();
	 }
	 
	 public String getParmas(String key,String defaultValue){
		 String val = defaultValue;
		 // A key put with null returns null, not the default, since containsKey decides.
		 if(_adOnlineMaps.containsKey(key)){
			 val = _adOnlineMaps.get(key);
		 }
		return val;
	 }
	 
	 public void put(String key,String value){
		 _adOnlineMaps.put(key, value);
	 }
}
