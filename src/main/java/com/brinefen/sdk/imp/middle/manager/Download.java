/*
 * Queues a file download through Android's DownloadManager. The constructor stores the url,
 * directory and file name and creates that directory under external storage. download() then saves
 * the file there in public external storage, labelled as an Android package, and shows it in the
 * downloads list and notification.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.brinefen.sdk.utils.ToastUtils;

import java.io.File;

public class Download {
    private String url;  //下载地址
    private String filename; //文件存放路径
    private Context context;
    private Activity activity;
    private DownloadManager dManager;
    /**
     * File name of the saved download, also used as the notification title.
     */
    private String name;

    public Download(Context context, String filename, String url, String name) {
        this.context = context.getApplicationContext();
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        this.filename = filename;
        this.url = url;
        this.name = name;
        dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        createDownloadDir();
    }

    private void createDownloadDir() {
        // filename is appended directly to the storage root, so it needs a leading separator:
        // "/apk" gives <root>/apk.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + filename);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

    }

    @SuppressLint("NewApi")
    public void download() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(filename, name);
        request.setTitle(name);
        request.setMimeType("application/vnd.android.package-archive");
        //在下载界面和通知栏中显示
        request.setVisibleInDownloadsUi(true);
        request.setShowRunningNotification(true);
        //添加请求下载
        dManager.enqueue(request);
        // The toast needs an Activity, so a Download built from a plain Context queues silently.
        if (activity != null) {
            ToastUtils.show(activity, "开始下载");
        }
    }

}
