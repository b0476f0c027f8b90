/*
 * Shows a short message in a floating window built with the XToast library, dimming the screen
 * behind it by half and ignoring touches outside it. Both methods inflate a layout named
 * yofi_toast and put the text into its view named message_text. They look up both ids by name at
 * run time through the activity's resources, so the host app must supply resources with those
 * names in its package. The two methods differ only in how long the message is shown.
 */
package com.brinefen.sdk.utils;

import android.app.Activity;

import com.hjq.xtoast.XToast;

public class ToastUtils {

    /**
     * Uses a fixed duration of 2000, in the same units as the duration argument of the other
     * overload.
     */
    public static void show(Activity activity, String message){

        XToast<?> toast = new XToast<>(activity)
                .setView(
                        activity.getResources().getIdentifier(
                                "yofi_toast",
                                "layout",
                                activity.getPackageName())
                )
                .setDuration(2000)
                .setAnimStyle(android.R.style.Animation_Toast)
                .setOutsideTouchable(false)
                .setBackgroundDimAmount(0.5f)
                .setText(activity.getResources().getIdentifier(
                        "message_text",
                        "id",
                        activity.getPackageName()), message);

        toast.show();

    }

    public static void show(Activity activity, String message, int duration){

        XToast<?> toast = new XToast<>(activity)
                .setView(
                        activity.getResources().getIdentifier(
                                "yofi_toast",
                                "layout",
                                activity.getPackageName())
                )
                .setDuration(duration)
                .setAnimStyle(android.R.style.Animation_Toast)
                .setOutsideTouchable(false)
                .setBackgroundDimAmount(0.5f)
                .setText(activity.getResources().getIdentifier(
                        "message_text",
                        "id",
                        activity.getPackageName()), message);

        toast.show();

    }
}
