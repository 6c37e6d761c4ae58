/**
 * Stand-in for the Alipay SDK's PayTask (not available here): nothing is paid; pay() answers
 * that the user cancelled unless a test set another answer. It keeps the last order string.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String CANCELLED = "resultStatus={6001};result={};memo={用户取消}";
    private static volatile String answer;
    private static volatile String lastOrder;

    public PayTask(Activity activity) {
    }

    /** Test hook: pay() returns this string instead of CANCELLED. */
    public static void setAnswer(String result) {
        answer = result;
    }

    /** Test hook: the last order string given to pay(), or null. */
    public static String getLastOrder() {
        return lastOrder;
    }

    /** Test hook: back to CANCELLED, no last order. */
    public static void reset() {
        answer = null;
        lastOrder = null;
    }

    public String pay(String orderInfo, boolean showLoading) {
        lastOrder = orderInfo;
        String result = answer;
        return result == null ? CANCELLED : result;
    }
}
