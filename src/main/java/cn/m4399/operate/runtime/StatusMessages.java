/*
 * Maps status codes to localised messages, resolved through ResourceHelper once when the class
 * loads. The codes fall into groups: -2 for no network, 48 to 54 for update checks, and 66 and 68
 * for payment errors. Callers look up a message by its code.
 */
package cn.m4399.operate.runtime;

import android.util.SparseArray;

import cn.m4399.recharge.util.ResourceHelper;

/**
 * Describe the status for some event.
 */

public class StatusMessages {

    /**
     * Public and mutable, so every caller shares this single map. SparseArray.get returns null for
     * any code not put here.
     */
    public static SparseArray<String> messages = new SparseArray<>();

    static {
        // Common status for some operation
        messages.put(-2,
                ResourceHelper.getString("m4399_ope_no_network"));

        // For checking update
        messages.put(48,
                ResourceHelper.getString("m4399_ope_sdk_update_success"));
        messages.put(49,
                ResourceHelper.getString("m4399_ope_update_result_no_update"));
        messages.put(50,
                ResourceHelper.getString("m4399_ope_update_result_user_canclled"));
        messages.put(51,
                ResourceHelper.getString("m4399_ope_update_result_update_now"));
        messages.put(52,
                ResourceHelper.getString("m4399_ope_update_result_download_success"));
        messages.put(53,
                ResourceHelper.getString("m4399_ope_update_result_check_error"));
        messages.put(54,
                ResourceHelper.getString("m4399_ope_update_result_download_error"));

        // For pay
        messages.put(66,
                ResourceHelper.getString("m4399_ope_pay_failed_init_error"));
        // Code 67 is not mapped, so looking it up returns null.
        messages.put(68,
                ResourceHelper.getString("m4399_ope_pay_failed_fetch_token"));
    }
}
