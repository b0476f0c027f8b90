/*
 * Mutable counter of one player's online seconds plus the day the count began. Callers increment
 * it, read it, and reset it, and resetting also restamps the day.
 */
package com.brinefen.sdk.imp.middle.data;

import com.brinefen.sdk.utils.CommonUtils;

/**
 * Online time of one player (keyed by ID-card number) or of the tourist ("tourist_info").
 * onlineTime counts seconds; loginTime is the day the count started, in
 * CommonUtils.getCurrentDay() units (epoch seconds of local midnight).
 */
public class LoginInfo {

    private String id;
    private int onlineTime;
    private long loginTime;

    /**
     * A fresh record: no time played yet, counted from today.
     */
    public LoginInfo(String id) {
        this.id = id;
        this.onlineTime = 0;
        this.loginTime = CommonUtils.instance().getCurrentDay();
    }

    /**
     * Rebuilds a saved record exactly as stored, without looking at the current day.
     */
    public LoginInfo(String id, int onlineTime, long loginTime) {
        this.id = id;
        this.onlineTime = onlineTime;
        this.loginTime = loginTime;
    }

    public String getId() {
        return id;
    }

    public int getOnlineTime() {
        return onlineTime;
    }

    public long getLoginTime() {
        return loginTime;
    }

    /**
     * Starts counting again from 0 s today.
     */
    public void resetOnlineTime() {
        this.onlineTime = 0;
        this.loginTime = CommonUtils.instance().getCurrentDay();
    }

    /**
     * Called once a second while the game is played.
     */
    public void increaseOnlineTime() {
        // Each call adds one; for example, 3600 calls give onlineTime 3600, one hour at one call
        // per second.
        this.onlineTime++;
    }
}
