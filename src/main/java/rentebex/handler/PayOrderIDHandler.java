/*
 * Keeps a static list of local payment orders and mirrors it into SharedObject under one key, as a
 * JSON array of orderId, payid, state and time, after each change. init must run first to create
 * the list and reload saved entries. Orders move from state 0 (waiting) to 1 once delivered, or
 * are removed on error; lookups feed retries and server verification through PayApiHandler.verify.
 * Product name, description and price are not saved, so they are looked up again from the pay
 * codes when entries are reloaded.
 */
package rentebex.handler;

import android.util.Log;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rentebex.config.OrderStateConfig;
import rentebex.data.OrderIDData;
import rentebex.data.ProductData;
import rentebex.listeners.PayApiListener;
import rentebex.utils.SharedObject;
import rentebex.utils.ZLog;

public class PayOrderIDHandler {

	/**
	 * Null until init runs, so lookups, pushes and saves made before that fail.
	 */
	private static ArrayList<OrderIDData> ordersList;

	private static final SecureRandom RANDOM = new SecureRandom();

	public static void deliveryOrderID(String orderId) {
		OrderIDData data = getOrderIDDataAt(orderId);
		if(data != null){
			data.state = 1;
			saveOrderIDData();
		}
		Log.i("KengSDK", orderId+"已成功发货！");
	}

	public static void errorOrderID(String orderId) {
		OrderIDData data = getOrderIDDataAt(orderId);
		if(data != null){
			data.state = OrderStateConfig.ERROR;
			// The order is dropped from the list, so the ERROR state set just above is not what
			// gets saved; the entry simply disappears from storage.
			ordersList.remove(data);
			saveOrderIDData();
		}
		Log.i("KengSDK", orderId+"无效订单！");
	}

	public static String getOrderID() {
		return getOrderID(36);
	}

	/**
	 * Builds "kd" + "yx" + random lowercase letters + trailing timestamp digits. For length 36:
	 * len 32, letterCount 16, so 16 letters plus the last 16 digits of the millisecond time. With a
	 * 13-digit time, letterCount stays 16 and all 13 digits are used, giving 33 characters.
	 */
	public static String getOrderID(int length) {
		String orderId = "";
		int len = length - 4; // 扣除4个字符的前缀
		int letterCount = len / 2; // 随机字母与时间戳各占一半
		String timeDigits = String.valueOf((new Date()).getTime());
		// Worked case: length 36 with a 13-digit millisecond time fails this test (13 > 16 is
		// false), so the else branch sets letterCount to 13 and the id is 4 + 13 + 13 = 30
		// characters. Digits are cut only when letterCount is below the digit count.
		if(timeDigits.length()>letterCount){
			// len/2 always equals letterCount here, so exactly the last letterCount digits are kept.
			timeDigits = timeDigits.substring(timeDigits.length()-(letterCount+(len/2>letterCount?1:0))); 
		}else{
			// This expression equals timeDigits.length(), so the number of letters becomes the number
			// of time digits.
			letterCount = timeDigits.length()-letterCount+letterCount;
		}

		String lowercase = "qwertyuioplkjhgfdsazxcvbnm";
		String letters = "";
		for (int i = 0; i < letterCount; i++) {
			int index = RANDOM.nextInt(lowercase.length());
			letters = letters+lowercase.charAt(index);
		}

		orderId = "kd"+"yx"+letters + timeDigits;

		return orderId;
	}
	
	
	public static OrderIDData getOrderIDDataAt(int payid) {
		// State 0 means the order is still waiting, so this finds the newest undelivered order for
		// a pay id.
		return getOrderIDDataAt(payid,0);
	}
	/**
	 * 根据计费点ID提取订单信息
	 * @param payid 计费点ID
	 * @return
	 */
	public static OrderIDData getOrderIDDataAt(int payid,int state) {
		OrderIDData data = null;
		// Scanning from the end returns the most recently added match; data is reset to null on
		// each miss, so an unmatched search returns null.
		for(int i=ordersList.size()-1;i>=0;i--){
			data = ordersList.get(i);
			if(payid == data.payid && data.state==state){
				break;
			}
			data = null;
		}
		return data;
	}

	/**
	 * 根据订单号提取订单信息
	 * @param orderId 订单号
	 * @return
	 */
	public static OrderIDData getOrderIDDataAt(String orderId) {
		OrderIDData data = null;
		for(OrderIDData temp:ordersList){
			if(orderId.equals(temp.orderId)){
				data = temp;
				break;
			}
		}
		return data;
	}

