package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the Alipay SDK's pay task (the SDK is not served, and a payment service is not
// rebuilt here). With no Alipay to hand the order to, every order answers unpaid: resultStatus
// "6001", the user left without paying.
public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Returns at once here; Alipay's payV2 blocks while the payment runs.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "unpaid");
        return result;
    }
}
