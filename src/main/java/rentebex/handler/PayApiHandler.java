/*
 * Reports payment orders to a remote order service and asks it to verify them, using Volley
 * requests added to the shared ApiHandler queue. The client overloads build a parameter map from
 * product data and device metadata, record the order locally through PayOrderIDHandler first, and
 * then funnel into client(Map, listener), which signs the map, wraps it as JSON and POSTs it.
 * verify sends a signed GET for one order id. Results come back through PayApiListener: onCallBack
 * with the server's code on a response, onError with the HTTP status or 0 on a failure.
 */
package rentebex.handler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.data.ProductData;
import rentebex.listeners.PayApiListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class PayApiHandler {
	
	public static String PayApiHandlerAA = "kd";
	public static String PayApiHandlerbb = "yx";
	public static String API = "https://api.paysdk.example/";
	
	/**
	 * When withPrice is true the request includes the price and channel; otherwise both are left
	 * out.
	 */
	public static void client(String orderId,int payId,int deliveryState,final Boolean withPrice,final PayApiListener callBack){
		// Product name and price come from the PayCodeConfig of the PayHandler singleton, so
		// PayHandler.initAppliction must have run first.
		ProductData data = PayHandler.getInstance().payCodes.getProductData(payId);
		if(withPrice){
			client(orderId,payId,data.getName(),data.getPrice(),deliveryState,callBack);
		}else{
			client(orderId,payId,data.getName(),deliveryState,callBack);
		}
	}
	
	public static void client(String orderId, int payId,String commodityName,float price,int deliveryState,final PayApiListener callBack){
		// The order is stored locally with deliveryState as its state before the request is sent,
		// so a local record exists even if the request later fails.
		PayOrderIDHandler.pushOrderID(orderId, payId, deliveryState);
		Map<String,Object> params = new HashMap<>();
		params.put("appKey", Utils.getMetaDataKey("KENG_APPKEY"));
		params.put("appVersion", Utils.getVersionCode());
		params.put("commodityId",payId );
		params.put("commodityName", commodityName);
		params.put("deliveryState", deliveryState);
		// Money is sent as the float's string form, for example 6.0f becomes "6.0".
		params.put("money",String.valueOf(price));
		params.put("networkingWay", Utils.getNetworkType());
		params.put("orderCreateTime", new Date().getTime());
		params.put("orderId", orderId);
		params.put("userPhoneId", Utils.getDeviceId());
		params.put("channelId", Utils.getMetaDataKey("KENG_CHANNEL"));
		client(params,callBack);
	}
	
	public static void client(String orderId, int payId,String commodityName,int deliveryState,final PayApiListener callBack){
		ZLog.log("输出当前orderId:"+orderId+"--"+payId+"--"+deliveryState);
		PayOrderIDHandler.pushOrderID(orderId, payId, deliveryState);
		Map<String,Object> params = new HashMap<>();
		params.put("appKey", Utils.getMetaDataKey("KENG_APPKEY"));
		params.put("appVersion", Utils.getVersionCode());
		params.put("commodityId",payId );
		params.put("commodityName", commodityName);
		params.put("deliveryState", deliveryState);
		params.put("networkingWay", Utils.getNetworkType());
		params.put("orderCreateTime", new Date().getTime());
		params.put("orderId", orderId);
		params.put("userPhoneId", Utils.getDeviceId());
		client(params,callBack);
	}
	
	public static void delivery(String orderId){
		
	}

	public static void client(final Map<String,Object> params, final PayApiListener listener) {
				
		// The signature covers every entry of params and is computed before "sign" itself is
		// added; getParams then appends it as one more field.
		String sign = ClientGetSignatureUtils.getSign(params);
		sign = sign.toUpperCase();
		
		JSONObject json = getParams(params, sign);
		
		ZLog.log("client.json="+json.toString());
		
		//重新封装请求的URL，用于提交到后台
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, API+"api/order/client", json, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				ZLog.log("支付请求完成："+jsonObj.toString());
				
				if(listener != null){
					// optInt yields 0 when the response has no code field, so such a response
					// reaches the listener as code 0.
					listener.onCallBack(jsonObj.optInt("code"), jsonObj.toString());
				}
			}
		}, new Response.ErrorListener(){
			
			@Override
			public void onErrorResponse(VolleyError err) {
			
				if(listener != null){
					listener.onError(errorCode(err), "无法产生订单："+err.getMessage());
				}
			}
		});
		
		ApiHandler.queue().add(request);
	}

	/**
	 * The HTTP status of a failed request, or 0 when no response came.
	 */
	private static int errorCode(VolleyError err) {
		return err.networkResponse == null ? 0 : err.networkResponse.statusCode;
	}

	public static JSONObject getParams(Map<String, Object> params, String sign) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			for (String key : params.keySet()) {
				json.put(key, params.get(key));
			}
			//重新添加签名
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	public static void verify(final String orderId,final PayApiListener callback){
		final Map<String,Object> params = new HashMap<>();
		params.put("orderId", orderId);
		// Only orderId is signed here, and unlike client the result is not upper-cased before it
		// goes into the URL path.
		String sign = ClientGetSignatureUtils.getSign(params);
		
		ZLog.log("订单系统兑换中，输出orderId："+orderId+"，输出params："+params+"，输出sign："+sign);
		ZLog.log("订单系统兑换中，输出api地址："+API+"api/order/verify/"+orderId+"/"+sign);
		// The cast to JSONObject picks the constructor that takes a request body and passes none,
		// since this GET carries no body.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,API+"api/order/verify/"+orderId+"/"+sign,(JSONObject) null,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				ZLog.log("订单系统兑换中，输出jsonobj："+jsonObj);
				if(callback != null){
					try {
						// getInt throws when code is missing; the exception is only printed and
						// the callback is never told.
						callback.onCallBack(jsonObj.getInt("code"), jsonObj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} , new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				
				if(callback != null){
					callback.onError(errorCode(err),err.getMessage());
				}
			}
		});
		
		ApiHandler.queue().add(request);
	}
}
