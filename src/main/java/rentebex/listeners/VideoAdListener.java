/*
 * Rewarded video events; onReward and onChannel tell a finished viewing from an abandoned one.
 */
package rentebex.listeners;

/**
 * 视频广告事件监听
 */
public interface VideoAdListener {

	void onShow();

	void onError(int code, String msg);

	/**
	 * 用户中途关闭，不发奖励
	 */
	void onChannel();

	/**
	 * 视频看完，发放奖励
	 */
	void onReward();
}
