package rentebex.modules;

import rentebex.listeners.AdListener;

/**
 * 开屏广告，配置键 "start"。每次开屏新建实例，onInit 即请求并展示广告；
 * 广告结束时回调 onClose，失败时回调 onError。
 */
public abstract class StartAd {

	/**
	 * Requests and shows at once; onClose or onError ends this instance.
	 */
	public abstract void onInit(AdListener listener);
}
