/*
 * Registers once, at class load, which channel factory serves each payment id: Alipay, QQ wallet,
 * web, bank, and a separate card factory for every id in PageRules.allowedCardTypes. Every
 * PayController from create() shares this one map. An id absent from it, such as the home page 67,
 * makes PayController.pay return false.
 */
package cn.m4399.recharge.core.logic.controller;

import android.util.SparseArray;

import cn.m4399.recharge.config.PageRules;
import cn.m4399.recharge.core.logic.controller.pay.PayController;
import cn.m4399.recharge.pay.channel.AlipayChannel;
import cn.m4399.recharge.pay.channel.BankChannel;
import cn.m4399.recharge.pay.channel.CardChannel;
import cn.m4399.recharge.pay.channel.QqWalletChannel;
import cn.m4399.recharge.pay.channel.WebPayChannel;
import cn.m4399.recharge.pay.channel.base.PayChannel;

/**
 * 支付方式 id 与其渠道（PayChannel.Creator）的对应。
 */
public class PayControllerFactory {
    public static final int ALIPAY = 64;
    public static final int QQ_WALLET = 69;
    public static final int WEB = 66;
    public static final int BANK = 70;

    private static final SparseArray<PayChannel.Creator> creators = new SparseArray<PayChannel.Creator>();

    static {
        creators.put(ALIPAY, new AlipayChannel.Factory());
        creators.put(QQ_WALLET, new QqWalletChannel.Factory());
        creators.put(WEB, new WebPayChannel.Factory());
        creators.put(BANK, new BankChannel.Factory());
        for (int cardType : PageRules.allowedCardTypes) {
            creators.put(cardType, new CardChannel.Factory());
        }
    }

    public static PayController create() {
        return new PayController(creators);
    }
}
