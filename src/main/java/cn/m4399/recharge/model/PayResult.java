/*
 * Pairs a recharge result code with a message and the server's order id. When no message was
 * given, the code is turned into localized text through a fixed table of string resource names.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.util.ResourceHelper;

/**
 * 充值结果码及其说明。
 */
public class PayResult {
    /**
     * Shared constants. setMessage on either one changes it for every user.
     */
    public static final PayResult USER_CANCELLED = new PayResult(0, 6001, null, null, null);
    /** 订单已提交过（5006）。 */
    public static final PayResult ORDER_REJECTED = new PayResult(0, 5006, null, null, null);

    private final int code;
    /** null 时为结果码的说明。 */
    private String message;
    /** 充值服务给的订单号（可为 null）。 */
    private final String orderId;

    /**
     * Only code, message and orderId are kept from the arguments.
     */
    public PayResult(int channelId, int code, String message, String orderId, Object extra) {
        this.code = code;
        this.message = message;
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        // The looked-up text is not cached, so each call resolves the resource again.
        return message != null ? message : getMessage(code);
    }

    /**
     * Passing null brings back the default text for the code.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /** 结果码的说明；未知的码为“未知错误”。 */
    public static String getMessage(int code) {
        String name;
        // For example, 3002 maps to "m4399_rec_result_no_network". Any code without a case, such
        // as 4000, falls to the unknown-failure string.
        switch (code) {
            case 9000:
                name = "m4399_rec_result_success";
                break;
            case 6001:
                name = "m4399_rec_result_user_canclled";
                break;
            case 3002:
                name = "m4399_rec_result_no_network";
                break;
            case 3008:
                name = "m4399_rec_result_access_rec_config_error";
                break;
            case 5001:
                name = "m4399_rec_no_identity";
                break;
            case 5002:
                name = "m4399_rec_abnormal_identity";
                break;
            case 5006:
                name = "m4399_rec_result_mark_repeat";
                break;
            default:
                name = "m4399_rec_result_failed_unknown";
        }
        // ResourceHelper turns the resource name into the displayed text.
        return ResourceHelper.getString(name);
    }

    /** 同 getMessage。 */
    public static String describe(int code) {
        return getMessage(code);
    }
}
