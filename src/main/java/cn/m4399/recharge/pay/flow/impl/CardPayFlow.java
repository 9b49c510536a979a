/*
 * A flow whose wait message is the "recharging" string resource.
 */
package cn.m4399.recharge.pay.flow.impl;

import cn.m4399.recharge.pay.flow.PayFlow;
import cn.m4399.recharge.util.ResourceHelper;

/** 提交卡号和密码，由服务器充值。 */
public class CardPayFlow extends PayFlow {
    @Override
    public String getProcessingMessage() {
        // A new lookup runs on each call, and nothing is cached.
        return ResourceHelper.getString("m4399_rec_on_recharging");
    }
}
