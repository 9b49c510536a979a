/*
 * Two-outcome callback: success with no data, or failure with a code and message.
 */
package rentebex.listeners;

/**
 * 通用成功/失败回调
 */
public interface CommonCallListener {

	void onSuccess();

	void onError(int code, String msg);
}
