/*
 * Asks the recharge service for the account's pending orders and passes each one to the game's
 * DeliverCallback on the given handler's thread. An order the callback reports as delivered is
 * confirmed back to the service by its id. Each request carries the uid from Order and the app id
 * from RechargeSettings.
 */
package cn.m4399.recharge.core.pending;

import android.content.Context;
import android.os.Handler;

import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.thirdparty.http.HttpRequest;
import cn.m4399.recharge.thirdparty.http.JsonResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.util.Logger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 未发货订单的检查：向充值服务查询本帐号已结算、未发货的订单，逐个交给 DeliverCallback；
 * 回调返回 true（已发货）的订单告知服务，不再查出。
 */
public class PendingOrderChecker {
    private static final String URL = "https://m.pay-service.example/pay/sdk_pay_notify.php";

    private final DeliverCallback callback;
    private final Handler handler;

    public interface DeliverCallback {
        boolean deliver(PayState state, RechargeOrder order);
    }

    public PendingOrderChecker(Context context, DeliverCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    public void check() {
        new HttpRequest().post(URL + "?ac=pending", params(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONArray orders = response.optJSONArray("orders");
                // The null check sits in the loop condition, so a reply without an orders array
                // does nothing.
                for (int i = 0; orders != null && i < orders.length(); i++) {
                    final JSONObject order = orders.optJSONObject(i);
                    // Each order is posted as its own message, so the callback runs on the
                    // handler's thread, one order at a time, in reply order.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(order);
                        }
                    });
                }
            }
        });
    }

    private void deliver(JSONObject order) {
        // Only the exact state "paid" gives PayState(true). Any other or missing state gives
        // PayState(false), and that order is still offered to the callback.
        PayState state = new PayState("paid".equals(order.optString("state")));
        String orderId = order.optString("order");
        boolean delivered = callback.deliver(state,
                new RechargeOrder(orderId, order.optString("money"), order.optString("subject")));
        Logger.info("Pending order " + orderId + " delivered: " + delivered);
        // Unlike PaymentStore.report, confirmation here depends only on the callback's answer, not
        // on the paid state.
        if (delivered) {
            confirmDelivered(orderId);
        }
    }

    /** 告知服务此订单已发货，不再查出。 */
    public static void confirmDelivered(String orderId) {
        RequestParams params = params();
        params.put("order", orderId);
        // The bare JsonResponseHandler means nothing here acts on the service's reply.
        new HttpRequest().post(URL + "?ac=delivered", params, new JsonResponseHandler());
    }

    private static RequestParams params() {
        RequestParams params = new RequestParams();
        params.put("uid", Order.getInstance().getUid());
        params.put("app_id", RechargeSettings.getInstance().getAppId());
        return params;
    }
}
