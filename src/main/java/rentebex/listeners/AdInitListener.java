package rentebex.listeners;

/**
 * 广告初始化监听
 */
public interface AdInitListener {

	void onSuccess();

	void onError(int code, String msg);
}
