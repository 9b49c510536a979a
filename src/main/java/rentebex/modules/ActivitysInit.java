package rentebex.modules;

import android.app.Activity;

/**
 * 需要游戏Activity的初始化。与 ApplicationInit 一同实现，KengSDK.init(activity) 时调用。
 */
public interface ActivitysInit {

	/**
	 * Receives the game Activity, which ApplicationInit.onInit does not get.
	 */
	void onActivitysInit(Activity activity);
}
