// Stand-in for the TapTap login SDK's region setting (com.taptap.sdk.RegionType).
package com.taptap.sdk;

public enum RegionType {
    CN
}
