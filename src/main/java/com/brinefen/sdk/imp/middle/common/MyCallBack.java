package com.brinefen.sdk.imp.middle.common;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Events of one HttpUtils request. All but onLoadingBefore arrive on the main thread.
 */
public interface MyCallBack {
    /** Called on the calling thread before the request is sent. */
    void onLoadingBefore(Request request);

    /** 2xx reply with its body. */
    void onSuccess(String response);

    /** The request could not be completed (I/O failure). */
    void onFailure(Request request, Exception e);

    /** Reply with a status other than 2xx. */
    void onError(Response response);
}
