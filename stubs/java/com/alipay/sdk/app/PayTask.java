// Stand-in for the Alipay SDK's PayTask (not served here; a billing service anyway): only the
// members this app calls, written from its callers. It takes NO payment and contacts no one:
// payV2 ALWAYS answers unpaid (resultStatus "6001", memo saying payment is not available here),
// unless a test has set the next answer with setNextResultForTest, which is used once.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextResultStatus;

    /**
     * The activity is not used here, while Alipay's PayTask uses it to show its payment UI.
     */
    public PayTask(Activity activity) {
    }

    /** Test hook: the next payV2 call (only that one) answers with this resultStatus. */
    public static synchronized void setNextResultForTest(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /**
     * Answers with the keys resultStatus, result and memo. Unpaid ("6001") unless a test set the
     * next answer.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus;
            nextResultStatus = null;
        }
        Map<String, String> result = new HashMap<>();
        if (status == null) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "支付宝支付在此版本中不可用 (payment is not available here)");
        } else {
            result.put("resultStatus", status);
            result.put("result", "");
            result.put("memo", "");
        }
        return result;
    }
}
