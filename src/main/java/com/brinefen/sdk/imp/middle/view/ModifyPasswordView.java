/*
 * Shows a change-password screen inside a ContainerActivity and sends the change to the server. On
 * OK it reads the three fields and runs local checks in order; the first check that fails shows a
 * toast and stops, so each tap shows at most one message. When every check passes, it calls
 * LittleApiImp.modifyPassword with the access token from the launching Bundle. On success the new
 * password replaces the one UserManager holds, result 13 is set and the activity closes after a
 * pause. A token error instead reports a logout through the SDK login callback.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.web.WebResult;
import com.brinefen.sdk.widget.WidgetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordView implements IContainerView {

    /**
     * Every view is found by resource name through getIdentifier, so the layout must define these
     * exact ids for the lookups to return views.
     */
    public ModifyPasswordView(final ContainerActivity activity, final Bundle bundle) {
        activity.setContentView(activity.getResources()
            .getIdentifier("modify_password", "layout", activity.getPackageName()));
        final EditText editOldPass = activity.findViewById(activity.getResources()
            .getIdentifier("edit_old_pass", "id", activity.getPackageName()));
        final EditText editNewPass = activity.findViewById(activity.getResources()
            .getIdentifier("edit_new_pass", "id", activity.getPackageName()));
        final EditText editReNewPass = activity.findViewById(activity.getResources()
            .getIdentifier("edit_renew_pass", "id", activity.getPackageName()));
        Button btnOk = activity.findViewById(activity.getResources()
            .getIdentifier("btn_ok", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token is read when the button is tapped, not when the screen is built, and
                // is null if the launching Bundle has no ACCESS_TOKEN entry.
                final String accessToken = bundle.getString("ACCESS_TOKEN");
                // All three inputs are trimmed before any check, so "  abc123 " is validated,
                // compared and sent as "abc123".
                final String oldPass = editOldPass.getText().toString().trim();
                final String newPass = editNewPass.getText().toString().trim();
                String reNewPass = editReNewPass.getText().toString().trim();
                if (oldPass.length() == 0) {
                    ToastUtils.show(activity, activity.getResources().getString(
                        activity.getResources().getIdentifier("old_password_empty", "string", activity.getPackageName())
                    ));
                    return;
                }
                // The old password is compared with the copy UserManager keeps locally, so a wrong
                // one is rejected before the new password is checked and without any network call.
                if (!oldPass.equals(UserManager.instance().getPassword())) {
                    ToastUtils.show(activity, activity.getResources().getString(
                        activity.getResources().getIdentifier("old_password_error", "string", activity.getPackageName())
                    ));
                    return;
                }
                if (newPass.length() == 0) {
                    ToastUtils.show(activity, activity.getResources().getString(
                        activity.getResources().getIdentifier("new_password_empty", "string", activity.getPackageName())
                    ));
                    return;
                }
                // Bounds are inclusive and counted in chars: 5 or 21 characters are rejected,
                // while 6 and 20 pass; both too short and too long show the same string.
                if(newPass.length() < 6 || newPass.length() > 20) {
                    ToastUtils.show(activity, activity.getResources().getString(
                            activity.getResources().getIdentifier("yofi_password_length_too_short", "string", activity.getPackageName())
                    ));
                    return;
                }
                // Character rules beyond length come from CommonUtils.isValidPassword, and a
                // rejection shows the login hint text.
                if(!CommonUtils.instance().isValidPassword(newPass)) {
                    ToastUtils.show(activity, activity.getResources().getString(
                            activity.getResources().getIdentifier("login_password_hint", "string", activity.getPackageName())
                    ));
                    return;
                }
                // This runs only after the new password has passed the format checks, so the
                // same-as-old message never hides a format error.
                if(oldPass.equals(newPass)) {
                    ToastUtils.show(activity, activity.getResources().getString(
                            activity.getResources().getIdentifier("new_password_equal_old_password", "string", activity.getPackageName())
                    ));
                    return;
                }
                // The confirmation is the last check, so a mismatch is reported only once
                // everything else is valid.
                if (!reNewPass.equals(newPass)) {
                    ToastUtils.show(activity, activity.getResources().getString(
                        activity.getResources().getIdentifier("renew_password_not_equal_new_password", "string", activity.getPackageName())
                    ));
                    return;
                }
                // The dialog is dismissed first in both callbacks, so it closes whether the
                // request succeeds or fails.
                final LoadingDialog dialog = new LoadingDialog(activity, "");
                dialog.show();
                LittleApiImp.modifyPassword(accessToken, oldPass, newPass, new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject result_json) {
                        dialog.dismiss();

                        // The local copy changes only after the server accepts the change, so the
                        // old-password check on a later visit compares against the new value.
                        UserManager.instance().saveUserPassword(newPass);
                        // The back button sets the same code 13, so the caller gets one result
                        // code whether or not the password was changed.
                        activity.setResult(13);
                        ToastUtils.show(activity, "修改成功");
                        // A background thread waits 1500 ms so the success toast is visible before
                        // the screen closes; if the thread is interrupted, finish is skipped.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1500);
                                    activity.finish();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        dialog.dismiss();
                        // On a token error the screen stays open, the alert string is shown, and
                        // onLogoutSuccess receives {"type":"2"}; any other error shows the
                        // server's message as is.
                        if (errorCode == WebResult.TOKEN_ERROR_111.code) {
                            String alertText = activity.getResources().getString(activity.getResources().getIdentifier("addiction_alert_16","string",activity.getPackageName()));
                            ToastUtils.show(activity,alertText);
                            JSONObject extraJson = new JSONObject();
                            try {
                                // put with a fixed key and a String value leaves nothing to fail,
                                // so the empty catch only meets the checked-exception requirement.
                                extraJson.put("type", "2");
                            } catch (JSONException e) {}
                            YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(extraJson.toString());
                        } else {
                            ToastUtils.show(activity, errorMsg);
                        }
                    }
                });
            }
        });
        Button btnBack = activity.findViewById(activity.getResources()
            .getIdentifier("btn_back", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves immediately with the same result code and sends nothing to the server.
                activity.setResult(13);
                activity.finish();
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
        return false;
    }
}
