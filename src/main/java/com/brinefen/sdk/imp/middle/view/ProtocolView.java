/*
 * Shows one legal document in a WebView inside the container activity, chosen by the integer
 * stored under the "PROFILE" key of the bundle it is built with. The constructor does all the
 * work. It inflates the "protocol" layout by name and picks a URL on the debug or release host,
 * with the app id and package name as query parameters. It sets the title for some document types
 * and sizes the top spacer in portrait. Finally it loads the page and makes the back button finish
 * the activity; the other interface callbacks do nothing.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.notchlib.utils.ScreenUtil;

public class ProtocolView implements IContainerView {

    public ProtocolView(final ContainerActivity activity, Bundle data){
        String clientId = YoFiSdkImp.instance().getAppId();
        String packageName = activity.getPackageName();
        String url = "";
        activity.setContentView(activity.getResources().getIdentifier("protocol",
                "layout", activity.getPackageName()));
        TextView tvTitle = activity.findViewById(activity.getResources().getIdentifier(
                "tv_title","id", activity.getPackageName()));

        // The user agreement is the default: any PROFILE value that matches none of the branches
        // below keeps this URL, and the title stays whatever the layout defines.
        url = YoFiSdkImp.instance().getIsDebug()?"http://test.sdk.gateway.sdkvendor.example/sdk/api/v1/h5/userAgreement.html?clientId="+clientId+"&packageName="+packageName:"https://sdk.gateway.sdkvendor.example/sdk/api/v1/h5/userAgreement.html?clientId="+clientId+"&packageName="+packageName;
        // Bundle.getInt returns 0 when the key is absent, so a bundle without PROFILE is treated
        // as type 0.
        int type = data.getInt("PROFILE");
        if (type==Constants.PROFILE_TYPE.PRIVATE.getValue()){
            tvTitle.setText(activity.getResources().getString(activity.getResources().getIdentifier(
                    "private_profile","string", activity.getPackageName())));
            url = YoFiSdkImp.instance().getIsDebug()? "http://test.sdk.gateway.sdkvendor.example/sdk/api/v1/h5/privacyPolicy.html?clientId="+clientId+"&packageName="+packageName : "https://sdk.gateway.sdkvendor.example/sdk/api/v1/h5/privacyPolicy.html?clientId="+clientId+"&packageName="+packageName;
        }else if (type==Constants.PROFILE_TYPE.YOFI.getValue()){
            url = YoFiSdkImp.instance().getIsDebug()? "http://test.sdk.gateway.sdkvendor.example/sdk/api/v1/h5/licenseServiceAgreement.html?clientId="+clientId+"&packageName="+packageName : "https://sdk.gateway.sdkvendor.example/sdk/api/v1/h5/licenseServiceAgreement.html?clientId="+clientId+"&packageName="+packageName;
        }else if (type== Constants.PROFILE_TYPE.fcmPolicy.getValue()){
            // This branch sets a literal title instead of looking one up by resource name, so it
            // does not follow the app's string resources.
            tvTitle.setText("防沉迷政策");
            url = YoFiSdkImp.instance().getIsDebug()? "http://test.sdk.gateway.sdkvendor.example/sdk/api/v1/h5/fcmPolicy.html?clientId="+clientId+"&packageName="+packageName : "https://sdk.gateway.sdkvendor.example/sdk/api/v1/h5/fcmPolicy.html?clientId="+clientId+"&packageName="+packageName;
        }
        // The spacer is sized only in portrait; in landscape its height stays as the layout
        // defines it.
        if (ScreenUtil.isPortrait(activity)){
            int statusHeight = getStatusBarHeight(activity);
            View topView = activity.findViewById(activity.getResources().getIdentifier(
                    "top_view","id",activity.getPackageName()));
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
            // The height is in pixels, as returned by getStatusBarHeight.
            linearParams.height = statusHeight;
        }
        WebView webView = activity.findViewById(activity.getResources().getIdentifier("wv_protocol", "id", activity.getPackageName()));
        webView.loadUrl(url);
        Button btnBack = activity.findViewById(activity.getResources().getIdentifier("btn_back","id", activity.getPackageName()));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the whole activity, because this view is the activity's only
                // content.
                activity.finish();
            }
        });
    }

    /**
     * Looks up the platform's status_bar_height dimension by name in the "android" package;
     * getIdentifier returns 0 when no such resource exists, and then 0 pixels is returned.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public boolean onBackPressed() {
        // All three input callbacks return false and the three lifecycle callbacks are empty,
        // since the view keeps no state beyond the widgets set up in the constructor.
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
