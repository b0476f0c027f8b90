/*
 * Shows the web page named by the DOWNLOAD_URL extra and, when that page starts a file download,
 * fetches the file itself into the public Downloads folder while a horizontal progress bar tracks
 * it. The WebView's download listener passes the URL, target path and MIME type to DownloadTask.
 * Its background loop writes the file and publishes percentages. On success the task opens the
 * file with an ACTION_VIEW intent and closes the screen; on failure it shows a toast and closes.
 * Layout and view ids are looked up by name at run time, so the host app's resources must contain
 * them.
 */
package com.brinefen.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.notchlib.NotchScreenManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadView extends Activity {
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.getResources().getIdentifier("download", "layout",
                this.getPackageName()));

        Bundle bundle = this.getIntent().getExtras();
        // getExtras() is used without a null check, so the starting intent must carry extras that
        // include DOWNLOAD_URL.
        String path = bundle.getString("DOWNLOAD_URL");
        progressBar = this.findViewById(this.getResources().getIdentifier("progress_bar_h", "id",
                this.getPackageName()));
        WebView web = findViewById(this.getResources().getIdentifier("wv_download", "id",
                this.getPackageName()));
        web.loadUrl(path);
        web.setDownloadListener(new DownloadListener() {
            @RequiresApi(api = Build.VERSION_CODES.FROYO)
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The name comes from the Content-Disposition header when present, otherwise from
                // the URL and MIME type. An existing file of that name in Downloads is overwritten
                // when the task opens its FileOutputStream.
                String name = URLUtil.guessFileName(url, contentDisposition, mimetype);
                String dest = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS)
                        .getAbsolutePath() + File.separator + name;
                // Parameters are positional: doInBackground reads index 0 as the URL, 1 as the
                // destination path and 2 as the MIME type, so this order must not change.
                new DownloadTask().execute(url, dest, mimetype);
            }
        });

        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on every resume so the notch display setting is restored when the screen
        // returns to the foreground.
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    /**
     * Derives a MIME type from the extension in the URL and returns null when the map does not
     * know it, so onPostExecute can fall back to the type reported with the download.
     */
    private String getMIMEType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        Log.d("getMIMEType", "extension:" + extension);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private class DownloadTask extends AsyncTask<String, Integer, Void> {

        /**
         * These fields are filled in doInBackground and read in onPostExecute, which AsyncTask
         * runs on the UI thread only after doInBackground has returned.
         */
        private String url;
        private String destPath;
        private String mimeType;
        /**
         * Set only when an IOException interrupts the connection or the copy; onPostExecute uses
         * it to choose between the failure toast and opening the file.
         */
        private boolean failed;

        @Override
        protected void onPreExecute() {
            Log.d("DownloadTask", "开始下载");
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.d("DownloadTask", "doInBackground. url:" + params[0] + " dest:" + params[1]);
            url = params[0];
            destPath = params[1];
            mimeType = params[2];

            HttpURLConnection connection = null;
            OutputStream output = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);

                InputStream input = connection.getInputStream();
                int len;
                // getContentLength returns -1 when the server sends no length, and the check
                // inside the loop then skips progress updates.
                int total = connection.getContentLength();
                int curLen = 0;
                int progress;
                output = new FileOutputStream(destPath);
                byte[] buffer = new byte[10240];
                while ((len = input.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                    curLen += len;
                    // Without a Content-Length (-1) no share of the whole can be shown.
                    if (total > 0) {
                        // The float division avoids integer truncation: 50,000 of 200,000 bytes
                        // gives 0.25 × 100 = 25.
                        progress = (int) ((curLen / (float) total) * 100);
                        publishProgress(progress);
                    }
                }

                input.close();
            } catch (IOException e) {
                Log.e("DownloadTask", e.toString());
                failed = true;
            } finally {
                // Runs whether or not the copy failed, so the connection is released and the
                // output file is closed even after an error.
                if (connection != null)
                    connection.disconnect();

                try {
                    if (output != null)
                        output.close();
                } catch (IOException e2) {
                    Log.e("DownloadTask", e2.toString());
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // AsyncTask delivers this on the UI thread, so the progress bar can be touched
            // directly.
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (failed) {
                // Back to the update screen, where the download can be started again.
                Toast.makeText(DownloadView.this, "下载失败，请重试", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            Log.v("DownloadTask", "完成下载");
            progressBar.setProgress(100);
            File file = new File(destPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The type from the URL's extension wins, and the server-reported type is used only
            // when the extension gives none.
            String mimiType = getMIMEType(url);
            if (mimiType == null)
                mimiType = mimeType;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(DownloadView.this,
                        YoFiSdkImp.instance().getPackageName() + ".fileprovider", file);
                // The read grant lets the viewing app open the content URI, and NEW_TASK lets it
                // start in its own task.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Log.d("DownloadTask", "mimiType:" + mimiType + ", uri:" + uri);
                intent.setDataAndType(uri, mimiType);
            } else {
                Uri uri = Uri.fromFile(file);
                Log.d("DownloadTask", "mimiType:" + mimiType + ", uri:" + uri);
                intent.setDataAndType(uri, mimiType);
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is reported as unhandled and not passed to the base Activity, so the key does not
        // end the download screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
