// Stand-in for the host framework's helpers (com.dorvafen.unisdk.SDKTools): network check only.
package com.dorvafen.unisdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SDKTools {

    /** True when the device has a connected active network. */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
