/*
 * Posts a gift code together with the device JSON from DeviceManager to the exchange service. The
 * JSON reply, or the failure, goes to the caller's handler.
 */
package cn.m4399.operate.giftcode.api;

import cn.m4399.operate.runtime.DeviceManager;
import cn.m4399.recharge.thirdparty.http.HttpRequest;
import cn.m4399.recharge.thirdparty.http.JsonHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;

/**
 * 礼包码兑换接口（与游戏配置同一服务）
 */
public class GiftCodeApi {
    private static final String URL = "https://m.gameapi.example/openapi/gift-exchange.html";

    public static void exchange(String code, JsonHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("device", DeviceManager.getInstance().toJson());
        new HttpRequest().post(URL, params, handler);
    }
}
