/*
 * Carries the chosen payment method into PayChannel.pay.
 */
package cn.m4399.recharge.model.info;

import cn.m4399.recharge.model.PayType;

/** 付款时一同交给渠道的支付方式。 */
public class PayInfo {
    public final PayType payType;

    public PayInfo(PayType payType) {
        this.payType = payType;
    }
}
