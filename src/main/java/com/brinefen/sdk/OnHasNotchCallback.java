/*
 * A single callback that receives one boolean, hasNotch.
 */
package com.brinefen.sdk;

public interface OnHasNotchCallback {
    void onHasNotchSuccess(boolean hasNotch);
}
