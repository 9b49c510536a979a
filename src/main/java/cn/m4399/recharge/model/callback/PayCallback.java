/*
 * Implemented by the game to receive each payment result and to confirm delivery of goods.
 */
package cn.m4399.recharge.model.callback;

import cn.m4399.recharge.RechargeOrder;

/**
 * 充值结果回调：支付结果，以及订单到账时通知发货（返回 true 表示已发货）。
 */
public interface PayCallback {
    /**
     * resultCode and msg correspond to PayResult's code and message.
     */
    void onPayResult(boolean result, int resultCode, String msg, RechargeOrder order);

    boolean notifyDeliverGoods(boolean result, RechargeOrder order);
}
