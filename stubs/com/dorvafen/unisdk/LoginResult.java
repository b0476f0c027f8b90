// Stand-in for the host framework's login result (com.dorvafen.unisdk.LoginResult) that the
// plug-in builds after a channel login; the extension carries the channel's token JSON.
package com.dorvafen.unisdk;

public class LoginResult {
    private final Object source;
    private final int code;
    private final String userID;
    private final String userName;
    private final String sdkUserID;
    private final String sdkUserName;
    private final String extension;
    private final String token;
    private final String timestamp;
    private final String sign;

    public LoginResult(Object source, int code, String userID, String userName, String sdkUserID,
                       String sdkUserName, String extension, String token, String timestamp, String sign) {
        this.source = source;
        this.code = code;
        this.userID = userID;
        this.userName = userName;
        this.sdkUserID = sdkUserID;
        this.sdkUserName = sdkUserName;
        this.extension = extension;
        this.token = token;
        this.timestamp = timestamp;
        this.sign = sign;
    }

    public Object getSource() {
        return source;
    }

    public int getCode() {
        return code;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getSdkUserName() {
        return sdkUserName;
    }

    public String getExtension() {
        return extension;
    }

    public String getToken() {
        return token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
