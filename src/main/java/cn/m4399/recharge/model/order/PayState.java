/*
 * Holds an immutable success flag for an order's payment.
 */
package cn.m4399.recharge.model.order;

/**
 * 订单的支付状态。
 */
public class PayState {
    private final boolean success;

    public PayState(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }
}
