/*
 * Stores the game's order parameters in a string map and exposes the known keys. One shared
 * instance represents the current order. Copies, including the card and bank subclasses, take
 * their own copy of the map.
 */
package cn.m4399.recharge.model.order;

import cn.m4399.recharge.RechargeOrder;

import java.util.HashMap;

/**
 * 当前的充值订单（游戏给出的参数："order" 订单号、"uid" 充值帐号、"money" 金额、"subject" 商品等）。
 */
public class Order {
    /**
     * Created when the class loads. current() and getInstance() both return this object.
     */
    private static Order instance = new Order();
    private HashMap<String, String> params = new HashMap<String, String>();

    public Order() {
    }

    /** 复制 from 的参数（子类在此之上加卡号、银行等）。 */
    protected Order(Order from) {
        // A new map is made, so later edits to the copy do not reach from.
        params = new HashMap<String, String>(from.params);
    }

    @Override
    public Order clone() {
        // Always returns a plain Order, even when called on a CardOrder or BankOrder.
        return new Order(this);
    }

    public String getMoney() {
        return params.get("money");
    }

    public String getSubject() {
        return params.get("subject");
    }

    /** 回调给游戏的订单信息。 */
    public RechargeOrder toRechargeOrder() {
        return toRechargeOrder(getOrderId());
    }

    /** 同上，订单号为 orderId（充值服务给的；null 时为游戏给的）。 */
    public RechargeOrder toRechargeOrder(String orderId) {
        // For example, a server id "S1" wins over the game's "G1". When orderId is null, "G1" is
        // used.
        return new RechargeOrder(orderId != null ? orderId : getOrderId(), getMoney(), getSubject());
    }

    public static Order getInstance() {
        return instance;
    }

    /** 同 getInstance。 */
    public static Order current() {
        return getInstance();
    }

    public void setParams(HashMap<String, String> params) {
        // Copies the caller's map, so later changes to that map are not seen here.
        this.params = new HashMap<String, String>(params);
    }

    public String getOrderId() {
        return params.get("order");
    }

    public String getUid() {
        return params.get("uid");
    }

    public void setUid(String uid) {
        // Writes into this order's own map only.
        params.put("uid", uid);
    }
}
