/*
 * A flow whose wait message is the "processing" string resource.
 */
package cn.m4399.recharge.pay.flow.impl;

import cn.m4399.recharge.pay.flow.PayFlow;
import cn.m4399.recharge.util.ResourceHelper;

/** 到第三方应用（支付宝、QQ）里付款。 */
public class AppPayFlow extends PayFlow {
    @Override
    public String getProcessingMessage() {
        // A new lookup runs on each call, and nothing is cached.
        return ResourceHelper.getString("m4399_rec_on_processing");
    }
}
