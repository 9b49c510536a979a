package rentebex.config;

/**
 * 订单状态码。ERROR 是本地订单状态（订单无效）；其余为服务端 api/order/verify 返回的 code。
 * 服务端返回402表示订单未支付。
 */
public class OrderStateConfig {

	/**
	 * 订单无效（本地状态）
	 */
	public static final int ERROR = 2;
	/**
	 * 订单已支付，可以发放道具
	 */
	public static final int DELIVER = 200;
	/**
	 * 订单已发放过道具
	 */
	public static final int DELIVERED = 201;
	/**
	 * 签名错误
	 */
	public static final int SIGN_ERROR = 403;
	/**
	 * 订单不存在
	 */
	public static final int NOT_EXIST = 404;
}
