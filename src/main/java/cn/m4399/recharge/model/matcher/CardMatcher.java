/*
 * Decides whether a card type can pay a given amount.
 */
package cn.m4399.recharge.model.matcher;

import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.util.StringUtils;

/**
 * 充值卡是否适用于订单金额：未关闭，且金额在它允许的面额（sdk_allow_money，如 "10,30,50-100"）之内；没有限定的都适用。
 */
public class CardMatcher {
    public boolean matches(PayType pt, String money) {
        String allowed = pt.detail.allowMoney;
        // With allowed set to "10,30,50-100", a money of "30" or "80" matches through
        // StringUtils.matchesRange. A null or empty allowed value accepts any amount.
        return !pt.isDisabled() && (StringUtils.isEmpty(allowed) || StringUtils.matchesRange(money, allowed));
    }
}
