/*
 * Redeclares the inherited success and error callbacks for ad platform start-up.
 */
package rentebex.listeners;

/**
 * 广告初始化监听（广告平台的初始化类经 ApplicationInit.onInit 回报）
 */
public interface AdInitListener extends CommonCallListener {

	void onSuccess();

	void onError(int code, String msg);
}
