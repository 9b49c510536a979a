/*
 * Login outcome callback; the error case carries neither a code nor a message.
 */
package rentebex.listeners;

/**
 * 用户登录数据回调
 */
public interface LoginDataListener {

	void onLogin();

	void onError();
}
