// Stand-in for the host framework's login result (com.dorvafen.unisdk.LoginResult) that the
// plug-in builds after a channel login; the extension carries the channel's token JSON.
package com.dorvafen.unisdk;

public class LoginResult {
    private final String extension;

    public LoginResult(Object source, int code, String userID, String userName, String sdkUserID,
                       String sdkUserName, String extension, String token, String timestamp, String sign) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
