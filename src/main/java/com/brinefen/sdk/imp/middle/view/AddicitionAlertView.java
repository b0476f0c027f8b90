/*
 * Shows an anti-addiction notice whose text and follow-up both come from the launching Bundle. The
 * ADDICITION value is read once in the constructor. On the button press it decides whether to log
 * out, open a new ContainerActivity for binding a phone, or do nothing more. Every branch then
 * finishes this activity, and Back is swallowed, so the button is the only way out.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

/**
 * Anti-addiction notice (FUNCTION_CODE 15). Shows the CONTENT text; its button acts on the
 * ADDICITION type: NONE, PAY and PRELOGIN only close the notice, ONLINE_TIME_LOGOUT and TOURIST
 * end the session first, PRETOURIST goes on to the bind-phone screen.
 */
public class AddicitionAlertView implements IContainerView {

    public AddicitionAlertView(final ContainerActivity activity, Bundle bundle) {
        int layoutId = activity.getResources().getIdentifier("addiction_alert", "layout", activity.getPackageName());
        activity.setContentView(layoutId);

        // Read once and captured by the listener. A missing key reads as 0, which then matches
        // whichever type has value 0, or none.
        final int type = bundle.getInt("ADDICITION");

        TextView tvContent = activity.findViewById(activity.getResources().getIdentifier("tv_content", "id", activity.getPackageName()));
        // A missing CONTENT gives null, and setText(null) shows an empty notice.
        tvContent.setText(bundle.getString("CONTENT"));

        Button btnOk = activity.findViewById(activity.getResources().getIdentifier("btn_ok", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value that matches none of these branches, including an unknown one, only
                // closes the notice.
                if (type == Constants.ADDICITION_TYPE.ONLINE_TIME_LOGOUT.getValue()
                        || type == Constants.ADDICITION_TYPE.TOURIST.getValue()) {
                    // Play time is up: log out, the game hears it through onLogoutSuccess
                    YoFiSdkImp.instance().logout();
                } else if (type == Constants.ADDICITION_TYPE.PRETOURIST.getValue()) {
                    // A tourist whose hour is up at login binds a phone; BindPhoneView then
                    // completes the login (its PRETOURIST branch)
                    Intent intent = new Intent();
                    Bundle data = new Bundle();
                    // FUNCTION_CODE 9 picks the screen the new container shows; PRE_FUNCTION_CODE
                    // records this notice's own function code for that screen.
                    data.putInt("FUNCTION_CODE", 9);
                    data.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
                    data.putInt("ADDICITION", Constants.ADDICITION_TYPE.PRETOURIST.getValue());
                    // SHOW_BACK false and DIRECT_LOGIN true are flags for the next screen, and the
                    // current access token is passed along with them.
                    data.putBoolean("SHOW_BACK", false);
                    data.putBoolean("DIRECT_LOGIN", true);
                    data.putString("ACCESS_TOKEN", YoFiSdkImp.instance().getAccessToken());
                    intent.putExtras(data);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivity(intent);
                }
                // Runs in every branch, after any logout or activity start, so the notice never
                // stays on screen once its button is pressed.
                activity.finish();
            }
        });
    }

    /**
     * The notice is left only through its button, so the follow-up of its type always runs.
     */
    @Override
    public boolean onBackPressed() {
        return true;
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
