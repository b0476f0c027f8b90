/*
 * Runs a change-password page. The user enters an 11-character phone number, requests a
 * verification code, then enters the code and a new password. A successful code request disables
 * the verify button and starts a once-a-second countdown on a java.util.Timer. The countdown shows
 * the remaining seconds on the button and re-enables it at zero. The ok button checks the inputs
 * and calls startChangePassword, which sends the phone number in "+" region-code form to
 * LittleApiImp.changePassword. On a zero reply code, the new credentials go into UserManager and
 * the page closes with result 6. The timer field is shared by the code callback, the tick task and
 * onDestory.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.RequiresApi;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordView implements IContainerView {
    private ContainerActivity activity;
    private Button btnVerify;
    private EditText editUser;
    private EditText editVerify;
    private EditText editPassword;
    /**
     * True while editPassword shows plain text. It starts true and the constructor never sets the
     * input type, so the first toggle always switches to hidden.
     */
    private boolean passwordVisible;
    /**
     * Stays null until the first successful code request. Each later success replaces it with a
     * new Timer.
     */
    private Timer timer;

    public ChangePasswordView(final ContainerActivity activity, Bundle bundle)
    {
        this.activity = activity;
        activity.setContentView(activity.getResources().getIdentifier("yofi_change_pw", "layout", activity.getPackageName()));
        this.passwordVisible = true;

        editUser = activity.findViewById(activity.getResources().getIdentifier("edit_user", "id", activity.getPackageName()));
        editVerify = activity.findViewById(activity.getResources().getIdentifier("edit_verify", "id", activity.getPackageName()));
        editPassword = activity.findViewById(activity.getResources().getIdentifier("edit_pwd", "id", activity.getPackageName()));

        btnVerify = activity.findViewById(activity.getResources().getIdentifier("btn_verify", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnVerify);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String username = editUser.getText().toString().trim();
                if(username.length() == 0)
                {
                    String tips = activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_account", "string", activity.getPackageName()));
                    ToastUtils.show(activity, tips);
                    return;
                }
                // The trimmed number must be exactly 11 characters. Both shorter and longer input
                // show the yofi_account_length_too_short tip.
                if(username.length() != 11){
                    String tips = activity.getResources().getString(activity.getResources().getIdentifier("yofi_account_length_too_short", "string", activity.getPackageName()));
                    ToastUtils.show(activity, tips);
                    return;
                }
                String region = activity.getResources().getString(activity.getResources().getIdentifier("region_code", "string", activity.getPackageName()));
                // The number sent is "+" followed by the region_code string resource and the typed
                // digits. startChangePassword builds it the same way, so both requests use the
                // same format.
                String phone = "+" + region + username;
                final LoadingDialog dialog = new LoadingDialog(activity, "");
                dialog.show();
                Integer appChannelId = YoFiSdkImp.instance().getAppChannel();
                String appVersion = CommonUtils.instance().getAppVersionName(activity);
                WebAPI.getVerifyCode(phone, 2, appChannelId, appVersion, activity.getPackageName(), new WebAPICallback(){
                    @Override
                    public void onSuccess(JSONObject res) {
                        dialog.dismiss();
                        // The button is disabled before the countdown starts, so further taps
                        // can't request another code while it runs.
                        changeButton(false);
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            // ticker starts at 61 and is decremented before it is shown, so the
                            // first value displayed is 60. After 60 ticks about one second apart
                            // it reaches 0, the timer is cancelled and changeButton(true) runs.
                            // Both updates are posted to the UI thread in that order, so "0" is
                            // replaced by the verify_button_text label.
                            int ticker = 61;
                            @Override
                            public void run() {
                                ticker--;
                                // TimerTask runs on the timer's own thread, so the button text
                                // must be changed on the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        btnVerify.setText(String.valueOf(ticker));
                                    }
                                });
                                if(ticker == 0){
                                    timer.cancel();
                                    changeButton(true);
                                }
                            };
                        }, 0, 1000);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        dialog.dismiss();
                        ToastUtils.show(activity, msg);
                    }
                });
            }
        });

        final Button btnPasswordShow = activity.findViewById(activity.getResources().getIdentifier("btn_password_visible", "id", activity.getPackageName()));
        btnPasswordShow.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = 3)
            public void onClick(View v) {
                if(passwordVisible == true)
                {
                    passwordVisible = false;
                    // Each tap flips between password masking and visible text and swaps the
                    // button background to match.
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    btnPasswordShow.setBackgroundResource(activity.getResources().getIdentifier("btn_password_close_2x", "drawable", activity.getPackageName()));
                }else{
                    passwordVisible = true;
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    btnPasswordShow.setBackgroundResource(activity.getResources().getIdentifier("btn_password_open_2x", "drawable", activity.getPackageName()));
                }
            }
        });

        Button btnOk = activity.findViewById(activity.getResources().getIdentifier("btn_ok", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // These checks use the raw text. startChangePassword trims the values before
                // sending them.
                String username = editUser.getText().toString();
                if(username.length() == 0)
                {
                    String tips = activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_account", "string", activity.getPackageName()));
                    ToastUtils.show(activity, tips);
                    return;
                }
                String verifycode = editVerify.getText().toString();
                if(verifycode.length() == 0)
                {
                    String tips = activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_verifycode", "string", activity.getPackageName()));
                    ToastUtils.show(activity, tips);
                    return;
                }
                String password = editPassword.getText().toString();
                if(password.length() == 0)
                {
                    String tips = activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_password", "string", activity.getPackageName()));
                    ToastUtils.show(activity, tips);
                    return;
                }
                // Length must be 6 to 20 inclusive: 5 characters fail, 6 and 20 pass, 21 fail.
                // isValidPassword is applied only after the length passes.
                if(password.length() < 6 || password.length() > 20)
                {
                    String tips = activity.getResources().getString(activity.getResources().getIdentifier("yofi_password_length_too_short", "string", activity.getPackageName()));
                    ToastUtils.show(activity, tips);
                    return;
                }
                if(CommonUtils.instance().isValidPassword(password) == false)
                {
                    String tips = activity.getResources().getString(activity.getResources().getIdentifier("login_password_hint", "string", activity.getPackageName()));
                    ToastUtils.show(activity, tips);
                    return;
                }
                startChangePassword();
            }
        });

        Button btnBack = activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName()));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes with result 6, the same result a successful change sets.
                activity.setResult(6);
                activity.finish();
            }
        });
    }

    /**
     * Called from both the UI thread and the timer thread, so it always posts to the UI thread.
     * The label text is restored only when enabling; when disabling, the countdown sets the text.
     */
    private void changeButton(final boolean enable)
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(enable == true)
                {
                    String tips = activity.getResources().getString(activity.getResources().getIdentifier("verify_button_text", "string", activity.getPackageName()));
                    btnVerify.setText(tips);
                }
                btnVerify.setEnabled(enable);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return false;
    }

    @Override
    public boolean onBackPressed()
    {
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory()
    {
        // The code countdown must not go on touching the views of the finished page
        if(timer != null) {
            timer.cancel();
        }
    }

    /**
     * Trims the phone, password and code before sending. The trimmed password is the one saved
     * into UserManager on success.
     */
    private void startChangePassword(){
        final String username = editUser.getText().toString().trim();
        String region = activity.getResources().getString(activity.getResources().getIdentifier("region_code", "string", activity.getPackageName()));
        String phone = "+" + region + username;
        final String password = editPassword.getText().toString().trim();
        String verifycode = editVerify.getText().toString().trim();
        String appVersion = CommonUtils.instance().getAppVersionName(activity);
        final LoadingDialog dialog = new LoadingDialog(activity, "");
        dialog.show();
        LittleApiImp.changePassword(phone, password, verifycode, appVersion, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                dialog.dismiss();
                // The fields are read in order inside one try block. A missing field stops the
                // parse, so values read before it are kept and the rest keep these defaults. If
                // "code" itself can't be read, code stays 0 and the success branch runs.
                int code = 0;
                String msg = "";
                boolean authen = false;
                // This local phone shadows the formatted number sent in the request. What reaches
                // setPhoneNumber is the reply's data.phone, or "" when it is absent.
                String phone = "";
                String nickname = "";
                try {
                    code = res.getInt("code");
                    msg = res.getString("msg");
                    JSONObject data = res.getJSONObject("data");
                    if(data.has("isAuthentication")) {
                        authen = data.getBoolean("isAuthentication");
                    }
                    if(data.has("phone")) {
                        phone = data.getString("phone");
                    }
                    if(data.has("nickname")) {
                        nickname = data.getString("nickname");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if(code == 0)
                {
                    // Saves the typed username and new password under the PHONE login type, along
                    // with the returned nickname, authentication flag and phone.
                    UserManager.instance().saveUserInfo(username, password, Constants.LOGIN_TYPE.PHONE.getValue(), nickname);
                    UserManager.instance().put(username, password);
                    UserManager.instance().setAuthen(authen);
                    UserManager.instance().setPhoneNumber(phone);
                    String success = activity.getResources().getString(activity.getResources().getIdentifier("modify_success", "string", activity.getPackageName()));
                    ToastUtils.show(activity, success);
                    activity.setResult(6);
                    // Close the page after the toast has been visible for a moment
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

                } else
                {
                    // A non-zero reply code leaves the page open and shows the server's message.
                    ToastUtils.show(activity, msg);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Transport or server failure dismisses the dialog and shows msg. The page stays
                // open for another try.
                dialog.dismiss();
                ToastUtils.show(activity, msg);
            }
        });
    }
}
