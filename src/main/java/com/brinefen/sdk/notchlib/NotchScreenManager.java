/*
 * Wraps the API 28 display-cutout calls behind an eager singleton. One method lets the window draw
 * under the cutout; the other reports through a callback whether a cutout exists.
 */
package com.brinefen.sdk.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Display cutout helpers (API 28+; older devices report no notch).
 */
public class NotchScreenManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final NotchScreenManager instance = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return instance;
    }

    /** Lets the activity's window draw into the cutout on the short edges. */
    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The attributes are read, changed and set back, because changing the returned object
            // alone does not reach the window.
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    /**
     * Answers whether the activity's window has a cutout. The insets are known only once the decor
     * view is attached, so the check is posted to it until then.
     */
    public void getNotchInfo(Activity activity, final INotchScreen.NotchScreenCallback callback) {
        final View decorView = activity.getWindow().getDecorView();
        Runnable check = new Runnable() {
            @Override
            public void run() {
                INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
                // Below API 28, hasNotch keeps its default of false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets insets = decorView.getRootWindowInsets();
                    // Root insets are null while the view is detached, and that case counts as no
                    // cutout.
                    info.hasNotch = insets != null && insets.getDisplayCutout() != null;
                }
                callback.onResult(info);
            }
        };
        // The callback therefore runs either right away on the calling thread or later from the
        // decor view's queue, and callers must handle both.
        if (decorView.isAttachedToWindow()) {
            check.run();
        } else {
            decorView.post(check);
        }
    }
}
