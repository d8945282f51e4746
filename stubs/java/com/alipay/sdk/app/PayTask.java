// Stand-in for the Alipay SDK (com.alipay.sdk): a billing stand-in with no Alipay behind it.
// pay() answers at once with the raw result "resultStatus={6001};memo={用户取消};result={}"
// (cancelled, unpaid) unless a test installed PayTask.answer. No Alipay account exists.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Answer of the pay stand-in. */
    public interface Answer {
        /** The raw result string for the order. */
        String pay(String orderInfo);
    }

    /** Hook for tests only; null means every payment answers unpaid (6001). */
    public static Answer answer;

    public PayTask(Activity activity) {
    }

    /** Pays the order; the real SDK blocks, so callers run this off the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        Answer a = answer;
        return a == null ? "resultStatus={6001};memo={用户取消};result={}" : a.pay(orderInfo);
    }

    /** Whether an Alipay account is signed in on the device: never here. */
    public boolean checkAccountIfExist() {
        return false;
    }
}
