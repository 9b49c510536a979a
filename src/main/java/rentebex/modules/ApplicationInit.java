package rentebex.modules;

import rentebex.listeners.CommonCallListener;

/**
 * 应用级初始化模块（第三方SDK的 init 类），由 ApplicationInitFactory 反射创建（公开无参构造函数）。
 */
public interface ApplicationInit {

	/**
	 * 创建后调用一次
	 */
	void onInit(CommonCallListener listener);
}
