/*
 * An immutable pair of a pay-type id and its display name. PayChannel uses it to describe its
 * channel.
 */
package cn.m4399.recharge.model;

/** 一种充值卡（或渠道）：支付方式 id 和名字。 */
public class CardItem {
    public final int typeId;
    public final String name;

    public CardItem(int typeId, String name) {
        this.typeId = typeId;
        this.name = name;
    }
}
