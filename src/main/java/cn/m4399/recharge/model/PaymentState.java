/*
 * The contract for the state of the current payment: which page is waiting for a result, and how a
 * result is delivered.
 */
package cn.m4399.recharge.model;

import android.app.Activity;

/**
 * 当前这次支付的状态：已开始付款的页面，和结果的告知。
 */
public interface PaymentState {
    /** 已开始付款、还没有结果的页面（支付方式），-1 为没有。 */
    int getSavedPageId();

    /**
     * Call with -1 to clear the waiting page.
     */
    void setSavedPageId(int pageId);

    /** 把结果告知游戏（成功时通知发货），关闭充值界面。 */
    void report(Activity activity, PayResult result);
}
