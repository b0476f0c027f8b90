/*
 * Sends one file, with optional form fields, to a URL as a multipart POST through a shared
 * OkHttpClient, and turns the outcome into a code for the single registered listener. initUpload
 * gets the file size before sending. onUploadProcess gets the full size once the reply arrives,
 * and onUploadDone comes last with 1, 2 or the HTTP status. The Message passed in is handed back
 * as is, so the listener can match the result to its chat message.
 */
package com.brinefen.sdk.utils;

import android.util.Log;

import com.brinefen.sdk.imp.middle.data.Message;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a chat picture as a multipart POST and reports the outcome to one listener, on an
 * OkHttp background thread.
 */
public class UploadUtil {

    private static final String TAG = "YoFiSdk";
    private static UploadUtil sInstance;

    /** Upload accepted: HTTP 2xx and reply code 0. */
    private static final int UPLOAD_SUCCESS_CODE = 1;
    /** Refused by the server, the file is missing or the request could not be sent. */
    private static final int UPLOAD_FAILED_CODE = 2;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * One listener serves all uploads: setting a new one also redirects the results of uploads
     * still in flight.
     */
    private OnUploadProcessListener onUploadProcessListener;

    public interface OnUploadProcessListener {
        /** responseCode 1 means the upload was accepted. */
        void onUploadDone(int responseCode, String message, Message msg);

        void onUploadProcess(int uploadSize);

        void initUpload(int fileSize);
    }

    private UploadUtil() {
    }

    public static synchronized UploadUtil getInstance() {
        if (sInstance == null) {
            sInstance = new UploadUtil();
        }
        return sInstance;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    /**
     * Posts params as form parts and the file under fileKey; msg is handed back to the listener.
     */
    public void uploadFile(File file, String fileKey, String url, Map<String, String> params, final Message msg) {
        if (file == null || !file.exists()) {
            // Reported at once on the caller's thread and without initUpload, unlike every other
            // outcome.
            done(UPLOAD_FAILED_CODE, "file not found", msg);
            return;
        }
        // file.length() is a long, narrowed to int for the listener.
        final int fileSize = (int) file.length();
        if (onUploadProcessListener != null) {
            onUploadProcessListener.initUpload(fileSize);
        }

        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are skipped, and a null or empty params map adds no fields.
                if (entry.getValue() != null) {
                    body.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        // The file part comes after the fields. It is named by fileKey and carries the file's own
        // name and a generic binary type.
        body.addFormDataPart(fileKey, file.getName(),
                RequestBody.create(file, MediaType.parse("application/octet-stream")));

        Request request = new Request.Builder().url(url).post(body.build()).build();
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "upload failed: " + e);
                done(UPLOAD_FAILED_CODE, e.toString(), msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into a string before close(); after close() it can no
                // longer be read.
                String text = response.body() != null ? response.body().string() : "";
                response.close();
                if (onUploadProcessListener != null) {
                    // Reports the full size in one step, only after the server has answered;
                    // nothing is reported while the file is being sent.
                    onUploadProcessListener.onUploadProcess(fileSize);
                }
                if (!response.isSuccessful()) {
                    // The raw HTTP status, such as 404 or 500, is passed as responseCode, so it
                    // never equals 1 or 2.
                    done(response.code(), text, msg);
                    return;
                }
                int code;
                String message = text;
                try {
                    // Example: {"code":0,"msg":"ok"} gives onUploadDone(1, the whole reply text);
                    // {"code":3,"msg":"too big"} gives (2, "too big"); a reply that is not JSON or
                    // has no code gives (2, the raw text).
                    JSONObject reply = new JSONObject(text);
                    code = reply.optInt("code", -1);
                    message = reply.optString("msg", text);
                } catch (Exception e) {
                    code = -1;
                }
                if (code == 0) {
                    done(UPLOAD_SUCCESS_CODE, text, msg);
                } else {
                    // The reply code is not passed on: a server code 1 would read as success.
                    done(UPLOAD_FAILED_CODE, message, msg);
                }
            }
        });
    }

    /**
     * Without a listener, the outcome is dropped.
     */
    private void done(int responseCode, String message, Message msg) {
        if (onUploadProcessListener != null) {
            onUploadProcessListener.onUploadDone(responseCode, message, msg);
        }
    }
}
