/*
 * Downloads an APK through the system DownloadManager into a subfolder of the public Downloads
 * directory, then opens the package installer when the download finishes. The constructor
 * registers a receiver for download-complete broadcasts. DownloadFile checks storage and calls
 * downAPKToId, which either enqueues a new request or, if SharedPreferences already holds an id
 * for this URL, queries that download's status. queryDownloadStatus is reached from both paths and
 * shows a toast, installs or removes the download depending on its status. downAPKToId must run
 * before any status query because it sets downManager, downloadDir and fileName, and
 * unregisterReceiver must be called when the owner is done.
 */
package com.brinefen.sdk.downloadapk;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class DownLoadApk {
    Context context;
    private String url;
    DownloadManager downManager;
    private SharedPreferences sp;
    BroadcastReceiver receiver;
    /**
     * Subfolder under the public Downloads directory. It builds downloadDir and is also the
     * relative destination given to DownloadManager, so both paths point at the same file.
     */
    String path = "/YOFISDK";
    String downloadDir;
    String fileName;

    public DownLoadApk(Context context, String url, String packageName) {
        super();
        this.context = context;
        this.url = url;
        // Maps each download URL to its DownloadManager id; 0, the default read in downAPKToId,
        // means no download is on record.
        sp = context.getSharedPreferences("yofidownload", Context.MODE_PRIVATE);
        receiver = new DownloadCompleteReceiver();
        // Registered on construction, so every instance must later be paired with a call to
        // unregisterReceiver.
        context.registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void DownloadFile() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Message 2 makes the handler show the missing-storage toast, and no download is
            // attempted.
            handler.sendEmptyMessage(2);
            return;
        }
        downAPKToId();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(context, "apk正在下载安装中!", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(context, "对不起请插入存储卡", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    };

    @SuppressLint("NewApi")
    public void downAPKToId() {
        downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + path;
        File dir = new File(downloadDir);
        if (dir == null || (!dir.exists() && !dir.isDirectory())) {

            dir.mkdirs();
        }
        // The last path segment of the URL becomes the file name; for example, a URL ending in
        // /app/game.apk gives game.apk.
        String[] fileNames = url.split("/");
        fileName = fileNames[fileNames.length - 1];
        downManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // 检查是否有 下载记录
        Long downloadid = sp.getLong(url, 0);
        // A stored id means this URL was already enqueued, so its status is checked instead of
        // starting a second download.
        if (downloadid != 0) {
            queryDownloadStatus(downloadid);
        } else {
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            // 设置允许使用的网络类型，这里是移动网络和wifi都可以
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.setShowRunningNotification(true);
            request.setTitle("版本升级");

            request.setDescription(fileName + "下载版本中");
            request.setVisibleInDownloadsUi(true);
            // 设置下载的路径
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path + "/" + fileName); // 存放文件保存的路径
            // The returned id is saved under the URL so a later call finds it; the shown code
            // resets it to 0 only after a successful download.
            long id = downManager.enqueue(request);// 调用下载管理器的方法进行下载
            sp.edit().putLong(url, id).commit();
        }
    }

    @SuppressLint("NewApi")
    public void queryDownloadStatus(long downloadId) {

        DownloadManager.Query query = new DownloadManager.Query();

        query.setFilterById(downloadId);

        Cursor c = downManager.query(query);

        // An id that DownloadManager does not know yields an empty cursor, and then the cursor is
        // only closed.
        if (c.moveToFirst()) {

            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

            switch (status) {

                // Paused and pending have no break, so they fall through to the running case: all
                // three log and show the in-progress toast.
                case DownloadManager.STATUS_PAUSED:

                    Log.v("down", "STATUS_PAUSED");

                case DownloadManager.STATUS_PENDING:

                    Log.v("down", "STATUS_PENDING");

                case DownloadManager.STATUS_RUNNING:
                    Log.v("down", "STATUS_RUNNING");
                    handler.sendEmptyMessage(1);
                    // 正在下载，仅提示用户

                    break;

                // On success the stored id is cleared, so the next DownloadFile call enqueues a
                // fresh download. The file is then handed to the installer and the service is
                // stopped.
                case DownloadManager.STATUS_SUCCESSFUL:
                    // 完成
                    sp.edit().putLong(url, 0).commit();
                    Log.v("down", "下载完成");

                    // 安装apk
                    File apkFile = new File(downloadDir + "/" + fileName);
                    // The path is rebuilt from fields set in downAPKToId and matches the
                    // destination given to the request.
                    Intent openFile = getFileIntent(apkFile);
                    context.startActivity(openFile);
                    // 取消本次service
                    Intent intent = new Intent(context, YoFiDownLoadServer.class);
                    // Stopping the service runs its onDestroy, which unregisters this object's
                    // receiver.
                    context.stopService(intent);

                    break;

                case DownloadManager.STATUS_FAILED:
                    // 清除已下载的内容
                    Log.v("down", "STATUS_FAILED");
                    // Removes the failed download, along with any partial file, from
                    // DownloadManager.
                    downManager.remove(downloadId);

                    break;

            }

        }
        c.close();

    }

    public void unregisterReceiver() {

        context.unregisterReceiver(receiver);

    }

    public class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without the extra yields 0.
            Long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            queryDownloadStatus(downloadId);

        }

    }

    /**
     * The FileProvider authority is the package name plus .fileprovider. A provider with that
     * authority, covering this file's directory, must be declared for the app, or getUriForFile
     * throws.
     */
    public Intent getFileIntent(File file) {
        // Android 7+ refuses file:// URIs in an Intent: hand the installer a content URI of the app's FileProvider.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        String type = "application/vnd.android.package-archive";
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // NEW_TASK is required because the activity is started from a service context. The read
        // grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, type);
        return intent;
    }

}
