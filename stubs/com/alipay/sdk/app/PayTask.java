// Stand-in for the Alipay SDK's PayTask (billing), written for this project.
// It answers "not paid: the user cancelled" for every order string, unless a test's own call to markPaid has named
// the order's out_trade_no, which then answers paid once.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PayTask {
    private static final Set<String> paid = Collections.synchronizedSet(new HashSet<String>());

    public PayTask(Activity activity) {
    }

    /** A test's word that the order with this out_trade_no is paid. */
    public static void markPaid(String tradeNo) {
        paid.add("out_trade_no=\"" + tradeNo + "\"");
    }

    /** Blocks like the real one (call it off the main thread); the answer is in Alipay's result format. */
    public String pay(String orderInfo, boolean showLoading) {
        // showLoading is ignored and nothing is shown, unlike the real pay screen.
        if (paid.removeIf(orderInfo::contains)) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={};result={}";
    }
}
