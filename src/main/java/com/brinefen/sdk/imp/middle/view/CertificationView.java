/*
 * Shows a real-name check page inside the container activity, checks the typed name and ID number,
 * and sends them with the access token to LittleApiImp.identify. On success, the age from the
 * reply is stored in UserManager and handed to directLogin. Without the DIRECT_LOGIN flag,
 * directLogin only finishes the page with a result. With the flag, it reports login success
 * through the SDK login callback, may open an age alert page, and starts the float-button
 * function, whose callback starts or stops the UserManager timer. The cancel button skips the
 * check and goes straight to directLogin as an 18-year-old with no ID. btn_ok and btn_sure share
 * one click handler, and isForceAuthen decides which of them is visible.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.web.WebResult;
import com.brinefen.sdk.widget.WidgetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationView implements IContainerView {
    ContainerActivity containerActivity;
    /**
     * userId and phoneNum are read once from YoFiSdkImp when the page is built and are passed
     * unchanged into the login result JSON.
     */
    String userId;
    String phoneNum;
    EditText editUser;
    EditText editId;

    /**
     * Reads SHOW_BACK, DIRECT_LOGIN and ACCESS_TOKEN from the bundle. A missing boolean reads as
     * false, so without DIRECT_LOGIN a successful check only finishes the page with result 12.
     */
    public CertificationView(final ContainerActivity activity, Bundle bundle)
    {
        YoFiSdkImp.instance().sdkStage(40);
        this.containerActivity = activity;
        // The layout and every view id are looked up by name in the host package's resources, so
        // the names used here must exist there.
        activity.setContentView(activity.getResources().getIdentifier("certification", "layout", activity.getPackageName()));

        boolean showBack = bundle.getBoolean("SHOW_BACK");
        final boolean directLogin = bundle.getBoolean("DIRECT_LOGIN");
        editUser = activity.findViewById(activity.getResources().getIdentifier("edit_user", "id", activity.getPackageName()));
        editId = activity.findViewById(activity.getResources().getIdentifier("edit_id", "id", activity.getPackageName()));
        final String accessToken = bundle.getString("ACCESS_TOKEN");
        this.userId = YoFiSdkImp.instance().getUserId();
        this.phoneNum = YoFiSdkImp.instance().getPhone();
        boolean isForceAuthen = YoFiSdkImp.instance().isForceAuthen();

        Button btnOk = activity.findViewById(activity.getResources().getIdentifier("btn_ok", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(accessToken,directLogin);
            }
        });

        Button btnSure = activity.findViewById(activity.getResources().getIdentifier("btn_sure", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnSure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(accessToken,directLogin);
            }
        });

        Button btnCancel = activity.findViewById(activity.getResources().getIdentifier("btn_cancel", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel passes age 18 and an empty ID card. No age alert opens, and the
                // float-button callback stops the timer instead of starting it.
                directLogin(directLogin,18,accessToken,"",userId,phoneNum);
            }
        });
        // When the check is not forced, btn_ok is hidden and btn_sure plus btn_cancel are shown,
        // so the user may skip. In forced mode the visibility set in the layout is left unchanged.
        if(isForceAuthen == false)
        {
            btnOk.setVisibility(View.GONE);
            btnSure.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
        }

        Button btnAuthenTips = activity.findViewById(activity.getResources().getIdentifier("btn_authen_tips", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnAuthenTips);
        btnAuthenTips.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            public void onClick(View v) {
                // Opens a second ContainerActivity with function code 11 and the fcmPolicy profile
                // on top of this page. This page stays open underneath.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 11);
                bundle.putInt("PROFILE", Constants.PROFILE_TYPE.fcmPolicy.getValue());
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
            }
        });

        Button btnBack = activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName()));
        if(showBack == true) {
            btnBack.setVisibility(View.VISIBLE);
        }
        WidgetUtil.setButtonStateChangeListener(btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes with result 12, the same result directLogin sets when the page was
                // not opened for a direct login.
                activity.setResult(12);
                activity.finish();
            }
        });

        TextView textView = activity.findViewById(activity.getResources().getIdentifier("tx_authen_tips_3", "id", activity.getPackageName()));
        String text = activity.getResources().getString(activity.getResources().getIdentifier("authen_tips_3", "string", activity.getPackageName()));
        // The tip text is built as HTML: the authen_tips_3 string followed by the policy name
        // wrapped in a font colour tag. Html.fromHtml then renders it, so markup inside either
        // string resource is interpreted too.
        text += "<font color='#ff513a'>";
        text += activity.getResources().getString(activity.getResources().getIdentifier("anti_addiction_policy", "string", activity.getPackageName()));
        text += "</font>";
        textView.setText(Html.fromHtml(text));
    }

    /**
     * This hook and the ones below do nothing. The boolean ones return false, so this view never
     * claims key, touch or back events.
     */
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

    }

    /**
     * Checks run in order: name, then ID, then ID length. The first failure shows its toast and
     * returns without any request. Only the length of the ID is checked: 15 or 18 characters pass,
     * while a 16-character ID shows the length tip.
     */
    private void click(final String accessToken, final boolean directLogin){
        String name = editUser.getText().toString().trim();
        final String id = editId.getText().toString().trim();
        if(name.length() == 0) {
            String tips = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("identitify_name_empty", "string", containerActivity.getPackageName()));
            ToastUtils.show(containerActivity, tips);
            return;
        }
        if(id.length() == 0)
        {
            String tips = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("identitify_id_empty", "string", containerActivity.getPackageName()));
            ToastUtils.show(containerActivity, tips);
            return;
        }
        if(id.length() != 15 && id.length() != 18)
        {
            String tips = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("identitify_id_length_err", "string", containerActivity.getPackageName()));
            ToastUtils.show(containerActivity, tips);
            return;
        }
        // The loading dialog stays up until one of the two callbacks dismisses it.
        final LoadingDialog dialog = new LoadingDialog(containerActivity, "");
        dialog.show();
        LittleApiImp.identify(name, id, accessToken, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // The age defaults to 18. If the reply has no "age", or "data" can't be read (the
                // JSONException is caught), the user is handled as an adult.
                int age = 18;
                try {
                    JSONObject data = res.getJSONObject("data");
                    res.getInt("code");
                    if(data.has("age")) {
                        age = data.getInt("age");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                YoFiSdkImp.instance().sdkStage(50);
                dialog.dismiss();
                // The user is marked as checked before directLogin runs, because directLogin reads
                // isAuthened for the "authened" field and for the timer decision.
                UserManager.instance().setAuthen(true);
                UserManager.instance().setAge(age);
                directLogin(directLogin,age,accessToken,id,userId,phoneNum);
            }

            @Override
            public void onFailure(int code, String msg) {
                dialog.dismiss();
                // No failure branch finishes the page, so the user can retry. Code 401 shows the
                // ID error tip. The token error shows an alert and reports a logout with
                // {"type":"2"} through the login callback. Any other code shows the server
                // message.
                if(code == WebResult.IDENTIFY_ERROR_401.code) {
                    String tips = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("identitify_id_err", "string", containerActivity.getPackageName()));
                    ToastUtils.show(containerActivity, tips);
                } else if(code == WebResult.TOKEN_ERROR_111.code)
                {
                    String alertText = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("addiction_alert_16", "string", containerActivity.getPackageName()));
                    ToastUtils.show(containerActivity, alertText);
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("type","2");

                    }catch (JSONException e){

                    }
                    String internalInfo = ret.toString();
                    YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(internalInfo);
                } else
                {
                    ToastUtils.show(containerActivity, msg);
                }
            }
        });
    }

    /**
     * isFromLogin carries the DIRECT_LOGIN flag. Example traces: age 5 opens the addiction_alert_6
     * page and finishes this page with no login callback; age 16 opens the addiction_alert_11 page
     * but login still goes on and the callback fires; age 18 opens no alert.
     */
    private void directLogin(boolean isFromLogin, int age,String accessToken, final String idCard, String userId, String phone)
    {
        if(isFromLogin == true) {
            if(age < 8){
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 15);
                bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.PRELOGIN.getValue());
                String alertText = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("addiction_alert_6", "string", containerActivity.getPackageName()));
                bundle.putString("CONTENT", alertText);
                intent.putExtras(bundle);
                intent.setClass(containerActivity, ContainerActivity.class);
                containerActivity.startActivity(intent);
                containerActivity.finish();
                // Returning here skips the login callback and setResult, so an under-8 user is
                // never reported as logged in.
                return;
            }else if(age < 18)
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 15);
                bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.PRELOGIN.getValue());
                String alertText = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("addiction_alert_11", "string", containerActivity.getPackageName()));
                bundle.putString("CONTENT", alertText);
                intent.putExtras(bundle);
                intent.setClass(containerActivity, ContainerActivity.class);
                containerActivity.startActivity(intent);
            }

            // Payload for onLoginSuccess: code 0, the access token, the authened flag from
            // UserManager, "ok", userId and phone.
            JSONObject jsonObject = new JSONObject();
            boolean authen = UserManager.instance().isAuthened();
            try {
                jsonObject.put("code", 0);
                jsonObject.put("accessToken", accessToken);
                jsonObject.put("authened", authen);
                jsonObject.put("msg", "ok");
                jsonObject.put("userId", userId);
                jsonObject.put("phone", phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("PandaCertificationView","========login success");
            YoFiSdkImp.instance().sdkStage(80);
            YoFiSdkImp.instance().getLoginCallback().onLoginSuccess(jsonObject.toString());
            /*********计时器********/
            Activity activity = YoFiSdkImp.instance().getMainActivity();
            Boolean isShowFloatButton = YoFiSdkImp.instance().getIsShowFloatButton();
            // The float-button function runs only when a main activity is registered with
            // YoFiSdkImp and the show flag is set. Otherwise the timer is neither started nor
            // stopped here.
            if(activity != null && isShowFloatButton) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 4);
                bundle.putString("ACCESS_TOKEN", accessToken);
                bundle.putInt("GRAVITY", 7);
                intent.putExtras(bundle);
                // Function 4 runs on the main activity rather than on this page. Its success
                // callback starts the timer only for a checked user with a non-empty ID card and
                // an age under 18. Example: age 16 with ID "X" starts it, while the cancel path
                // (ID "") stops it.
                YoFiSDK.execute(activity, intent, new IFlashCallback() {
                    @Override
                    public void onSuccess(String flag) {
                        if(UserManager.instance().isAuthened() && !idCard.equals("") && UserManager.instance().getAge()<18){
                            UserManager.instance().startTimer(idCard);
                        }else{
                            UserManager.instance().stopTimer();
                        }
                    }

                    @Override
                    public void onFailed(int code) {

                    }
                });
            }
            // Result 1201 marks a completed direct login, as opposed to 12 in the other branch.
            containerActivity.setResult(1201);
        }else{
            containerActivity.setResult(12);
        }
        // The page finishes on both branches, after the login callback and the alert page have
        // been launched.
        containerActivity.finish();
    }
}
