package rentebex.modules;

/**
 * 带登录与退出界面的支付模块
 */
public abstract class ExtendPay extends BasePay {

	/**
	 * 发起登录
	 * @return true 已接管登录；false 未登录；null 不支持登录
	 */
	public abstract Boolean onLogin();

	/**
	 * 游戏退出
	 * @return true 由本模块接管退出（不再弹出SDK的退出框）
	 */
	public abstract boolean onExit();
}
