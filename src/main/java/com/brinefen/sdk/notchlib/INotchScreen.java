/*
 * Holds the callback and result types used by NotchScreenManager.getNotchInfo.
 */
package com.brinefen.sdk.notchlib;

/**
 * Types of the notch (display cutout) query.
 */
public interface INotchScreen {

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo info);
    }

    class NotchScreenInfo {
        public boolean hasNotch;
    }
}
