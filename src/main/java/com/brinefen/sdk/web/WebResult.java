/*
 * Defines a fixed catalogue of result codes, each pairing an int code with a default message, and
 * uses it to build JSON replies holding code, msg and data keys. toJson writes the code and
 * message. makeResult and the static build helpers add a payload under data on top of that.
 * findResult maps a raw code back to its constant, and equal compares by code alone.
 */
package com.brinefen.sdk.web;

import org.json.JSONException;
import org.json.JSONObject;

public enum WebResult {
    NETWORK_NOT_ALLOWED(64536, "网络连接被禁止"),
    OPERATION_TOO_FREQUENTLY(-7, "操作过于频繁"),
    PARAM_ERROR(-6, "参数错误"),
    METHOD_INVOKE_ERROR(-5, "Method Invoke Error"),
    METHOD_ACCESS_ERROR(-4, "Method Access Error"),
    METHOD_NOT_FOUND(-3, "No such Method"),
    NO_RESULT(-2, "No Result"),
    UNKNOWN_ERROR(-1, "Unknown Error"),
    FALSE(0, "False"),
    OK(1, "Ok"),
    IDENTIFY_ERROR_401(401, "param error"),
    ORDER_ERROR_900(900, "age under 18, invalid order"),
    ORDER_ERROR_901(901, "age under 18, invalid order"),
    ORDER_ERROR_902(902, "age under 18, invalid order"),
    LOGIN_ERROR_903(903, "age under 18, login time limit"),
    LOGIN_ERROR_904(904, "age under 8, can't login"),
    LOGIN_ERROR_909(909, ""),
    ORDER_ERROR_905(905, "age under 18, invalid order"),
    ORDER_ERROR_906(906, "age under 18, invalid order"),
    ORDER_ERROR_907(907, "age under 18, invalid order"),
    ORDER_ERROR_908(908, "age under 18, invalid order"),
    TOKEN_ERROR_111(111, "登录过期，请重新登录");
    /**
     * These are the JSON keys written by toJson and makeResult.
     */
    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String MSG = "msg";
    public final int code;
    public final String msg;

    private WebResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Matches by numeric code rather than by identity, so a raw Integer or Long taken from parsed
     * JSON can be compared directly. A Long is narrowed with intValue before the comparison, and
     * null or any other type gives false.
     */
    public boolean equal(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof WebResult) {
            return this.code == ((WebResult) o).code;
        }
        if (o instanceof Integer) {
            return this.code == (Integer) o;
        }
        if (o instanceof Long) {
            return this.code == ((Long) o).intValue();
        }
        return false;
    }

    /**
     * Writes code and this constant's default msg into the given object and returns that same
     * object, so it can be reused or chained. A JSONException is only printed, and the object
     * keeps whatever was already put.
     */
    public JSONObject toJson(JSONObject json) {
        try {
            json.put(CODE, this.code);
            json.put(MSG, this.msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject toJson() {
        return toJson(new JSONObject());
    }

    /**
     * Works like toJson(JSONObject), but the caller's msg replaces the default. For example,
     * OK.toJson(json, "done") yields code 1 with msg "done".
     */
    public JSONObject toJson(JSONObject json, String msg) {
        try {
            json.put(CODE, this.code);
            json.put(MSG, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject toJson(String msg) {
        return toJson(new JSONObject(), msg);
    }

    /**
     * Starts from a fresh object holding code and msg, then adds the payload under the data key.
     */
    public <T> JSONObject makeResult(T data) {
        JSONObject res = toJson();
        try {
            res.put(DATA, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    public <T> JSONObject makeResult(T data, String msg) {
        JSONObject res = toJson(msg);
        try {
            res.put(DATA, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Scans every constant in turn. Because all codes are distinct, at most one can match. Any
     * unlisted code, such as 500, falls back to UNKNOWN_ERROR with code -1.
     */
    public static WebResult findResult(int code) {
        for (WebResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return UNKNOWN_ERROR;
    }

    public static <T> JSONObject build(WebResult result, T data) {
        return result.makeResult(data);
    }

    public static <T> JSONObject build(WebResult result, T data, String msg) {
        return result.makeResult(data, msg);
    }
}
