/*
 * Reports a redemption as cancelled, succeeded with server JSON, or failed with code and message.
 */
package rentebex.listeners;

import org.json.JSONObject;

/**
 * 兑换码兑换回调
 */
public interface ExchangeListener {

	/**
	 * 取消兑换
	 */
	void onChannel();

	/**
	 * 兑换成功，result 为服务端返回的完整数据
	 */
	void onSuccess(JSONObject result);

	void onError(int code, String msg);
}
