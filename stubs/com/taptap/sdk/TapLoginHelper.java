// Stand-in for the TapTap login SDK (com.taptap.sdk.TapLoginHelper): no TapTap app, every login
// succeeds with a token made for the client id given to init.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TapLoginHelper {
    private static final String TAG = "TapLoginHelper";

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    private static String clientId;
    private static TapLoginResultCallback callback;
    private static int count;

    /**
     * The context and region config are ignored here, while the TapTap SDK uses them to set up its
     * login for the chosen region.
     */
    public static void init(Context context, String clientId, LoginSdkConfig config) {
        TapLoginHelper.clientId = clientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        TapLoginHelper.callback = callback;
    }

    /** Answers the registered callback on the main thread, as the TapTap app's return would. */
    public static void startTapLogin(Activity activity, String... scopes) {
        // The scopes are ignored here, while the TapTap SDK asks the user to grant them with the
        // login.
        final TapLoginResultCallback cb = callback;
        if (cb == null) {
            return;
        }
        final AccessToken token = new AccessToken();
        synchronized (TapLoginHelper.class) {
            count++;
            token.access_token = "tap-" + clientId + "-" + count;
            token.kid = "kid-" + count;
            token.mac_key = "mac-" + count;
        }
        Log.d(TAG, "startTapLogin " + token.access_token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onLoginSuccess(token);
            }
        });
    }
}
