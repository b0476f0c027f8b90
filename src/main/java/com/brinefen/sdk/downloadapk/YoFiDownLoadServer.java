/*
 * Service that creates one DownLoadApk per start command, taking the URL and package name from the
 * intent extras.
 */
package com.brinefen.sdk.downloadapk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class YoFiDownLoadServer extends Service {
    public static String downLoadAction = "yofi.download.server";
    DownLoadApk apk;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        // The previous instance's receiver is unregistered first, so only the newest download
        // keeps a receiver registered.
        if (apk != null)
            apk.unregisterReceiver();
        apk = new DownLoadApk(YoFiDownLoadServer.this,
                intent.getStringExtra("url"),
                intent.getStringExtra("packageName"));
        apk.DownloadFile();

        // Restarted after its process was killed, the service gets its start intent back (never null).
        return START_REDELIVER_INTENT;

    }

    public void onDestroy() {
        apk.unregisterReceiver();
        super.onDestroy();
    }

}
