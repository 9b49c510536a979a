/*
 * Pays an order by looking up the channel factory for the payment id, creating a new channel on
 * each call and giving it a PayInfo for that type.
 */
package cn.m4399.recharge.core.logic.controller.pay;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.config.PayTypeList;
import cn.m4399.recharge.model.info.PayInfo;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.pay.channel.base.PayChannel;

/**
 * 页面的支付逻辑：按支付方式 id 找到渠道，由渠道付这张订单。
 */
public class PayController {
    private final SparseArray<PayChannel.Creator> creators;

    public PayController(SparseArray<PayChannel.Creator> creators) {
        this.creators = creators;
    }

    /** 没有这种支付方式的渠道时返回 false。 */
    public boolean pay(FragmentActivity activity, int payTypeId, Order order) {
        PayChannel.Creator creator = creators.get(payTypeId);
        if (creator == null) {
            return false;
        }
        // The channel's own pay result is not returned; true only means a channel existed for this
        // id.
        creator.create(activity, payTypeId).pay(order, new PayInfo(PayTypeList.getPayType(payTypeId)));
        return true;
    }
}
