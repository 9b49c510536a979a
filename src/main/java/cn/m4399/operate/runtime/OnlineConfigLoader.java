/*
 * Fetches the game's online configuration by posting DeviceManager's JSON snapshot together with
 * the phone number and subscriber id. A response is accepted only when code is "100" and it
 * carries a result object. The result is then cached, its fields are copied into DeviceManager,
 * and it is passed to the callback. Any other outcome goes through loadFallback, which reports
 * failure or returns the last cached result depending on the cached flag. A cached result is only
 * handed to the callback; it is not applied to DeviceManager.
 */
package cn.m4399.operate.runtime;

import android.content.Context;

import cn.m4399.recharge.common.util.DeviceUtils;
import cn.m4399.recharge.thirdparty.http.HttpRequest;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.util.Logger;
import cn.m4399.recharge.util.SettingsStore;
import cn.m4399.recharge.util.StringUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfigLoader {

    /**
     * onSuccess receives either a freshly applied result or the cached result object.
     */
    public interface ConfigCallback {
        void onSuccess(JSONObject result);

        void onFailure();
    }

    private DeviceManager deviceManager = DeviceManager.getInstance();
    private String phone;
    private String imsi;
    /**
     * A no-op default lets the handlers call the callback safely when requestConfig is given null.
     */
    private ConfigCallback callback = new ConfigCallback() {
        @Override
        public void onSuccess(JSONObject result) {
        }

        @Override
        public void onFailure() {
        }
    };

    private SettingsStore storage;

    public OnlineConfigLoader(Context context) {
        // The phone number and subscriber id are read once here and reused by every request.
        phone = DeviceUtils.getPhoneNumber(context);
        imsi = DeviceUtils.getSubscriberId(context);
        storage = new SettingsStore(context, "ope_sdk", "online_config");
    }


    private JSONObject readCachedConfig() {
        // Returns null when nothing is cached or when the stored text is not valid JSON.
        String latestConfig = storage.getString("online_config", null);
        if (latestConfig != null) {
            try {
                return new JSONObject(latestConfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private void applyConfig(JSONObject response) {
        JSONObject result = response.optJSONObject("result");
        if (result != null) {
            // The result is cached before it is applied, so a later failed request with cached
            // false can fall back to it.
            cacheConfig(result);
        }

        if (result != null) {
            // Empty values are skipped, so any value DeviceManager already holds is kept.
            String clientId = result.optString("client_id", "");
            if (!StringUtils.isEmpty(clientId)) {
                deviceManager.setClientId(clientId);
            }

            String gameKey = result.optString("key", "");
            if (!StringUtils.isEmpty(gameKey)) {
                deviceManager.setGameKey(gameKey);
            }

            String boxId = result.optString("game_box_id", "");
            if (!StringUtils.isEmpty(boxId)) {
                deviceManager.setBoxId(boxId);
            }

            String storeUrl = result.optString("game_store_url", "");
            if (!StringUtils.isEmpty(storeUrl)) {
                deviceManager.setStoreUrl(storeUrl);
            }

            // This field is always written, and it becomes -1 when forums_id is missing.
            int forumsId = result.optInt("forums_id", -1);
            deviceManager.getAppInfo().setAppType(forumsId);

            // Only the exact string "1" sets the flag; a missing value or any other value clears
            // it.
            boolean debuggable = "1".equals(result.optString("is_autoupdate"));
            deviceManager.getAppInfo().setDebuggable(debuggable);

            Logger.info("After net config loaded: " + deviceManager);
            callback.onSuccess(result);
        }
    }

    private void loadFallback(boolean cached) {
        // When cached is true, failure is reported at once. Otherwise the last stored result is
        // offered, or failure is reported if none is stored. Exceptions thrown by the callback in
        // that branch are caught and printed.
        if (cached) {
            callback.onFailure();
        } else {
            try {
                JSONObject config = readCachedConfig();
                if (config != null) {
                    callback.onSuccess(config);
                } else {
                    callback.onFailure();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void cacheConfig(JSONObject result) {
        storage.putValue("online_config", result.toString());
    }

    public void requestConfig(final boolean cached, ConfigCallback callback) {
        // A null callback keeps whichever callback was set before. The field is shared, so a later
        // call replaces the callback of an earlier request that is still pending.
        if (callback != null) {
            this.callback = callback;
        }

        final HttpRequest request = new HttpRequest();
        RequestParams params = new RequestParams();
        // toJson reads DeviceManager state, so DeviceManager.init should already have run.
        params.put("device", deviceManager.toJson());
        params.put("phone", phone);
        params.put("imsi", imsi);

        Logger.errorIfDebuggable(
                "init sdk config params: [ preload: %s, url: %s, params: %s]",
                cached, "https://m.gameapi.example/openapi/game-config.html", params);
        request.post("https://m.gameapi.example/openapi/game-config.html", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Logger.info("onFailure: [ statusCode=" + statusCode + ", responseString=" + res + "]");
                loadFallback(cached);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.info("onFailure: [ statusCode=" + statusCode + ", errorResponse=" + errorResponse + "]");
                loadFallback(cached);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.info("onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
                // A JSON response with any code other than "100", or without a result object, is
                // treated like a network failure.
                if (response != null && response.optString("code").equals("100") && response.optJSONObject("result") != null) {
                    applyConfig(response);
                } else {
                    loadFallback(cached);
                }
            }
        });
    }
}
