// Stand-in for the game's glue class (com.dorvafen.xsanguo.XSanguoUtils): keeps the game activity
// for the voice helpers.
package com.dorvafen.xsanguo;

import android.app.Activity;

import com.dorvafen.unisdk.UniSDK;

public class XSanguoUtils {

    public static Activity activity;

    /** Takes the game activity from UniSDK (name spelled as the callers spell it). */
    public static void setPlyaerInfo() {
        activity = UniSDK.getInstance().getContext();
    }
}
