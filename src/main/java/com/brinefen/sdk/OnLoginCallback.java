/*
 * Callbacks through which login results, logouts and unread support messages reach the game; only
 * login failure carries a numeric code.
 */
package com.brinefen.sdk;

/**
 * Login events handed to the game.
 */
public interface OnLoginCallback {
    /** JSON with code, accessToken, authened, msg, userId, phone. */
    void onLoginSuccess(String result);

    void onLoginFailed(int code);

    /** "" after a requested logout, {"type":"2"} when the token expired. */
    void onLogoutSuccess(String result);

    /** The support chat has unread messages. */
    void onHaveNewMessages();
}
