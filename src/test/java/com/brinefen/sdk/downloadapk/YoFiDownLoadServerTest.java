/*
 * Runs the APK download service through a whole cycle. With no storage it only toasts. With
 * storage it queues one DownloadManager request, stores its id in the "yofidownload" preferences
 * keyed by the URL, and points the file at Download/YOFISDK. A second start for a running download
 * reuses that id. The completion broadcast for the id then starts an install through a content
 * URI, stops the service and sets the stored id to 0.
 */
package com.brinefen.sdk.downloadapk;

import static com.brinefen.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class YoFiDownLoadServerTest {

    @Test
    public void queuesTheApkOnceAndInstallsItWhenComplete() throws Exception {
        resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        String url = gateway().baseUrl() + "/files/app.apk";
        Intent start = new Intent(app, YoFiDownLoadServer.class)
                .putExtra("url", url).putExtra("packageName", "com.dorvafen.xsanguo");
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        // The shadow numbers downloads from 0, a device from 1 (0 means "none" to DownLoadApk).
        manager.enqueue(new DownloadManager.Request(Uri.parse(gateway().baseUrl() + "/files/contact.png")));

        // No storage: the service only says so.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ServiceController<YoFiDownLoadServer> service = Robolectric.buildService(YoFiDownLoadServer.class, start)
                .create().startCommand(0, 1);
        waitFor(() -> true);
        assertEquals("对不起请插入存储卡", ShadowToast.getTextOfLatestToast());
        // A count of 1 is only the request queued above, so the service queued nothing.
        assertEquals(1, downloads.getRequestCount());
        // Its DownLoadApk never got a DownloadManager, so its receiver must go before a completion.
        service.destroy();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device, the public Download folder lies under external storage (FileProvider's root).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // A fresh service with storage mounted; its request brings the count to 2.
        service = Robolectric.buildService(YoFiDownLoadServer.class, start).create().startCommand(0, 2);
        assertEquals(2, downloads.getRequestCount());
        // A default of 0 would read as "no download", so finding the request proves an id was
        // stored.
        long id = app.getSharedPreferences("yofidownload", Context.MODE_PRIVATE).getLong(url, 0);
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());
        // Queued under the standard Download folder, where the install looks for it.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "YOFISDK/app.apk");
        // Both sides go through File so the two path strings compare in the same form.
        assertEquals(apk.getPath(), new File(shadowOf(request).getDestination().getPath()).getPath());

        // Started again for the same URL while running: the earlier download is found, none is added.
        // If the system kills and restarts the service, it hands this start intent back (not null).
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        // Called directly so the return value can be checked; start id 3 marks a new start.
        assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(start, 0, 3));
        waitFor(() -> true);
        assertEquals("apk正在下载安装中!", ShadowToast.getTextOfLatestToast());
        // Still 2: the running download was found by its stored id, and no new request was added.
        assertEquals(2, downloads.getRequestCount());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the stored id, which the service's receiver matches against its
        // own download.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI it may read, not a file:// URI (refused on Android 7+).
        assertEquals("content://com.brinefen.sdk.fileprovider/download/YOFISDK/app.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The service stops itself after handing off the install.
        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(YoFiDownLoadServer.class.getName(), stop.getComponent().getClassName());
        // Default -1 here, so reading 0 proves the entry was set to 0 rather than removed.
        assertEquals(0, app.getSharedPreferences("yofidownload", Context.MODE_PRIVATE).getLong(url, -1));
        // Destroying unregisters the receiver so it does not outlive the test.
        service.destroy();
    }
}
