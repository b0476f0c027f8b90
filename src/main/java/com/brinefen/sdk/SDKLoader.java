/*
 * Lazily creates one SDKLoader and, through it, one ISDKApi; both methods synchronize, so threads
 * racing on the first call still share one instance.
 */
package com.brinefen.sdk;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.interfaces.ISDKApi;

/**
 * Hands out the single SDK implementation.
 */
public class SDKLoader {
    private static SDKLoader loader = null;

    public static synchronized SDKLoader instance() {
        if (loader == null) {
            loader = new SDKLoader();
        }
        return loader;
    }

    /** Constructs the YoFiSdkImp singleton on first use. */
    public synchronized ISDKApi getSDK() {
        // The created object is not kept here; the method returns whatever YoFiSdkImp.instance()
        // reports afterwards.
        if (YoFiSdkImp.instance() == null) {
            new YoFiSdkImp();
        }
        return YoFiSdkImp.instance();
    }
}
