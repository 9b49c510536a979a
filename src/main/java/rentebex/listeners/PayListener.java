package rentebex.listeners;

/**
 * 支付结果监听
 */
public interface PayListener {

	/**
	 * @param isSuccess 是否支付成功
	 * @param id        计费点ID
	 */
	void onPostPay(Boolean isSuccess, int id);

	void onPostQuery(Boolean isSuccess, int id);

	/**
	 * Passes no billing point ID, unlike onPostPay and onPostQuery.
	 */
	void onPostError(int code, String msg);
}
