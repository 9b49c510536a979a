// Stand-in for the Alipay SDK's PayTask (billing), written for this project.
// It answers "not paid: the user cancelled" for every order string, unless a test's own call to markPaid has named
// that order string, which then answers paid once.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class PayTask {
    private static final Set<String> paid = new HashSet<String>();

    public PayTask(Activity activity) {
    }

    /** A test's word that the order string given to pay next is paid. */
    public static synchronized void markPaid(String orderInfo) {
        paid.add(orderInfo);
    }

    /** Blocks like the real one (call it off the main thread); the answer is in Alipay's result format. */
    public synchronized String pay(String orderInfo, boolean showLoading) {
        if (paid.remove(orderInfo)) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={};result={}";
    }
}
