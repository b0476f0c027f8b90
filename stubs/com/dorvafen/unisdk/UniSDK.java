// Stand-in for the game's SDK framework singleton (com.dorvafen.unisdk.UniSDK) that hosts the
// U8 plug-in: holds the game activity, the SDK params and the lifecycle callback, and records what
// the plug-in hands back so a run or a test can print or assert it.
package com.dorvafen.unisdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UniSDK {
    private static final String TAG = "UniSDK";

    private static UniSDK instance;

    private Activity context;
    private SDKParams sdkParams;
    private IActivityCallback activityCallback;

    private final List<String> results = new ArrayList<>();
    private int lastResultCode;
    private String lastResultMsg;
    private int logoutCount;
    private LoginResult loginResult;

    private UniSDK() {
    }

    public static synchronized UniSDK getInstance() {
        if (instance == null) {
            instance = new UniSDK();
        }
        return instance;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return context;
    }

    public void setSDKParams(SDKParams sdkParams) {
        this.sdkParams = sdkParams;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public void setActivityCallback(IActivityCallback callback) {
        this.activityCallback = callback;
    }

    public IActivityCallback getActivityCallback() {
        return activityCallback;
    }

    /** A result code the plug-in reports (e.g. 100001 offline, 101 no order number). */
    public synchronized void onResult(int code, String msg) {
        Log.d(TAG, "onResult " + code + ":" + msg);
        results.add(code + ":" + msg);
        lastResultCode = code;
        lastResultMsg = msg;
    }

    public synchronized void onLogout() {
        Log.d(TAG, "onLogout");
        logoutCount++;
    }

    /** Called by YhtLoginTask with the login result the plug-in built. */
    public synchronized void onLoginResult(LoginResult result) {
        Log.d(TAG, "onLoginResult " + (result == null ? null : result.getExtension()));
        loginResult = result;
    }

    /** Every onResult so far, as "code:msg". */
    public synchronized List<String> getResults() {
        return new ArrayList<>(results);
    }

    public synchronized int getLastResultCode() {
        return lastResultCode;
    }

    public synchronized String getLastResultMsg() {
        return lastResultMsg;
    }

    public synchronized int getLogoutCount() {
        return logoutCount;
    }

    public synchronized LoginResult getLoginResult() {
        return loginResult;
    }

    /** Forgets everything recorded and held (for tests). */
    public synchronized void reset() {
        context = null;
        sdkParams = null;
        activityCallback = null;
        results.clear();
        lastResultCode = 0;
        lastResultMsg = null;
        logoutCount = 0;
        loginResult = null;
    }
}
