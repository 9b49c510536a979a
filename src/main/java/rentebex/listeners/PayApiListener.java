package rentebex.listeners;

/**
 * 支付服务端接口（下单、订单验证）回调
 */
public interface PayApiListener {

	/**
	 * 服务端有回应。订单验证时 code 为服务端返回的状态码（见 OrderStateConfig），
	 * 本地无此订单时为600
	 */
	void onCallBack(int code, String msg);

	/**
	 * 网络或请求错误
	 */
	void onError(int code, String msg);
}
