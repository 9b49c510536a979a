package rentebex.modules;

import android.view.View;

import rentebex.listeners.FlowAdListener;

/**
 * 一条信息流广告
 */
public interface FlowDataAd {

	/**
	 * 加载广告，完成后以广告视图（失败为null）回调 listener
	 */
	void load(FlowAdListener listener);

	/**
	 * 已加载的广告视图
	 */
	View getView();
}
