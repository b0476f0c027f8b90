package com.brinefen.sdk;

/**
 * Result of an SDK operation such as init, pay, logout or execute.
 */
public interface IFlashCallback {
    /** Called with operation-specific text, often "" or a JSON string. */
    void onSuccess(String result);

    /** Called with a local or server error code. */
    void onFailed(int code);
}
