/*
 * Carries an order's id, amount and product name back to the game. The amount is kept as the text
 * it was given and appears only in toString.
 */
package cn.m4399.recharge;

/**
 * 充值订单：回调给游戏的订单信息（订单号、金额、商品）。
 */
public class RechargeOrder {
    private String orderId;
    private String money;
    private String subject;

    public RechargeOrder() {
    }

    public RechargeOrder(String orderId, String money, String subject) {
        this.orderId = orderId;
        this.money = money;
        this.subject = subject;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public String toString() {
        return "RechargeOrder[orderId=" + orderId + ", money=" + money + ", subject=" + subject + "]";
    }
}
