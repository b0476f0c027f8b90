/*
 * Maps a FUNCTION_CODE to a screen, with one overload for each of the two container activity
 * types.
 */
package com.brinefen.sdk.interfaces;

import android.os.Bundle;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.VerticalContainerActivity;

/**
 * Builds the screen named by the Bundle's FUNCTION_CODE; null for an unknown code.
 */
public interface IViewBuilder {
    IContainerView create(ContainerActivity activity, Bundle bundle);

    IContainerView create(VerticalContainerActivity activity, Bundle bundle);
}
