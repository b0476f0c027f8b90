package com.brinefen.sdk.downloadapk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class YoFiDownLoadServer extends Service {
    public static String downLoadAction = "yofi.download.server";
    DownLoadApk apk;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        apk = new DownLoadApk(YoFiDownLoadServer.this,
                intent.getStringExtra("url"),
                intent.getStringExtra("packageName"));
        apk.DownloadFile();

        return super.onStartCommand(intent, flags, startId);

    }

    public void onDestroy() {
        apk.unregisterReceiver();
        super.onDestroy();
    }

}
