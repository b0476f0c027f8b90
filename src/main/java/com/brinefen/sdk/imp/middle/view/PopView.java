/*
 * Shows a pop-up image in a VerticalContainerActivity and closes it on any tap. Glide loads the
 * image from the bundle's "path" string into iv_pop. A tap on the background, a tap on the image,
 * or a touch-down that reaches onTouchEvent each close the activity.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.interfaces.IContainerView;

public class PopView implements IContainerView {

    /**
     * Kept so the click listeners and onTouchEvent can close the activity that was passed in.
     */
    private Activity containerActivity;

    @RequiresApi(api = Build.VERSION_CODES.DONUT)
    public PopView(final VerticalContainerActivity activity, final Bundle bundle) {
        containerActivity = activity;
        activity.setContentView(activity.getResources().getIdentifier("yofi_pop", "layout", activity.getPackageName()));

        ImageView ivPop = activity.findViewById(activity.getResources().getIdentifier("iv_pop", "id", activity.getPackageName()));
        String path = bundle.getString("path");
        Glide.with(activity).load(path).into(ivPop);

        LinearLayout bgLayout = activity.findViewById(activity.getResources().getIdentifier("bg_layout", "id", activity.getPackageName()));
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                containerActivity.finish();
            }
        });

        ivPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                containerActivity.finish();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestory() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }


    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN closes the activity, and false is returned even then, so the event is
        // not marked as consumed.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            containerActivity.finish();
        }
        return false;
    }
}
