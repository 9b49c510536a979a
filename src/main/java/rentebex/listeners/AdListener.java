/*
 * Callbacks an ad module fires for request, display, click, close and error events.
 */
package rentebex.listeners;

/**
 * 插页、横幅、开屏与原生广告的事件监听
 */
public interface AdListener {

	void onClick();

	/**
	 * 广告关闭（开屏广告以此表示播放结束）
	 */
	void onClose();

	/**
	 * 广告数据请求成功
	 */
	void onDataResuest();

	void onError(int code, String msg);

	void onShow();
}
