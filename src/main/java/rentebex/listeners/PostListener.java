/*
 * Result of a server POST: parsed JSON on success, or an error text.
 */
package rentebex.listeners;

import org.json.JSONObject;

/**
 * 服务端POST请求回调
 */
public interface PostListener {

	void onSuccess(JSONObject result);

	void onError(String msg);
}
