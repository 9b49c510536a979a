/*
 * Extends an order with the code of the chosen bank.
 */
package cn.m4399.recharge.model.order;

/** 网银订单：订单加上所选银行的代码。 */
public class BankOrder extends Order {
    private final String bankCode;

    public BankOrder(Order from, String bankCode) {
        // Copies from's parameters first, so the bank order owns its own map.
        super(from);
        this.bankCode = bankCode;
    }

    public String getBankCode() {
        return bankCode;
    }
}
