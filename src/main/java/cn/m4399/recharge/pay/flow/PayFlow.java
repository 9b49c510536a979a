/*
 * The base for the wait message a payment flow shows while its result is pending.
 */
package cn.m4399.recharge.pay.flow;

/**
 * 支付流程：下单后、等待结果时给用户看的提示。
 */
public abstract class PayFlow {
    public abstract String getProcessingMessage();
}
