package rentebex.modules;

import rentebex.listeners.AdListener;

/**
 * 横幅广告，配置键 "banner"
 */
public abstract class BannerAd extends BaseAd {

	/**
	 * 创建后调用一次，广告事件经 listener 回报
	 */
	public abstract void onInit(AdListener listener);

	/**
	 * 关闭正在展示的横幅
	 */
	public abstract void onClose();
}
