/*
 * Portrait variant of ContainerActivity that inherits all event forwarding and registration, and
 * builds its screen through YoFiViewBuilder from the same extras.
 */
package com.brinefen.sdk.activity;

import android.os.Bundle;

import com.brinefen.sdk.imp.middle.YoFiViewBuilder;
import com.brinefen.sdk.interfaces.IContainerView;

/**
 * Portrait container for the support screens (FUNCTION_CODE 19-22). Being a ContainerActivity, it
 * can also host a screen written for ContainerActivity.
 */
public class VerticalContainerActivity extends ContainerActivity {

    @Override
    protected IContainerView createView(Bundle extras) {
        return new YoFiViewBuilder().create(this, extras);
    }
}
