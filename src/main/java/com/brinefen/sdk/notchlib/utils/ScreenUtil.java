/*
 * Reads the current configuration's orientation; a square or undefined orientation counts as not
 * portrait.
 */
package com.brinefen.sdk.notchlib.utils;

import android.app.Activity;
import android.content.res.Configuration;

public class ScreenUtil {

    /** true when the activity is in portrait orientation. */
    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
