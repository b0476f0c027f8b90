// Stand-in for the ByteDance AppLog game events (com.bytedance.applog.GameReportHelper): logs the
// events and keeps the last register method and purchase amount.
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {
    private static final String TAG = "GameReportHelper";

    private static String lastRegisterMethod;
    private static int lastPurchaseAmount;

    public static synchronized void onEventRegister(String method, boolean isSuccess) {
        // This stub only logs and records the method; AppLog sends this as an analytics event.
        Log.d(TAG, "onEventRegister " + method + " " + isSuccess);
        lastRegisterMethod = method;
    }

    public static synchronized void onEventPurchase(String contentType, String contentName, String contentId,
                                                    int contentNumber, String paymentChannel, String currency,
                                                    boolean isSuccess, int currencyAmount) {
        // This stub ignores every argument but isSuccess and currencyAmount, and only keeps the
        // amount; AppLog reports them all.
        Log.d(TAG, "onEventPurchase " + currencyAmount + " " + isSuccess);
        lastPurchaseAmount = currencyAmount;
    }

    /** The method given to the last onEventRegister, or null. */
    public static synchronized String getLastRegisterMethod() {
        return lastRegisterMethod;
    }

    /** The amount given to the last onEventPurchase, or 0. */
    public static synchronized int getLastPurchaseAmount() {
        return lastPurchaseAmount;
    }

    /** Forgets the recorded events (for tests). */
    public static synchronized void reset() {
        lastRegisterMethod = null;
        lastPurchaseAmount = 0;
    }
}
