/*
 * Stores a saved login entry (name, password and login time) as a Serializable object. Its
 * ordering puts the most recent login first when a list of entries is sorted.
 */
package com.brinefen.sdk.imp.middle.data;

import android.annotation.SuppressLint;

import java.io.Serializable;

public class UserInfo implements Comparable<UserInfo>, Serializable {

    /**
     * The fixed version id keeps entries serialized earlier readable after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 1L;
    public String username;
    public String password;
    public long logintime;

    public UserInfo(String username, String password, long logintime) {
        this.username = username;
        this.password = password;
        this.logintime = logintime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLogintime() {
        return logintime;
    }

    public void setLogintime(long logintime) {
        this.logintime = logintime;
    }

    /**
     * Compares the other entry's time against this one's, which reverses the natural order. With
     * times 100 and 200, the 100 entry compares greater and sorts after the 200 entry; equal times
     * return 0. The annotation silences the lint warning about calling new Long.
     */
    @SuppressLint("UseValueOf")
    @Override
    public int compareTo(UserInfo another) {
        return new Long(another.getLogintime()).compareTo(getLogintime());
    }
}
