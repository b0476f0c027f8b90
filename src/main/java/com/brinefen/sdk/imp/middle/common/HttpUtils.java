/*
 * Builds form-encoded POST requests, rewrites each target through gatewayUrl, and turns OkHttp's
 * background callbacks into MyCallBack calls posted to the main thread. Callers take the shared
 * instance from getInstance and call PostWithFormData. Every request shares one OkHttpClient and
 * one main-thread Handler.
 */
package com.brinefen.sdk.imp.middle.common;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the gateway requests as form-urlencoded POSTs over one shared OkHttpClient and reports the
 * outcome on the main thread.
 *
 * When the system property yofi.gateway.url is set (e.g. "http://127.0.0.1:45678"), the scheme and
 * host[:port] of every URL are replaced by that base; unset, URLs go out as written.
 */
public class HttpUtils {
    public static final String GATEWAY_PROPERTY = "yofi.gateway.url";

    private static HttpUtils instance = null;

    /**
     * One client serves all requests, so its connection pool and worker threads are reused.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper when the singleton is first created; every result callback is
     * posted through it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpUtils getInstance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    /**
     * Posts params as a form (null values are left out), asynchronously.
     */
    public void PostWithFormData(String url, Map<String, String> params, final MyCallBack cb) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null key or value are dropped; for example, {a=1, b=null} sends only
            // a=1.
            if (entry.getKey() != null && entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        final Request request = new Request.Builder()
                .url(gatewayUrl(url))
                .post(form.build())
                .build();

        // Runs synchronously before enqueue, so it always comes before any result callback.
        cb.onLoadingBefore(request);

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                // isSuccessful covers 200 to 299. Any other status closes the response first, so
                // onError can use the status and headers but not the body.
                if (!response.isSuccessful()) {
                    response.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onError(response);
                        }
                    });
                    return;
                }
                final String body;
                try {
                    // The body is read on OkHttp's worker thread; only the finished string is
                    // handed to the main thread.
                    body = response.body().string();
                } catch (final IOException e) {
                    // A failed read goes through this callback's own onFailure, so the caller sees
                    // it as an I/O failure on the main thread; the finally block still closes the
                    // response.
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onSuccess(body);
                    }
                });
            }
        });
    }

    /** Applies the yofi.gateway.url setting to url. */
    private static HttpUrl gatewayUrl(String url) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url or base.
        HttpUrl target = HttpUrl.get(url);
        String base = System.getProperty(GATEWAY_PROPERTY);
        if (base == null || base.isEmpty()) {
            return target;
        }
        HttpUrl gateway = HttpUrl.get(base);
        // Only the scheme, host and port come from the base; path and query stay. For example, an
        // https target with path /login and an http base on port 45678 becomes an http request to
        // the base host, port 45678, path /login. A base without a port uses the scheme's default,
        // 80 for http.
        return target.newBuilder()
                .scheme(gateway.scheme())
                .host(gateway.host())
                .port(gateway.port())
                .build();
    }
}
