// Stand-in for the ByteDance AppLog analytics SDK (com.bytedance.applog.AppLog): logs its init and page resume/pause.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    private static final String TAG = "AppLog";

    public static void init(Context context, InitConfig initConfig) {
        // This stub only logs; the real AppLog.init starts the analytics SDK that reports events.
        Log.d(TAG, "init aid=" + initConfig.getAid() + " channel=" + initConfig.getChannel());
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }
}
