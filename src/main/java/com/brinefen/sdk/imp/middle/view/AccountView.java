/*
 * Shows the switch-account confirmation inside a ContainerActivity and wires its two buttons.
 * Confirm logs the current user out through YoFiSdkImp, sets result 10 and closes. Back only
 * closes. The other IContainerView callbacks do nothing and consume nothing.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

/**
 * Switch account (FUNCTION_CODE 10, opened from the user center). Confirming logs out through
 * the SDK and returns result 10, which makes FloatView close the user center too.
 */
public class AccountView implements IContainerView {

    public AccountView(final ContainerActivity activity, Bundle bundle) {
        // The layout id is looked up by name at run time. An unknown name gives 0, and
        // setContentView then throws, so the resource must exist in the host package.
        int layoutId = activity.getResources().getIdentifier("account_switch", "layout", activity.getPackageName());
        activity.setContentView(layoutId);

        Button btnOk = activity.findViewById(activity.getResources().getIdentifier("btn_ok", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game learns of the logout through onLogoutSuccess and shows its login again
                YoFiSdkImp.instance().logout();
                // The result has to be set before finish() for the starting activity to receive it
                // in onActivityResult.
                activity.setResult(10);
                activity.finish();
            }
        });

        Button btnBack = activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling setResult, so no result 10 reaches the caller from this
                // button.
                activity.finish();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // false leaves Back to the activity; this view logs out only from btn_ok.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {

    }
}
