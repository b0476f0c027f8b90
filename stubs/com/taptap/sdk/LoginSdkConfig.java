// Stand-in for the TapTap login SDK's configuration (com.taptap.sdk.LoginSdkConfig).
package com.taptap.sdk;

public class LoginSdkConfig {
    public RegionType regionType;
}
