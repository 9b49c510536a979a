/*
 * Keeps the latest payment-method config in one shared loader. applyOuterConfig sets it directly.
 * fetchFromWeb either returns the kept config or posts the app id, channel id and device info to
 * the config service. A reply counts only when its stat is "success", and then its result object
 * replaces the kept config. Any other reply gives code 3008, and both HTTP failure paths give
 * 3002.
 */
package cn.m4399.recharge.config;

import android.content.Context;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.thirdparty.http.HttpRequest;
import cn.m4399.recharge.thirdparty.http.JsonResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.util.ResourceHelper;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 充值配置（各支付方式）的加载：从服务器取，或由外部给出。
 */
public class ConfigLoader {
    private static final String CONFIG_URL = "https://m.pay-service.example/pay/sdk_pay_config.php";
    private static ConfigLoader instance;
    /** 最近一次取到或外部给出的配置。 */
    private JSONObject config;

    public interface ConfigCallback {
        void onFailure(int resultCode, String errorMsg);

        void onSuccess(JSONObject data);
    }

    public static ConfigLoader getInstance() {
        if (instance == null) {
            instance = new ConfigLoader();
        }
        return instance;
    }

    /**
     * Passing null clears the kept config, so the next fetchFromWeb sends a request even when
     * cached is true.
     */
    public void applyOuterConfig(JSONObject config) {
        this.config = config;
    }

    /**
     * @param cached 已有配置时直接用它，不再请求
     */
    public void fetchFromWeb(Context ctx, boolean cached, final ConfigCallback cb) {
        if (cached && config != null) {
            cb.onSuccess(config);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("app_id", RechargeSettings.getInstance().getAppId());
        params.put("channel_id", String.valueOf(RechargeSettings.getInstance().getChannelId()));
        // getDeviceInfo stays null until SdkContext.setDeviceInfo runs, so set it before the first
        // fetch.
        params.put("device", SdkContext.getInstance().getDeviceInfo());
        new HttpRequest().post(CONFIG_URL, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if ("success".equals(response.optString("stat"))) {
                    // optJSONObject gives null when result is missing. The callback then receives
                    // null, and since nothing is kept, the next cached call fetches again.
                    config = response.optJSONObject("result");
                    cb.onSuccess(config);
                } else {
                    cb.onFailure(3008, ResourceHelper.getString("m4399_rec_result_access_rec_config_error"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable t) {
                cb.onFailure(3002, ResourceHelper.getString("m4399_rec_result_no_network"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
                cb.onFailure(3002, ResourceHelper.getString("m4399_rec_result_no_network"));
            }
        });
    }
}
