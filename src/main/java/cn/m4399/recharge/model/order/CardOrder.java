/*
 * Extends an order with a card's serial and password.
 */
package cn.m4399.recharge.model.order;

/** 充值卡订单：订单加上卡号和密码。 */
public class CardOrder extends Order {
    private final String serial;
    private final String password;

    public CardOrder(Order from, String serial, String password) {
        // The parent constructor copies from's parameter map. Only serial and password are added
        // on top.
        super(from);
        this.serial = serial;
        this.password = password;
    }

    public String getSerial() {
        return serial;
    }

    public String getPassword() {
        return password;
    }
}
