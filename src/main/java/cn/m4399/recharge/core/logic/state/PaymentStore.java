/*
 * Keeps the id of the page where a payment began (-1 for none) and reports a finished payment to
 * the game.
 */
package cn.m4399.recharge.core.logic.state;

import android.app.Activity;

import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSdk;
import cn.m4399.recharge.config.LaunchHistory;
import cn.m4399.recharge.core.pending.PendingOrderChecker;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PaymentState;
import cn.m4399.recharge.model.order.Order;

/**
 * 支付状态（单例）。
 */
public class PaymentStore implements PaymentState {
    private static final PaymentStore instance = new PaymentStore();
    private int savedPageId = -1;

    public static PaymentStore getInstance() {
        return instance;
    }

    @Override
    public int getSavedPageId() {
        return savedPageId;
    }

    @Override
    public void setSavedPageId(int pageId) {
        savedPageId = pageId;
    }

    @Override
    public void report(Activity activity, PayResult result) {
        // Clearing the page first means a finished payment no longer counts as begun.
        savedPageId = -1;
        // 已告知结果：关闭界面时不再报“用户取消”
        LaunchHistory.setReady(true);
        // Only code 9000 counts as success; any other code is reported as a failed payment.
        boolean success = result.getCode() == 9000;
        RechargeOrder order = Order.current().toRechargeOrder(result.getOrderId());
        RechargeSdk.getCallback().onPayResult(success, result.getCode(), result.getMessage(), order);
        // notifyDeliverGoods is evaluated before success, so the game is asked even for a failed
        // payment. The service is told of delivery only when both are true.
        if (RechargeSdk.getCallback().notifyDeliverGoods(success, order) && success) {
            // 已发货：未发货订单的检查不再交出它
            PendingOrderChecker.confirmDelivered(order.getOrderId());
        }
        activity.finish();
    }
}
