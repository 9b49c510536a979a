/*
 * Web payment channel that also sends the chosen bank: onOrderCreated caches the bank code from a
 * BankOrder and buildRequest adds it as "pay_bank", so the order must be created before the
 * request is built.
 */
package cn.m4399.recharge.pay.channel;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.order.BankOrder;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.pay.channel.base.PayChannel;
import cn.m4399.recharge.thirdparty.http.RequestParams;

public class BankChannel extends WebPayChannel {
    private String bankCode;

    public static class Factory implements PayChannel.Creator {
        @Override
        public PayChannel create(FragmentActivity activity, int channelId) {
            return new BankChannel(activity, channelId);
        }
    }

    BankChannel(FragmentActivity activity, int channelId) {
        super(activity, channelId);
    }

    @Override
    protected RequestParams buildRequest(String channelId) {
        RequestParams requestParams = super.buildRequest(channelId);
        requestParams.put("pay_bank", bankCode);
        return requestParams;
    }

    @Override
    protected void onOrderCreated(Order order) {
        super.onOrderCreated(order);
        // The cast requires each order given to this channel to be a BankOrder; any other Order
        // type throws ClassCastException.
        BankOrder bankOrder = (BankOrder) order;
        bankCode = bankOrder.getBankCode();
    }
}
