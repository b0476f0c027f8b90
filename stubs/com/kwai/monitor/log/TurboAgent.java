// Stand-in for the Kwai ad-attribution SDK (com.kwai.monitor.log.TurboAgent): logs the events it is given.
package com.kwai.monitor.log;

import android.util.Log;

public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig turboConfig) {
        Log.d(TAG, "init appId=" + turboConfig.getAppId() + " channel=" + turboConfig.getAppChannel());
    }

    public static void onRegister() {
        Log.d(TAG, "onRegister");
    }

    public static void onPay(double amount) {
        Log.d(TAG, "onPay " + amount);
    }
}
