// Stand-in for the TapTap login SDK's access token (com.taptap.sdk.AccessToken).
package com.taptap.sdk;

public class AccessToken {
    public String access_token;
    public String kid;
    public String mac_key;
}
