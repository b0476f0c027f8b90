/*
 * Callback pair for one gateway request: either a reply object or a failure.
 */
package com.brinefen.sdk.web;

import org.json.JSONObject;

/**
 * Outcome of a gateway request: the reply when its code is 0, else the code and message.
 */
public interface WebAPICallback {
    void onSuccess(JSONObject result);

    void onFailure(int code, String msg);
}
