/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app), the billing service, which is not rebuilt:
 * every payment answers unpaid (resultStatus 6001, cancelled). Only a test's own call of
 * setPaid(true) makes it answer 9000 (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean sPaid = false;

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /**
     * Answers at once, ignoring showLoading; the real call blocks until paying ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", sPaid ? "9000" : "6001");
        result.put("result", sPaid ? orderInfo : "");
        result.put("memo", sPaid ? "" : "用户取消");
        return result;
    }
}
