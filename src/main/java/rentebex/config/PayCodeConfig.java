/*
 * Loads pay codes from the kengpay.config asset and product entries from a server request, and
 * answers lookups against both. The constructor runs init once. init parses the asset as plain
 * JSON or, failing that, as decrypted JSON into _payJson, which getObjectPayCode and
 * getStringPayCode index first by pname and then by the index as a string. The product list
 * arrives through a PostListener and fills _maps keyed by productKey, which getProductData and
 * getPayCodeArrayList read.
 */
package rentebex.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.data.ObjectData;
import rentebex.data.ProductData;
import rentebex.handler.ApiHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.listeners.PostListener;
import rentebex.utils.KSDK;
import rentebex.utils.SDKUtils;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class PayCodeConfig {

	private Map<String, ProductData> _maps = new HashMap<String, ProductData>();
	private JSONObject _payJson;

	public PayCodeConfig() {

		try {
			// An IOException from opening or reading the asset is thrown before ApiHandler.post,
			// so in that case no product request is made.
			init();
		} catch (IOException e) {
			ZLog.error("支付代码配置文件读取失败");
		}

	}

	private void init() throws IOException {

		InputStream input = Utils.getContext().getResources().getAssets()
				.open("kengpay.config");

		int size = input.available();
		byte[] buffer = new byte[size];
		input.read(buffer);
		input.close();
		String json = new String(buffer, "utf-8");

		try {
			_payJson = new JSONObject(json);
		} catch (JSONException e1) {
			try {
				_payJson = new JSONObject(Utils.decrypt(json));
			} catch (Exception e) {
				ZLog.error("支付代码配置文件无效");
			}
		}
		
		// Replaces the field's initial map; entries are added only in onSuccess when the response
		// code is 0, so lookups see an empty map until then.
		_maps = new HashMap<String, ProductData>();
		ApiHandler.post("kengsdk/api/getAppProductList",
				new HashMap<String, String>(), new PostListener() {

					@Override
					public void onError(String arg) {
						ZLog.error("计费点信息获取错误:"+arg);
					}

					@Override
					public void onSuccess(JSONObject arg) {
						ZLog.log("计费点信息："+arg.toString());
						try {
							if (arg.getInt("code") == 0) {
								JSONArray arr = arg.getJSONArray("data");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject val = arr.getJSONObject(i);
									_maps.put(val.getString("productKey"), new ProductData(val));
								}
								// 本地订单要有计费点信息才能恢复，计费点到达后再读一次
								PayOrderIDHandler.init();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	  public  ObjectData getObjectPayCode(String pname,int index){
		ObjectData val = null;
		// _payJson stays null when both parses failed; then null is returned without calling
		// errorPay.
		if(_payJson != null){
			try {
				if(_payJson.has(pname)){
					JSONObject obj = _payJson.getJSONObject(pname);
					// For pname "x" and index 3 this reads the object at x["3"]; a missing or
					// non-object entry throws JSONException and reports error 2001.
					val = new ObjectData(obj.getJSONObject(String.valueOf(index)));
				}else{
					KSDK.errorPay(2001, pname+"_"+index+"_"+"支付代码无法获取", "1、请在打包工具中包体维护的计费代码中配置"+pname+"计费集");
				}
			} catch (JSONException e) {
				KSDK.errorPay(2001, pname+"_"+index+"_"+"支付代码无法获取", "1、请在打包工具中包体维护的计费代码中配置"+pname+"计费集");
			}
		}
		
		return val;
	}
	 
	public ArrayList<String> getPayCodeArrayList() {
		return SDKUtils.mapToArrayList(_maps);
	}
	
	 public ProductData getProductData(int payId) {
		// Product keys are matched as decimal strings, so payId 12 finds productKey "12".
		String key = String.valueOf(payId);
		
		if (_maps.containsKey(key)) {
			return _maps.get(key);
		}
		return null;
	}
	
	 public String getStringPayCode(String pname,int index){
		String val = null;
		if(_payJson != null){
			try {
				
				if(_payJson.has(pname)){
					JSONObject obj = _payJson.getJSONObject(pname);
					val =obj.getString(String.valueOf(index));
				}else{
					KSDK.errorPay(2001, pname+"_"+index+"_"+"支付代码无法获取", "1、请在打包工具中包体维护的计费代码中配置"+pname+"计费集");
				}
			} catch (JSONException e) {
				KSDK.errorPay(2001, pname+"_"+index+"_"+"支付代码无法获取", "1、请在打包工具中包体维护的计费代码中配置"+pname+"计费集");
			}
		}
		
		return val;
	}
}
