/*
 * Builds an update prompt inside a ContainerActivity from two extras, a download URL and an update
 * type, and wires its three buttons. The OK and sure buttons both open DownloadView with that URL.
 * The cancel button turns off update checking in the SDK singleton and closes the screen. The
 * update type only decides which buttons stay visible, and every lifecycle hook is empty or
 * returns false.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.DownloadView;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

public class CheckUpdateView implements IContainerView {
    public CheckUpdateView (final ContainerActivity activity, Bundle bundle) {
        final String url = bundle.getString("DOWNLOAD_URL");
        // Bundle.getInt gives 0 when UPDATE_TYPE is absent, so a missing extra shows the POSSIBLE
        // layout only if that constant's value is 0.
        final int updateType = bundle.getInt("UPDATE_TYPE");

        // Resources are looked up by name in the host app's package at run time, so the layout and
        // the ids below must exist under exactly these names.
        int layoutId = activity.getResources().getIdentifier("check_update", "layout", activity.getPackageName());
        activity.setContentView(layoutId);

        Button btnOk = activity.findViewById(activity.getResources().getIdentifier("btn_ok", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                intent.setClass(activity, DownloadView.class);

                bundle.putString("DOWNLOAD_URL", url);
                intent.putExtras(bundle);
                // The prompt activity is not finished here, so it stays under DownloadView and
                // comes back if the user leaves that screen.
                activity.startActivity(intent);
            }
        });

        Button btnCancel = activity.findViewById(activity.getResources().getIdentifier("btn_cancel", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //阻止继续检查
                YoFiSdkImp.instance().setIsCheckUpdate(false);
                // No setResult is called first, so the caller gets the activity's default result.
                activity.finish();
            }
        });

        Button btnSure = activity.findViewById(activity.getResources().getIdentifier("btn_sure", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnSure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                intent.setClass(activity, DownloadView.class);

                bundle.putString("DOWNLOAD_URL", url);
                intent.putExtras(bundle);
                // This is the same launch as the OK button, kept separate because only this button
                // is shown in the POSSIBLE case.
                activity.startActivity(intent);
            }
        });

        // For POSSIBLE, cancel and OK are hidden, so downloading is the only way forward; any
        // other value keeps the visibilities set in the layout.
        if (updateType == Constants.UPDATE_TYPE.POSSIBLE.getValue()) {
            btnCancel.setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);
            btnSure.setVisibility(View.VISIBLE);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Returning false from these hooks leaves touch, key and back handling to the activity.
        return false;
    }

    public boolean onKeyDown (int keyCode, KeyEvent event) {
        return false;
    }

    public void onResult (int requestCode, int resultCode, Intent data) {

    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {

    }
}
