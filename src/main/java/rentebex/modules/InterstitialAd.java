package rentebex.modules;

import rentebex.listeners.AdListener;

/**
 * 插页广告，配置键 "ad"
 */
public abstract class InterstitialAd extends BaseAd {

	/**
	 * 创建后调用一次，广告事件经 listener 回报
	 */
	public abstract void onInit(AdListener listener);
}