	public static ArrayList<OrderIDData> getOrderIDs() {
		return ordersList;
	}
	/**
	 * 提取待补单状态的订单，即状态为0的订单
	 */
	public static ArrayList<OrderIDData> getWaitingOrderIDDatas() {
		ArrayList<OrderIDData> error = new ArrayList<OrderIDData>();
		// Orders are collected newest first, since the loop runs from the end.
		for(int i=ordersList.size()-1;i>=0;i--){
			OrderIDData data = ordersList.get(i);
			if(data.state == 0){
				error.add(data);
			}
		}
		return error;
	}

	public static Boolean hasWaiting() {
		ZLog.log("订单数据:"+ordersList);
		Boolean flag = false;
		for(OrderIDData data:ordersList){
			// States 0 and ERROR both count as pending here, while getWaitingOrderIDDatas returns
			// only state 0.
			if(data.state == 0 || data.state == OrderStateConfig.ERROR){
				flag = true;
				break;
			}
		}
		return flag;
	}

	public static void init() {
		ordersList = new ArrayList<OrderIDData>();
		String orderData = SharedObject.getString("pay_order_id_manager");
		ZLog.log("初始化时，请求订单数据，输出订单数据："+orderData);
		if(orderData != null){
			try {
				// A malformed stored string is logged and leaves the list empty; a malformed
				// single entry is skipped inside parsing instead.
				JSONArray ArrData = new JSONArray(orderData);
				parsing(ArrData);
			} catch (JSONException e) {
				Log.e("KengSDK", "Error:Pay order ArrData data is error, ArrData value is '"+orderData+"'");
				e.printStackTrace();
			}
		}
	}

	private static void parsing(JSONArray ArrData) {
		for(int i=0;i<ArrData.length();i++){
			try {
				JSONObject temp = ArrData.getJSONObject(i);
				// Reloading goes through pushOrderID, which saves the whole list after each entry
				// and drops entries whose payid no longer has product data.
				pushOrderID(temp.getString("orderId"), temp.getInt("payid"), temp.getInt("state"),temp.getString("time"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void pushOrderID(String orderId, int payid, int state) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		pushOrderID(orderId, payid, state, formatter.format(date));
	}
	public static void pushOrderID(String orderId, int payid, int state,String time) {
		// PayHandler must be initialised here; an unknown payid only logs an error, and nothing is
		// stored.
		ProductData data = PayHandler.getInstance().payCodes.getProductData(payid);
		
		if(data == null){
			ZLog.error("计费点信息获取失败，无法获取订单信息!");
		}else{
			try {
				OrderIDData order = new OrderIDData(orderId, payid,
						data.getName(), data.getDesc(), data.getPrice(), state, time);
				ordersList.add(order);
				saveOrderIDData();
			} catch (Exception e) {
				e.printStackTrace();
				ZLog.log("订单存储存在异常，抛出异常："+e.getMessage());
			}
		}
	}
	
	private static void	saveOrderIDData(){
		ZLog.log("输出当前订单："+ordersList);
		JSONArray ArrData = new JSONArray();
		for(OrderIDData data:ordersList){
			try {
				JSONObject temp = new JSONObject();
				temp.put("orderId", data.orderId);
				temp.put("payid", data.payid);
				temp.put("state", data.state);
				temp.put("time", data.time);
				ArrData.put(temp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SharedObject.updateKey("pay_order_id_manager", ArrData.toString());
	}
	
	/**
	 * 对订单数据进行兑换
	 * @param callBack 回调函数
	 */
	public static void verifyOrderID(String orderId,PayApiListener callBack){
		OrderIDData data = PayOrderIDHandler.getOrderIDDataAt(orderId);
		if(data != null){
			PayApiHandler.verify(data.orderId, callBack);
		}else{
			// When no local order matches, 600 is reported through onCallBack, not onError.
			callBack.onCallBack(600,"local is null order data.");
		}
	}
	public static void verifyPayID(int payId,PayApiListener callBack){
		OrderIDData data = PayOrderIDHandler.getOrderIDDataAt(payId);
		if(data != null){
			PayApiHandler.verify(data.orderId, callBack);
		}else{
			callBack.onCallBack(600,"local is null order data.");
		}
	}
}
