/*
 * Stand-in for Google Play in-app billing (the IAB v3 helper's purchase flow). No store is
 * reached: every purchase answers "not paid" (the user canceled), so nothing is credited. Only a
 * test's own call to setAnswerPaidForTest(true) makes it answer paid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static boolean sAnswerPaid = false;

    /** For tests only: the purchases that follow answer paid (true) or not paid (false). */
    public static void setAnswerPaidForTest(boolean answerPaid) {
        sAnswerPaid = answerPaid;
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(int response, String sku);
    }

    public IabHelper(Context context) {
    }

    /** Answers on the main thread, as the store's purchase screen does when it closes. */
    public void launchPurchaseFlow(Activity activity, final String sku, final OnIabPurchaseFinishedListener listener) {
        final int response = sAnswerPaid ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_USER_CANCELED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(response, sku);
            }
        });
    }
}
