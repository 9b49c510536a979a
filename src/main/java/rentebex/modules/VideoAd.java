package rentebex.modules;

import rentebex.listeners.VideoAdListener;

/**
 * 激励视频广告，配置键 "video"
 */
public abstract class VideoAd extends BaseAd {

	/**
	 * 创建后调用一次，广告事件（含奖励）经 listener 回报
	 */
	public abstract void onInit(VideoAdListener listener);
}
