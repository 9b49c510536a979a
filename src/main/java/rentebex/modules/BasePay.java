package rentebex.modules;

import rentebex.listeners.PayListener;

/**
 * 支付模块。类名写在 kengpaysdkv2.config 的 "pay" 中，由 PayFactory 反射创建（公开无参构造函数），
 * 第一个创建成功的模块为默认支付。
 */
public abstract class BasePay {

	/**
	 * Must stay public and take no arguments, because PayFactory creates subclasses by reflection.
	 */
	public BasePay() {
	}

	/**
	 * 创建后调用一次，支付结果经 listener 回报
	 */
	public abstract void onInit(PayListener listener);

	/**
	 * 发起支付
	 * @param payId 计费点ID
	 */
	public abstract void pay(int payId);
}
