/*
 * Static facade the game calls. Every method fetches the shared ISDKApi through SDKLoader, so
 * whichever method is called first creates it, and passes its arguments on unchanged. Only init
 * turns a result into callback calls itself.
 */
package com.brinefen.sdk;

import android.app.Activity;
import android.content.Intent;

import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;

/**
 * Static entry points of the SDK; each one hands on to the implementation from SDKLoader.
 */
public class YoFiSDK {

    /** Initialises the SDK; 0 from initialize is success, any other value is the failure code. */
    public static void init(Activity activity, IFlashCallback cb) {
        // Runs synchronously, so the callback fires on the calling thread before init returns; for
        // example, 0 gives onSuccess("").
        int code = SDKLoader.instance().getSDK().initialize(activity);
        if (code == 0) {
            cb.onSuccess("");
        } else {
            cb.onFailed(code);
        }
    }

    public static void login(Activity activity, OnLoginCallback cb) {
        SDKLoader.instance().getSDK().login(activity, cb);
    }

    public static void logout() {
        SDKLoader.instance().getSDK().logout();
    }

    public static void pay(Activity activity, PayInfo payInfo, IFlashCallback cb) {
        SDKLoader.instance().getSDK().pay(activity, payInfo, cb);
    }

    public static void submitGameData(GameData data, int event) {
        SDKLoader.instance().getSDK().submitGameData(data, event);
    }

    /** FUNCTION_CODE 4 shows the float button, 5 hides it. */
    public static void execute(Activity activity, Intent intent, IFlashCallback cb) {
        SDKLoader.instance().getSDK().execute(activity, intent, cb);
    }
}
