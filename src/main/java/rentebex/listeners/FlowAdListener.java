package rentebex.listeners;

import android.view.View;

/**
 * 信息流广告加载回调
 */
public interface FlowAdListener {

	/**
	 * @param view 广告视图，加载失败时为null
	 */
	void onViewCreated(View view);
}
