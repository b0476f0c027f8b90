/*
 * Runs the phone-number registration screen inside the container activity. The constructor
 * inflates the layout by name and keeps the input fields and the code button in fields. The code
 * button validates the number and starts a 60-second countdown once the server accepts a send. The
 * register button validates every input and then calls startRegister. The agreement checkbox
 * enables or disables registration, and two buttons open legal documents in a new container
 * activity. startRegister stores the returned account in the SDK singletons, opens a direct-login
 * screen and finishes with result 2.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.kwai.monitor.log.TurboAgent;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.Content;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterView implements IContainerView {
    private EditText editUser;
    private EditText editPassword;
    private Button btnVerify;
    private EditText editVerify;
    /**
     * True while the password field is meant to show plain text; the toggle reads it to choose the
     * next input type and icon, and it starts true.
     */
    private boolean passwordVisible;
    /**
     * Mirrors the agreement checkbox; it starts true so the register button begins enabled, and
     * each tap of btn_check flips it together with the button's enabled state.
     */
    private boolean isChecked;
    /**
     * Kept so that changeButton and startRegister, which run after the constructor returns, can
     * reach resources and the UI thread.
     */
    private ContainerActivity activity;


    public RegisterView(final ContainerActivity activity, Bundle data) {
        this.activity = activity;
        isChecked = true;
        passwordVisible = true;
        activity.setContentView(activity.getResources().getIdentifier("yofi_register_land", "layout", activity.getPackageName()));
        editUser = activity.findViewById(activity.getResources().getIdentifier("edit_user", "id", activity.getPackageName()));
        editVerify = activity.findViewById(activity.getResources().getIdentifier("edit_verify", "id", activity.getPackageName()));
        editPassword = activity.findViewById(activity.getResources().getIdentifier("edit_pwd", "id", activity.getPackageName()));
        btnVerify = activity.findViewById(activity.getResources().getIdentifier("btn_verify", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnVerify);
        btnVerify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = editUser.getText().toString().trim();
                // Both this listener and the register listener require exactly 11 characters after
                // trimming: an empty value gets the no-account message, and any other length gets
                // the too-short message, even when it is longer.
                if (username.length() == 0) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_account", "string", activity.getPackageName())));
                    return;
                }
                if (username.length() != 11) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_account_length_too_short", "string", activity.getPackageName())));
                    return;
                }
                // The number is sent in international form, "+" then the region_code string
                // resource then the typed digits; for example, region code "44" and input
                // "07123456789" give "+4407123456789".
                String phone = "+" + activity.getResources().getString(activity.getResources().getIdentifier("region_code", "string", activity.getPackageName())) + username;
                final LoadingDialog dialog = new LoadingDialog(activity, "");
                dialog.show();
                Integer channelId = YoFiSdkImp.instance().getAppChannel();
                String version = CommonUtils.instance().getAppVersionName(activity);
                WebAPI.getVerifyCode(phone, 1, channelId, version, activity.getPackageName(), new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // The loading dialog is dismissed first on both the success and failure
                        // paths, so it never stays up after the request ends.
                        dialog.dismiss();
                        try {
                            int code = res.getInt("code");
                            // Only code 0 starts the countdown; any other code shows the server's
                            // msg and leaves the button enabled for another try.
                            if (code == 0) {
                                // Disabling the button first stops a second request from being
                                // sent while the countdown runs.
                                changeButton(false);
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    // The ticker starts at 61 and is decremented before it is
                                    // shown, so the first run at delay 0 displays 60. The 61st
                                    // run, 60 seconds later, displays 0, cancels the timer and
                                    // re-enables the button.
                                    int ticker = 61;

                                    @Override
                                    public void run() {
                                        ticker -= 1;
                                        // The TimerTask runs on the Timer's own thread, so the
                                        // text change is posted to the UI thread. The final "0"
                                        // post is queued before changeButton's post, so the
                                        // restored label replaces it.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                btnVerify.setText(String.valueOf(ticker));
                                            }
                                        });
                                        if (ticker == 0) {
                                            timer.cancel();
                                            changeButton(true);
                                        }
                                    }
                                }, 0, 1000);
                            } else {
                                String msg = res.getString("msg");
                                ToastUtils.show(activity, msg);
                            }
                        } catch (Exception e) {
                        }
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
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View v) {
                // Each tap switches between the masked password variation and the visible-password
                // variation and swaps the eye icon to match; TYPE_CLASS_TEXT stays set in both
                // states.
                if (passwordVisible) {
                    passwordVisible = false;
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    btnPasswordShow.setBackgroundResource(activity.getResources().getIdentifier("btn_password_close_2x", "drawable", activity.getPackageName()));
                } else {
                    passwordVisible = true;
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    btnPasswordShow.setBackgroundResource(activity.getResources().getIdentifier("btn_password_open_2x", "drawable", activity.getPackageName()));
                }
            }
        });

        final Button btnRegister = activity.findViewById(activity.getResources().getIdentifier("btn_register", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = editUser.getText().toString().trim();
                String password = editPassword.getText().toString();
                String verifycode = editVerify.getText().toString();
                // Checks run in this order and stop at the first failure, each with its own
                // message: empty phone, length not 11, empty code, empty password, password length
                // outside 6 to 20, then CommonUtils.isValidPassword.
                if (username.length() == 0) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_account", "string", activity.getPackageName())));
                    return;
                }
                if (username.length() != 11) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_account_length_too_short", "string", activity.getPackageName())));
                    return;
                }
                if (verifycode.length() == 0) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_verifycode", "string", activity.getPackageName())));
                    return;
                }
                // The password and code are measured untrimmed here, while startRegister trims
                // them before sending, so surrounding spaces count toward the 6 to 20 limit but
                // are not sent.
                if (password.length() == 0) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_password", "string", activity.getPackageName())));
                    return;
                }
                if (password.length() < 6 || password.length() > 20) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_password_length_too_short", "string", activity.getPackageName())));
                    return;
                }
                if (!CommonUtils.instance().isValidPassword(password)) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("login_password_hint","string", activity.getPackageName())));
                    return;
                }
                startRegister();
            }
        });

        final ImageView imgCheck = activity.findViewById(activity.getResources().getIdentifier("img_check", "id", activity.getPackageName()));
        final Button btnCheck = activity.findViewById(activity.getResources().getIdentifier("btn_check", "id", activity.getPackageName()));
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking disables btn_register and greys its text, and checking restores both,
                // so registration can only start while the box is checked.
                if (isChecked) {
                    isChecked = false;
                    imgCheck.setVisibility(View.GONE);
                    btnRegister.setEnabled(false);
                    btnRegister.setTextColor(activity.getResources().getColor(activity.getResources().getIdentifier("gray", "color", activity.getPackageName())));
                } else {
                    isChecked = true;
                    imgCheck.setVisibility(View.VISIBLE);
                    btnRegister.setEnabled(true);
                    btnRegister.setTextColor(activity.getResources().getColor(activity.getResources().getIdentifier("white", "color", activity.getPackageName())));
                }
            }
        });
        Button btnProfile = activity.findViewById(activity.getResources().getIdentifier("btn_profile", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnProfile);
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
            @Override
            public void onClick(View v) {
                // Opens a new ContainerActivity with function code 11 and the USER profile type
                // under PROFILE, the key ProtocolView reads; overridePendingTransition(0, 0) turns
                // off the switch animation.
                Intent intent = new Intent();
                Bundle data = new Bundle();
                data.putInt("FUNCTION_CODE", 11);
                data.putInt("PROFILE", Constants.PROFILE_TYPE.USER.getValue());
                intent.putExtras(data);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        });

        Button btnPrivateProfile = activity.findViewById(activity.getResources().getIdentifier("btn_private_profile", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnPrivateProfile);
        btnPrivateProfile.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
            @Override
            public void onClick(View v) {
                // Works like the user-agreement button but passes the PRIVATE type, which
                // ProtocolView maps to the privacy-policy URL and the private_profile title.
                Intent intent = new Intent();
                Bundle data = new Bundle();
                data.putInt("FUNCTION_CODE", 11);
                data.putInt("PROFILE", Constants.PROFILE_TYPE.PRIVATE.getValue());
                intent.putExtras(data);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        });

        Button btnBack = activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName()));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 200 marks a plain back-out, distinct from the 2 set after a successful
                // registration, so the caller can tell the two apart.
                activity.setResult(200);
                activity.finish();
            }
        });
    }


    /**
     * Posts to the UI thread because the timer thread calls it as well. Only re-enabling resets
     * the label to verify_button_text; disabling leaves the text for the countdown to overwrite.
     */
    private void changeButton(final boolean enabled) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enabled)
                    btnVerify.setText(activity.getResources().getString(activity.getResources().getIdentifier("verify_button_text", "string", activity.getPackageName())));
                btnVerify.setEnabled(enabled);
            }
        });
    }

    /**
     * Re-reads the fields instead of taking arguments, so it relies on the register listener's
     * checks having passed. It trims the password and code and builds the same "+region" phone
     * form as the code request. A loading dialog stays up until the server answers.
     */
    private void startRegister() {
        String username = editUser.getText().toString().trim();
        String phone = "+" + activity.getResources().getString(activity.getResources().getIdentifier("region_code", "string", activity.getPackageName())) + username;
        String password = editPassword.getText().toString().trim();
        String verifycode = editVerify.getText().toString().trim();
        String version = CommonUtils.instance().getAppVersionName(activity);
        final LoadingDialog dialog = new LoadingDialog(activity, activity.getResources().getString(activity.getResources().getIdentifier("start_to_register", "string", activity.getPackageName())));
        dialog.show();
        LittleApiImp.register(phone, password, verifycode, version, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // The attribution hook, the REGISTER_TIME timestamp and the Complete_Registration
                // event run at the top of onSuccess, before the response code is examined.
                TurboAgent.onRegister();
                // commit writes synchronously, so the timestamp string (milliseconds since the
                // epoch) is saved before the next screen is opened.
                SharedPreferences preferences = activity.getSharedPreferences("REGISTER_TIME", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("time", String.valueOf(System.currentTimeMillis()));
                editor.commit();
                Log.e("kuaishou","register = "+System.currentTimeMillis());

                Bundle params = new Bundle();
                params.putString("method", "mobile");
                YoFiSdkImp.instance().eventRecord("Complete_Registration", params);

                // These defaults are used for any field the response omits: empty strings, age 18,
                // not authenticated and no forced authentication.
                int code = 0;
                String msg = "";
                String accessToken = "";
                String nickname = "";
                boolean authen = false;
                String phoneNumber = "";
                String userId = "";
                int age = 18;
                String uuid = "";
                int audienceType = 1;
                int isForceAuthentication = 0;
                // Each field of data is read only if present. If a JSONException is thrown, fields
                // read before it keep their values and the rest keep their defaults.
                try {
                    code = res.getInt("code");
                    msg = res.getString("msg");
                    JSONObject data = res.getJSONObject("data");
                    if (data.has("accessToken")) {
                        accessToken = data.getString("accessToken");
                    }

                    if (data.has("nickname")) {
                        nickname = data.getString("nickname");
                    }
                    if (data.has("isAuthentication")) {
                        authen = data.getBoolean("isAuthentication");
                    }
                    if (data.has("phone")) {
                        phoneNumber = data.getString("phone");
                    }
                    if (data.has("userId")) {
                        // userId is read as a long and kept as a decimal string; for example,
                        // 1234567 becomes "1234567".
                        userId = "" + data.getLong("userId");
                    }
                    if (data.has("age")) {
                        age = data.getInt("age");
                    }
                    if (data.has("uuid")) {
                        uuid = data.getString("uuid");
                    }
                    // Every integer in the holidays array is handed to UserManager one at a time;
                    // an absent or empty array adds nothing.
                    if (data.has("holidays")) {
                        JSONArray days = data.getJSONArray("holidays");
                        for (int i = 0; i < days.length(); i++) {
                            int day = days.getInt(i);
                            UserManager.instance().addHoliday(day);
                        }
                    }
                    if (data.has("isForceAuthentication")) {
                        isForceAuthentication = data.getInt("isForceAuthentication");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                if (code == 0) {
                    // Only an isForceAuthentication value of exactly 1 turns forced authentication
                    // on; any other value turns it off.
                    YoFiSdkImp.instance().setIsForceAuthen(isForceAuthentication == 1?true:false);
                    UserManager.instance().setTourist(audienceType==0);
                    // The account is stored under the 11-digit input, without the region prefix,
                    // together with the trimmed password.
                    UserManager.instance().saveUserInfo(username, password, Constants.LOGIN_TYPE.PHONE.getValue(), nickname);
                    UserManager.instance().put(username, password);
                    UserManager.instance().setAuthen(authen == true);
                    UserManager.instance().setAge(age);
                    UserManager.instance().setPhoneNumber(phoneNumber);
                    YoFiSdkImp.instance().setNickname(nickname);
                    YoFiSdkImp.instance().setAccessToken(accessToken);
                    YoFiSdkImp.instance().setUuid(uuid);
                    // setUserId runs before getInitParams, so the querySession in its success
                    // callback uses the new account's id.
                    YoFiSdkImp.instance().setUserId(userId);
                    YoFiSdkImp.instance().setPhone(phoneNumber);
                    // Message storage is rebound to this account's content id and its highest
                    // message id is loaded before the heartbeat and init-parameter requests start.
                    SQLFunction.content = new Content(SQLFunction.getContentId(activity));
                    SQLFunction.getMaxMsgId(activity);
                    YoFiSdkImp.instance().heartbeat();
                    YoFiSdkImp.instance().getInitParams(new IFlashCallback() {
                        @Override
                        public void onSuccess(String info) {
                            YoFiSdkImp.instance().querySession(YoFiSdkImp.instance().getUserId());
                        }

                        @Override
                        public void onFailed(int code) {

                        }
                    });
                    //自动登录
                    Intent intent = new Intent();
                    Bundle data = new Bundle();
                    // Passes the new access token and this screen's own function code to the
                    // follow-up container screen. The screen then sets result 2 and finishes, so
                    // the register screen does not stay on the back stack.
                    data.putInt("FUNCTION_CODE", 12);
                    data.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
                    data.putBoolean("SHOW_BACK", false);
                    data.putBoolean("DIRECT_LOGIN",true);
                    data.putString("ACCESS_TOKEN",accessToken);
                    intent.putExtras(data);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivity(intent);
                    activity.setResult(2);
                    activity.finish();
                } else {
                    // A nonzero code keeps the screen open and shows the server's msg, so the user
                    // can correct the input and try again.
                    ToastUtils.show(activity, msg);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed request only dismisses the dialog and shows the message; no account
                // state is touched.
                dialog.dismiss();
                ToastUtils.show(activity, msg);
            }
        });
    }

    /**
     * This callback and the five below it return false or do nothing, because the screen's
     * behaviour lives in the listeners set up by the constructor.
     */
    @Override
    public boolean onBackPressed() {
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
