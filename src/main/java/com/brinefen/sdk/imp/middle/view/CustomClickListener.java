/*
 * Debounces clicks: the first click, and any click at least a second after the last accepted one,
 * go to onSingleClick; all others go to onFastClick.
 */
package com.brinefen.sdk.imp.middle.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that tells a normal click from a repeat within MIN_CLICK_INTERVAL of the last
 * accepted click.
 */
public abstract class CustomClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;

    private long lastClickTime;
    private boolean clicked = false;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // clicked lets the very first click through even when elapsedRealtime is still under 1000.
        // Example: after a click accepted at 5000, a click at 5600 is fast and one at 6000 is
        // single; fast clicks do not move lastClickTime.
        if (clicked && now - lastClickTime < MIN_CLICK_INTERVAL) {
            onFastClick();
        } else {
            clicked = true;
            lastClickTime = now;
            onSingleClick();
        }
    }

    /** The click action. */
    protected abstract void onSingleClick();

    /** A repeat too soon after the last accepted click. */
    protected abstract void onFastClick();
}
