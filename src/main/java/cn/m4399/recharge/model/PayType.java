/*
 * Wraps a payment method's id and its detail, and adds a version flag that defaults to true. A
 * method is usable only when that flag is set and the server has not shut it down. In debug, only
 * the flag is checked.
 */
package cn.m4399.recharge.model;

/**
 * 一种支付方式（以 id 区分）。
 */
public class PayType {
    public final String id;
    public PayTypeDetail detail;
    /** 此版本是否可用（refreshAvailability 设定），默认可用。 */
    private boolean available = true;

    public PayType(String id, PayTypeDetail detail) {
        this.id = id;
        this.detail = detail;
    }

    /** 服务器关闭了此方式。 */
    public boolean isDisabled() {
        // A non-null shutdown text, even an empty one, counts as closed.
        return detail.shutdown != null;
    }

    /** 此方式能否用来付这张订单：可用且未被关闭。 */
    public boolean isAvailable(String orderId) {
        // The orderId argument does not affect the result.
        return available && !isDisabled();
    }

    /** 调试时被关闭的方式也能用，只看版本。 */
    public boolean isAvailableInDebug(String orderId) {
        // The shutdown state is ignored, so this is true whenever available is set.
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    @Override
    public String toString() {
        // detail must be non-null, since its fields are read directly.
        return "PayType[id=" + id + ", name=" + detail.shortName + ", version=" + detail.versionRange
                + ", available=" + available + ", shutdown=" + detail.shutdown + "]";
    }
}
