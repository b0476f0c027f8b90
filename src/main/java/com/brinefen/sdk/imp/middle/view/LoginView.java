/*
 * Runs the SDK's login screen inside a ContainerActivity. The constructor builds an
 * account/password form and then either shows it or, for a remembered login type, at once launches
 * a FUNCTION_CODE 18 screen; that screen's result comes back through onResult, which picks the
 * login route. Each route (phone and password, tourist, WECHAT code, QQ token, TapTap SDK token,
 * stored access token) calls a LittleApiImp endpoint and reads the same JSON reply shape into
 * local defaults. Every reply with code 0 goes to loginSuccess, which records the session in
 * YoFiSdkImp and UserManager, applies the age and online-time checks, and then opens a follow-up
 * screen or reports success and finishes the activity. Failures go through loginFail, which
 * reports the code, shows the message and makes the form visible again.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.data.Content;
import com.brinefen.sdk.imp.middle.data.UserInfo;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.web.WebResult;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the widgets and the dropdown state in fields, so the constructor's listeners,
 * buttonAnimation and the asynchronous callbacks all act on the same views. Every view, string,
 * color and drawable is looked up by name through getIdentifier, which returns 0 for an unknown
 * name, so the layout must keep these names.
 */
public class LoginView implements IContainerView {

    /**
     * The activity that owns this view; it serves resource lookups, starts every follow-up
     * ContainerActivity screen and is finished once login completes or is cancelled.
     */
    private ContainerActivity containerActivity;
    private ListView mListView;
    private RelativeLayout mainLayout;
    private Button mDropButton;
    /**
     * Rebuilt on every buttonAnimation call from fromRoate and toRoate, so each toggle rotates the
     * dropdown arrow in the opposite direction.
     */
    private RotateAnimation animation;
    /**
     * Angles for the next arrow rotation: 0 to 180 while the list is collapsed and 180 to 0 while
     * it is open. onAnimationEnd swaps them together with isExpand.
     */
    private float fromRoate, toRoate;
    private boolean passwordVisible = false;
    /**
     * Mirrors the agreement check box. It starts true, and the login button is enabled only while
     * it is true.
     */
    private boolean isChecked;
    /**
     * Holds every WECHAT code already passed to wechatLogin while this view exists, so a repeated
     * broadcast carrying the same code does not start a second login.
     */
    private Set<String> codeSet = new HashSet<>();
    /**
     * True while the saved-account list is open. It changes only in onAnimationEnd, not when the
     * animation starts.
     */
    private boolean isExpand;
    private EditText txtUserName, txtPassword;

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public LoginView(final ContainerActivity activity, Bundle bundle) {
        containerActivity = activity;
        isChecked = true;
        isExpand = false;
        fromRoate = 0f;
        toRoate = 180f;
        // The layout must be set before any findViewById call below; every lookup that follows
        // depends on it.
        activity.setContentView(activity.getResources().getIdentifier("yofi_login_main_port_no_guest", "layout", activity.getPackageName()));

        mainLayout = activity.findViewById(activity.getResources().getIdentifier("layout_main", "id", activity.getPackageName()));
        // The form starts hidden. The login-type decision at the end of the constructor, or a
        // later onResult or loginFail, is what makes it visible.
        mainLayout.setVisibility(View.GONE);

        txtUserName = activity.findViewById(activity.getResources().getIdentifier("edit_user", "id", activity.getPackageName()));
        txtPassword = activity.findViewById(activity.getResources().getIdentifier("edit_pwd", "id", activity.getPackageName()));
        // Prefills the fields from UserManager. The PHONE auto-login check at the end of the
        // constructor reads these prefilled values, so they must be set before that check.
        txtUserName.setText(UserManager.instance().getDefaultUser());
        txtPassword.setText(UserManager.instance().getPassword());
        // Moving focus to the password field while the account list is open closes the list
        // through the same rotate-and-toggle path as the dropdown button.
        txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && isExpand) {
                    buttonAnimation();
                }
            }
        });

        mListView = activity.findViewById(activity.getResources().getIdentifier("lv_default", "id", activity.getPackageName()));
        // The click listener captures this same list and indexes it directly by position, because
        // the adapter's getItem returns null.
        List<UserInfo> userInfoList = UserManager.instance().getUserInfoList();
        mListView.setAdapter(new AccountBaseAdapter(activity, userInfoList));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position matches the adapter row, since both use the same list object.
                UserInfo userInfo = userInfoList.get(position);
                txtUserName.setText(userInfo.getUsername());
                txtPassword.setText(userInfo.getPassword());
                // The list is only visible while expanded, so this call always collapses it after
                // a choice.
                buttonAnimation();
            }
        });

        mDropButton = activity.findViewById(activity.getResources().getIdentifier("btn_dropdown", "id", activity.getPackageName()));
        mDropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonAnimation();
            }
        });

        // Toggles the password between masked and readable, swapping the eye drawable to match.
        // passwordVisible tracks the current mode.
        final Button btnPasswordShow = activity.findViewById(activity.getResources().getIdentifier("btn_password_visible", "id", activity.getPackageName()));
        btnPasswordShow.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View view) {

                if (passwordVisible) {
                    passwordVisible = false;
                    // Masked mode combines the text class with the password variation.
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    btnPasswordShow.setBackgroundResource(activity.getResources().getIdentifier("btn_password_close_2x", "drawable", activity.getPackageName()));
                } else {
                    passwordVisible = true;
                    txtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    btnPasswordShow.setBackgroundResource(activity.getResources().getIdentifier("btn_password_open_2x", "drawable", activity.getPackageName()));
                }
            }
        });

        // Only checks that neither field is empty before starting the phone login. startLogin
        // reads the fields again itself.
        Button btnLogin = activity.findViewById(activity.getResources().getIdentifier("btn_login", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = txtUserName.getText().toString();
                String password = txtPassword.getText().toString();
                // The check uses the raw length, so a username made only of spaces passes here.
                // startLogin trims it afterwards.
                if (username.length() == 0) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_account", "string", activity.getPackageName())));
                    return;
                }
                if (password.length() == 0) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_password", "string", activity.getPackageName())));
                    return;
                }
                startLogin();
            }
        });

        // TAPTAP_SHOW is an optional bool resource. If it is missing, the exception is swallowed
        // and the flag stays false.
        boolean taptapShow = false;
        try {
            taptapShow = activity.getResources().getBoolean(activity.getResources().getIdentifier("TAPTAP_SHOW", "bool", activity.getPackageName()));
        } catch (Exception e) {
        }

        final Button btnLoginTapTap = activity.findViewById(activity.getResources().getIdentifier("btn_taptap", "id", activity.getPackageName()));
        // The click listener is attached even when the button stays hidden, so the layout alone
        // decides whether TapTap login can be reached when the flag is false.
        btnLoginTapTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tapTpaLogin();
            }
        });
        // Only ever switches the button on; when the flag is false, the visibility set in the
        // layout is kept.
        if (taptapShow) {
            btnLoginTapTap.setVisibility(View.VISIBLE);
        }

        Button btnRegister = activity.findViewById(activity.getResources().getIdentifier("btn_register", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnRegister);
        // Opens the FUNCTION_CODE 2 screen with request code 0. btnRegisterNoGuest below does
        // exactly the same.
        btnRegister.setOnClickListener(
                new CustomClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
                    @Override
                    protected void onSingleClick() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("FUNCTION_CODE", 2);
                        intent.putExtras(bundle);
                        intent.setClass(activity, ContainerActivity.class);
                        activity.startActivityForResult(intent, 0);
                    }

                    // Empty, so only a click delivered to onSingleClick opens the screen.
                    @Override
                    protected void onFastClick() {
                    }
                }
        );

        // Opens the FUNCTION_CODE 6 screen with request code 6, the same target as the btnForget
        // text link further down.
        Button btnForgetNoGuest = activity.findViewById(activity.getResources().getIdentifier("btn_forget_no_guest", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnForgetNoGuest);
        btnForgetNoGuest.setOnClickListener(
                new CustomClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
                    @Override
                    public void onSingleClick() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("FUNCTION_CODE", 6);
                        intent.putExtras(bundle);
                        intent.setClass(activity, ContainerActivity.class);
                        activity.startActivityForResult(intent, 6);
                    }

                    @Override
                    protected void onFastClick() {
                    }
                }
        );

        Button btnRegisterNoGuest = activity.findViewById(activity.getResources().getIdentifier("btn_register_no_guest", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnRegisterNoGuest);
        btnRegisterNoGuest.setOnClickListener(
                new CustomClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
                    @Override
                    protected void onSingleClick() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("FUNCTION_CODE", 2);
                        intent.putExtras(bundle);
                        intent.setClass(activity, ContainerActivity.class);
                        activity.startActivityForResult(intent, 0);
                    }

                    @Override
                    protected void onFastClick() {
                    }
                }
        );

        final ImageView imgCheck = activity.findViewById(activity.getResources().getIdentifier("img_check", "id", activity.getPackageName()));
        Button btnCheck = activity.findViewById(activity.getResources().getIdentifier("btn_check", "id", activity.getPackageName()));
        // Unchecking disables the login button and turns its text gray; checking again restores it
        // to enabled and white. The tick image follows isChecked.
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isChecked) {
                    isChecked = false;
                    imgCheck.setVisibility(View.GONE);
                    btnLogin.setEnabled(false);
                    btnLogin.setTextColor(activity.getResources().getColor(activity.getResources().getIdentifier("gray", "color", activity.getPackageName())));

                } else {
                    isChecked = true;
                    imgCheck.setVisibility(View.VISIBLE);
                    btnLogin.setEnabled(true);
                    btnLogin.setTextColor(activity.getResources().getColor(activity.getResources().getIdentifier("white", "color", activity.getPackageName())));
                }
            }
        });

        Button btnProfile = activity.findViewById(activity.getResources().getIdentifier("btn_profile", "id", activity.getPackageName()));
        // Opens the FUNCTION_CODE 11 screen with the YOFI profile type. It uses startActivity with
        // no result, and overridePendingTransition(0, 0) turns off the transition animation.
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 11);
                bundle.putInt("PROFILE", Constants.PROFILE_TYPE.YOFI.getValue());
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        });

        TextView btnForget = activity.findViewById(activity.getResources().getIdentifier("btn_forget", "id", activity.getPackageName()));
        btnForget.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 6);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivityForResult(intent, 6);
            }
        });

        // Fixed layout set-up: the third-party row and the tips image are hidden, and the main
        // panel height is set to 270 dp converted to pixels through dpToPx.
        RelativeLayout thirdLayout = activity.findViewById(activity.getResources().getIdentifier("ly_third", "id", activity.getPackageName()));
        ImageView img_tips = activity.findViewById(activity.getResources().getIdentifier("img_tips", "id", activity.getPackageName()));
        thirdLayout.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
        params.height = CommonUtils.instance().dpToPx(270);
        mainLayout.setLayoutParams(params);
        img_tips.setVisibility(View.GONE);
        ImageView login_logo = activity.findViewById(activity.getResources().getIdentifier("login_logo", "id", activity.getPackageName()));
        final int logo = activity.getResources().getIdentifier("img_logo_2x", "drawable", activity.getPackageName());
        login_logo.setImageResource(logo);

        // Decides what the user sees first. A login type of -1 shows the form. TOURIST, WECHAT,
        // QQ, WEIBO and TAPTAP launch the FUNCTION_CODE 18 screen straight away. PHONE launches it
        // only when something was prefilled, and any other value shows the form.
        int loginType = UserManager.instance().getLoginType();

        if (loginType == -1) {
            mainLayout.setVisibility(View.VISIBLE);
        } else if (loginType == Constants.LOGIN_TYPE.TOURIST.getValue()
                || loginType == Constants.LOGIN_TYPE.WECHAT.getValue()
                || loginType == Constants.LOGIN_TYPE.QQ.getValue()
                || loginType == Constants.LOGIN_TYPE.WEIBO.getValue()
                || loginType == Constants.LOGIN_TYPE.TAPTAP.getValue()) {
            startLogingActivity(loginType);
        } else if (loginType == Constants.LOGIN_TYPE.PHONE.getValue()) {
            // Only the case where both prefilled fields are empty shows the form. For example,
            // username "alice" with an empty password still launches the auto-login screen.
            String username = txtUserName.getText().toString();
            String password = txtPassword.getText().toString();
            if (username.length() == 0 && password.length() == 0) {
                mainLayout.setVisibility(View.VISIBLE);
            } else {
                startLogingActivity(loginType);
            }
        } else {
            mainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rotates the dropdown arrow about its centre for 200 ms and keeps the final angle
     * (setFillAfter). The list's visibility and isExpand are switched only when the animation
     * ends.
     */
    private void buttonAnimation() {

        animation = new RotateAnimation(fromRoate, toRoate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The list ignores input while the arrow is turning, so a row cannot be picked
                // halfway through a toggle.
                mListView.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Closing hides and disables the list and resets the angles to 0 to 180 for the
                // next opening.
                if (isExpand) {
                    isExpand = false;
                    mListView.setVisibility(View.GONE);
                    mListView.setEnabled(false);
                    fromRoate = 0f;
                    toRoate = 180;
                } else {
                    isExpand = true;
                    // Opening reads the list again from UserManager. With no saved accounts,
                    // isExpand still becomes true but the list stays hidden, so the next toggle
                    // rotates the arrow back without showing anything.
                    List<UserInfo> userInfoList = UserManager.instance().getUserInfoList();
                    if (userInfoList.size() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                        mListView.setEnabled(true);
                    } else {
                        mListView.setVisibility(View.GONE);
                        mListView.setEnabled(false);
                    }
                    fromRoate = 180f;
                    toRoate = 0f;
                }
            }
        });
        mDropButton.startAnimation(animation);
    }

    /**
     * Shows each saved account as one text row built from the "account" string, a 1-based index
     * and the username.
     */
    private class AccountBaseAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;
        private List<UserInfo> data;

        public AccountBaseAdapter(Context context, List<UserInfo> data) {
            this.context = context;
            this.data = data;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // The item click listener reads its own list by position, so neither getItem nor
            // getItemId is used.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is given, and caches the TextView in the
            // view's tag so recycled rows skip the lookup.
            ListItem listitem = null;
            if (convertView == null) {
                final int resourceId = containerActivity.getResources().getIdentifier("yofi_account", "layout", containerActivity.getPackageName());
                convertView = inflater.inflate(resourceId, null);
                listitem = new ListItem();
                listitem.info = convertView.findViewById(context.getResources().getIdentifier("accountinfo", "id", context.getPackageName()));
                convertView.setTag(listitem);
            } else {
                listitem = (ListItem) convertView.getTag();
            }

            UserInfo userInfo = data.get(position);
            // For position 0 and username "alice", with the "account" string as the prefix, the
            // row reads that prefix followed by "1: alice".
            String strAccount = "";
            strAccount += context.getResources().getString(context.getResources().getIdentifier("account", "string", context.getPackageName()));
            strAccount += position + 1;
            strAccount += ": ";
            strAccount += userInfo.getUsername();
            listitem.info.setText(strAccount);
            return convertView;
        }

        public final class ListItem {
            public TextView info;
        }
    }

    /**
     * Opens the FUNCTION_CODE 18 screen with the chosen LOGIN_TYPE and request code 18. onResult
     * answers a result code of 18 by showing the form and 1801 by starting the login route named
     * in the returned LOGIN_TYPE.
     */
    private void startLogingActivity(int loginType) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 18);
        bundle.putInt("LOGIN_TYPE", loginType);
        intent.putExtras(bundle);
        intent.setClass(containerActivity, ContainerActivity.class);
        containerActivity.startActivityForResult(intent, 18);
    }

    /**
     * Logs in with the phone number and password from the fields. The dialog is dismissed on both
     * callbacks before the reply is handled.
     */
    private void startLogin() {
        final String username = txtUserName.getText().toString().trim();
        // Builds the phone number as "+", then the region_code string, then the trimmed username.
        // With region_code "1" and a username of " 5551234 ", the result is "+15551234".
        String phoneString = "+" + containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("region_code", "string", containerActivity.getPackageName())) + username;
        // Unlike the username, the password is sent exactly as typed, with no trimming.
        final String password = txtPassword.getText().toString();
        String version = CommonUtils.instance().getAppVersionName(containerActivity);

        final LoadingDialog dialog = new LoadingDialog(containerActivity, containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName())));
        dialog.show();
        LittleApiImp.phoneLogin(phoneString, password, version, new WebAPICallback() {
            private int count = 0;

            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onSuccess(JSONObject res) {
                dialog.dismiss();
                String nickname = "";
                boolean authen = false;
                String phoneNumber = "";
                String idCard = "";
                // Default values for fields the reply may leave out. An age of 18 keeps a reply
                // without "age" out of both the under-8 and the under-18 checks in loginSuccess.
                int age = 18;
                String token = "";
                int code = 0;
                String accessToken = "";
                String msg = "";
                String userId = "";
                String uuid = "";
                int userType = 0;
                int isForceAuthentication = 0;
                int isForceBindPhone = 0;
                // "code" is read first. If any later key is missing or has the wrong type, the
                // JSONException stops the parsing there, and that field and every later one keep
                // their defaults.
                try {
                    code = res.getInt("code");
                    msg = res.getString("msg");
                    JSONObject data = res.getJSONObject("data");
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
                        // The numeric userId is turned into a string, because loginSuccess and the
                        // success JSON carry it as text.
                        userId = "" + data.getLong("userId");
                    }
                    if (data.has("uuid")) {
                        uuid = data.getString("uuid");
                    }
                    if (data.has("idCard")) {
                        idCard = data.getString("idCard");
                    }
                    if (data.has("age")) {
                        age = data.getInt("age");
                    }

                    if (data.has("accessToken")) {
                        token = data.getString("accessToken");
                        accessToken = token;
                    }

                    // Each holiday number is handed to UserManager as it is parsed, before the
                    // code is checked, so a reply with a non-zero code still adds them.
                    if (data.has("holidays")) {
                        JSONArray holidays = data.getJSONArray("holidays");
                        for (int i = 0; i < holidays.length(); i++) {
                            int holiday = holidays.getInt(i);
                            UserManager.instance().addHoliday(holiday);
                        }
                    }
                    if (data.has("userType")) {
                        userType = data.getInt("userType");
                    }
                    if (data.has("isForceAuthentication")) {
                        isForceAuthentication = data.getInt("isForceAuthentication");
                    }
                    if (data.has("isForceBindPhone")) {
                        isForceBindPhone = data.getInt("isForceBindPhone");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On code 0 the account is saved as a PHONE login with the typed username and
                // password, so it shows up in the saved-account list and is prefilled next time.
                if (code == 0) {
                    UserManager.instance().saveUserInfo(username, password, Constants.LOGIN_TYPE.PHONE.getValue(), nickname);
                    UserManager.instance().put(username, password);

                    // isTourist is false here, so an unauthenticated phone user goes to the
                    // bind-phone or FUNCTION_CODE 12 branch in loginSuccess.
                    loginSuccess(token, userId, uuid, nickname, authen, age, phoneNumber, idCard, false, userType, isForceAuthentication, isForceBindPhone);
                } else {
                    loginFail(code, msg);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onFailure(int code, String msg) {
                dialog.dismiss();
                loginFail(code, msg);
            }
        });
    }

    /**
     * Logs in with the tourist credentials stored in UserManager. The reply may hand back a
     * loginName and password that replace them.
     */
    private void touristLogin() {
        String version = CommonUtils.instance().getAppVersionName(containerActivity);
        final LoadingDialog dialog = new LoadingDialog(containerActivity, containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName())));
        dialog.show();
        LittleApiImp.touristLogin(UserManager.instance().getTouristUser(), UserManager.instance().getTouristPassword(), version, new WebAPICallback() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onSuccess(JSONObject res) {
                dialog.dismiss();
                String nickname = "";
                boolean authen = false;
                String phoneNumber = "";
                String idCard = "";
                int age = 18;
                String token = "";
                int code = 0;
                String msg = "";
                String userId = "";
                String uuid = "";
                int userType = 0;
                int isForceAuthentication = 0;
                int isRegGame = 0;
                int isForceBindPhone = 0;
                String loginName = "";
                String password = "";

                try {
                    code = res.getInt("code");
                    msg = res.getString("msg");
                    JSONObject data = res.getJSONObject("data");
                    if (data.has("userId")) {
                        userId = "" + data.getLong("userId");
                    }
                    if (data.has("uuid")) {
                        uuid = data.getString("uuid");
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
                    if (data.has("loginName")) {
                        loginName = data.getString("loginName");
                    }
                    if (data.has("password")) {
                        password = data.getString("password");
                    }
                    if (data.has("idCard")) {
                        idCard = data.getString("idCard");
                    }
                    if (data.has("age")) {
                        age = data.getInt("age");
                    }
                    if (data.has("accessToken")) {
                        token = data.getString("accessToken");
                    }

                    if (data.has("holidays")) {
                        JSONArray holidays = data.getJSONArray("holidays");
                        for (int i = 0; i < holidays.length(); i++) {
                            int holiday = holidays.getInt(i);
                            UserManager.instance().addHoliday(holiday);
                        }
                    }
                    if (data.has("userType")) {
                        userType = data.getInt("userType");
                    }
                    if (data.has("isForceAuthentication")) {
                        isForceAuthentication = data.getInt("isForceAuthentication");
                    }
                    if (data.has("isRegGame")) {
                        isRegGame = data.getInt("isRegGame");
                    }
                    if (data.has("isForceBindPhone")) {
                        isForceBindPhone = data.getInt("isForceBindPhone");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The tourist record is saved before the code is checked. When both loginName and
                // password came back non-empty, the full credentials are stored; otherwise only
                // the nickname is.
                if (loginName.equals("") || password.equals("")) {
                    UserManager.instance().saveTouristInfo(nickname);
                } else {
                    UserManager.instance().saveTouristInfo(loginName, password, nickname);
                }
                if (code == 0) {
                    // An isRegGame of 1 means the reply reports a new registration, which is
                    // logged as a Complete_Registration event with the method "tourist".
                    if (isRegGame == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("method", "tourist");
                        YoFiSdkImp.instance().eventRecord("Complete_Registration", bundle);
                    }
                    // This is the only route that passes isTourist as true, which skips the
                    // authentication redirect and turns on the tourist timer check in
                    // loginSuccess.
                    loginSuccess(token, userId, uuid, nickname, authen, age, phoneNumber, idCard, true, userType, isForceAuthentication, isForceBindPhone);
                } else {
                    loginFail(code, msg);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onFailure(int code, String msg) {
                dialog.dismiss();
                loginFail(code, msg);
            }
        });
    }

    /**
     * Exchanges a WECHAT code for a session. It is called from WeChatBroadcastReceiver with the
     * receiver's context, which the cast requires to be an Activity.
     */
    private void wechatLogin(final Context context, String code) {
        Log.d("Panda========", "run wechatLogin");
        final Activity activity = (Activity) context;
        String version = CommonUtils.instance().getAppVersionName(containerActivity);
        final LoadingDialog dialog = new LoadingDialog(context, activity.getResources().getString(containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName())));
        dialog.show();
        LittleApiImp.wechatLogin(code, version, new WebAPICallback() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            public void onSuccess(JSONObject res) {
                dialog.dismiss();
                String nickname = "";
                boolean authen = false;
                String phoneNumber = "";
                String idCard = "";
                int age = 18;
                String token = "";
                String accessToken = "";
                String uuid = "";
                String msg = "";
                String userId = "";
                int resCode = 0;
                int userType = 0;
                int isForceAuthentication = 0;
                int isRegGame = 0;
                int isForceBindPhone = 0;
                try {
                    resCode = res.getInt("code");
                    Log.d("Panda========", "LittleApiImp.wechatLogin:" + resCode);
                    msg = res.getString("msg");
                    JSONObject data = res.getJSONObject("data");
                    if (data.has("userId")) {
                        userId = "" + data.getLong("userId");
                    }
                    if (data.has("uuid")) {
                        uuid = data.getString("uuid");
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
                    if (data.has("idCard")) {
                        idCard = data.getString("idCard");
                    }
                    if (data.has("age")) {
                        age = data.getInt("age");
                    }

                    if (data.has("accessToken")) {
                        token = data.getString("accessToken");
                        accessToken = token;
                    }
                    if (data.has("isRegGame")) {
                        isRegGame = data.getInt("isRegGame");
                    }
                    if (data.has("holidays")) {
                        JSONArray holidays = data.getJSONArray("holidays");
                        for (int i = 0; i < holidays.length(); i++) {
                            int holiday = holidays.getInt(i);
                            UserManager.instance().addHoliday(holiday);
                        }
                    }
                    if (data.has("userType")) {
                        userType = data.getInt("userType");
                    }
                    if (data.has("isForceAuthentication")) {
                        isForceAuthentication = data.getInt("isForceAuthentication");
                    }
                    if (data.has("isForceBindPhone")) {
                        isForceBindPhone = data.getInt("isForceBindPhone");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Only this route also reports sdkStage(20) when the reply marks a new
                // registration.
                if (resCode == 0) {
                    if (isRegGame == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("method", "wx");
                        YoFiSdkImp.instance().eventRecord("Complete_Registration", bundle);
                        YoFiSdkImp.instance().sdkStage(20);
                    }

                    // What is stored as the WECHAT token is the code that was exchanged, not the
                    // server's accessToken. The server's accessToken is what goes on to
                    // loginSuccess.
                    UserManager.instance().saveToken(Constants.LOGIN_TYPE.WECHAT.getValue(), code, "", nickname);
                    Log.d("Panda========", "loginSuccess:" + nickname);
                    loginSuccess(accessToken, userId, uuid, nickname, authen, age, phoneNumber, idCard, false, userType, isForceAuthentication, isForceBindPhone);
                } else {

                    Log.d("Panda========", "loginFail:" + msg);
                    loginFail(resCode, msg);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onFailure(int code, String msg) {
                dialog.dismiss();
                loginFail(code, msg);
            }
        });
    }

    /**
     * Exchanges the QQ token passed in by the caller. On success, that same input token is stored
     * through saveToken, while the server's accessToken goes to loginSuccess.
     */
    private void qqLogin(String token) {
        Log.d("Panda", "qqLogin");
        String version = CommonUtils.instance().getAppVersionName(containerActivity);
        final LoadingDialog dialog = new LoadingDialog(containerActivity, containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName())));
        dialog.show();
        LittleApiImp.qqLogin(token, version, new WebAPICallback() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onSuccess(JSONObject res) {
                dialog.dismiss();
                Log.d("Panda", "=======res received");
                String nickname = "";
                boolean authen = false;
                String phoneNumber = "";
                String idCard = "";
                int age = 18;
                int code = 0;
                String accessToken = "";
                String msg = "";
                String userId = "";
                String uuid = "";
                int userType = 0;
                int isForceAuthentication = 0;
                int isRegGame = 0;
                int isForceBindPhone = 0;
                try {
                    code = res.getInt("code");
                    msg = res.getString("msg");
                    JSONObject data = res.getJSONObject("data");
                    if (data.has("userId")) {
                        userId = "" + data.getLong("userId");
                    }
                    if (data.has("uuid")) {
                        uuid = data.getString("uuid");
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
                    if (data.has("idCard")) {
                        idCard = data.getString("idCard");
                    }
                    if (data.has("age")) {
                        age = data.getInt("age");
                    }

                    if (data.has("accessToken")) {
                        accessToken = data.getString("accessToken");
                    }
                    if (data.has("isRegGame")) {
                        isRegGame = data.getInt("isRegGame");
                    }

                    // Only a mask or a placeholder is logged, never the token itself.
                    String tok = (data.has("accessToken")) ? "******" : "token is null";
                    Log.d("PandaQQLogin", "========accessToken:" + tok);

                    if (data.has("holidays")) {
                        JSONArray holidays = data.getJSONArray("holidays");
                        for (int i = 0; i < holidays.length(); i++) {
                            int holiday = holidays.getInt(i);
                            UserManager.instance().addHoliday(holiday);
                        }
                    }
                    if (data.has("userType")) {
                        userType = data.getInt("userType");
                    }
                    if (data.has("isForceAuthentication")) {
                        isForceAuthentication = data.getInt("isForceAuthentication");
                    }
                    if (data.has("isForceBindPhone")) {
                        isForceBindPhone = data.getInt("isForceBindPhone");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (code == 0) {
                    if (isRegGame == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("method", "qq");
                        YoFiSdkImp.instance().eventRecord("Complete_Registration", bundle);
                    }
                    UserManager.instance().saveToken(Constants.LOGIN_TYPE.QQ.getValue(), token, "", nickname);
                    loginSuccess(accessToken, userId, uuid, nickname, authen, age, phoneNumber, idCard, false, userType, isForceAuthentication, isForceBindPhone);
                } else {
                    loginFail(code, msg);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onFailure(int code, String msg) {
                dialog.dismiss();
                loginFail(code, msg);
            }
        });
    }


    /**
     * Registers a result callback with TapLoginHelper and then starts the TapTap flow with the
     * "public_profile" scope. The callback must be registered first, or the result would have
     * nowhere to go.
     */
    private void tapTpaLogin() {
        TapLoginHelper.TapLoginResultCallback tapLoginResultCallback = new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken tokenTap) {
                try {
                    LoadingDialog dialog = new LoadingDialog(containerActivity, containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName())));
                    dialog.show();
                    String version = CommonUtils.instance().getAppVersionName(containerActivity);
                    // The TapTap AccessToken fields access_token, kid and mac_key are packed into
                    // one JSON string for the taptapLogin endpoint.
                    JSONObject obj = new JSONObject();
                    obj.put("access_token", tokenTap.access_token);
                    obj.put("kid", tokenTap.kid);
                    obj.put("mac_key", tokenTap.mac_key);
                    LittleApiImp.taptapLogin(obj.toString(), version, new WebAPICallback() {
                        @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
                        @Override
                        public void onSuccess(JSONObject res) {
                            dialog.dismiss();
                            String nickname = "";
                            boolean authen = false;
                            String phoneNumber = "";
                            String idCard = "";
                            int age = 18;
                            String token = "";
                            int code = 0;
                            String accessToken = "";
                            String msg = "";
                            String userId = "";
                            String uuid = "";
                            int userType = 0;
                            int isForceAuthentication = 0;
                            int isRegGame = 0;
                            int isForceBindPhone = 0;
                            try {
                                code = res.getInt("code");
                                msg = res.getString("msg");
                                JSONObject data = res.getJSONObject("data");
                                if (data.has("userId")) {
                                    userId = "" + data.getLong("userId");
                                }
                                if (data.has("uuid")) {
                                    uuid = data.getString("uuid");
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
                                if (data.has("idCard")) {
                                    idCard = data.getString("idCard");
                                }
                                if (data.has("age")) {
                                    age = data.getInt("age");
                                }

                                if (data.has("accessToken")) {
                                    token = data.getString("accessToken");
                                    accessToken = token;
                                }
                                if (data.has("isRegGame")) {
                                    isRegGame = data.getInt("isRegGame");
                                }

                                String tok = (data.has("accessToken")) ? data.getString("accessToken") : "token is null";

                                if (data.has("holidays")) {
                                    JSONArray holidays = data.getJSONArray("holidays");
                                    for (int i = 0; i < holidays.length(); i++) {
                                        int holiday = holidays.getInt(i);
                                        UserManager.instance().addHoliday(holiday);
                                    }
                                }
                                if (data.has("userType")) {
                                    userType = data.getInt("userType");
                                }
                                if (data.has("isForceAuthentication")) {
                                    isForceAuthentication = data.getInt("isForceAuthentication");
                                }
                                if (data.has("isForceBindPhone")) {
                                    isForceBindPhone = data.getInt("isForceBindPhone");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (code == 0) {
                                if (isRegGame == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("method", "taptap");
                                    YoFiSdkImp.instance().eventRecord("Complete_Registration", bundle);
                                }
                                // For TAPTAP, the server's accessToken is what gets stored.
                                // onResult later reads it back through tokenLogin when TAPTAP
                                // auto-login is chosen.
                                UserManager.instance().saveToken(Constants.LOGIN_TYPE.TAPTAP.getValue(), accessToken, "", nickname);
                                loginSuccess(accessToken, userId, uuid, nickname, authen, age, phoneNumber, idCard, false, userType, isForceAuthentication, isForceBindPhone);
                            } else {
                                loginFail(code, msg);
                            }
                        }

                        @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
                        @Override
                        public void onFailure(int code, String msg) {
                            dialog.dismiss();
                            loginFail(code, msg);
                        }
                    });

                } catch (Exception e) {
                }
            }

            // Cancelling does nothing; the form simply stays as it was.
            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onLoginError(AccountGlobalError globalError) {
                // The TapTap error code goes straight to the SDK login callback, without a message
                // or a change to the form.
                Log.v("loginerror", globalError.getMessage());
                YoFiSdkImp.instance().getLoginCallback().onLoginFailed(globalError.getCode());
            }
        };
        TapLoginHelper.registerLoginCallback(tapLoginResultCallback);
        TapLoginHelper.startTapLogin(containerActivity, "public_profile");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Logs in again with the token kept in UserManager, without a loading dialog. With no stored
     * token, it returns at once and no callback fires.
     */
    private void tokenLogin(int loginType) {
        String accessToken = UserManager.instance().getToken();

        if (TextUtils.isEmpty(accessToken)) return;

        String version = CommonUtils.instance().getAppVersionName(containerActivity);
        LittleApiImp.tokenLogin(accessToken, loginType, version, new WebAPICallback() {
            @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
            @Override
            public void onSuccess(JSONObject res) {
                String nickname = "";
                boolean authen = false;
                String phoneNumber = "";
                String idCard = "";
                int age = 18;
                String token = "";
                String accessToken = "";
                String uuid = "";
                String userId = "";
                int code = 0;
                int userType = 0;
                int isForceAuthentication = 0;
                int isForceBindPhone = 0;
                int isRegGame = 0;
                try {
                    code = res.getInt("code");
                    Log.d("Panda========", "LittleApiImp.wechatLogin:" + code);
                    String msg = res.getString("msg");
                    JSONObject data = res.getJSONObject("data");

                    if (data.has("userId")) {
                        userId = "" + data.getLong("userId");
                    }
                    if (data.has("uuid")) {
                        uuid = data.getString("uuid");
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
                    if (data.has("idCard")) {
                        idCard = data.getString("idCard");
                    }
                    if (data.has("age")) {
                        age = data.getInt("age");
                    }

                    if (data.has("accessToken")) {
                        token = data.getString("accessToken");
                        accessToken = token;
                    }
                    if (data.has("isRegGame")) {
                        isRegGame = data.getInt("isRegGame");
                    }
                    if (data.has("holidays")) {
                        JSONArray holidays = data.getJSONArray("holidays");
                        for (int i = 0; i < holidays.length(); i++) {
                            int holiday = holidays.getInt(i);
                            UserManager.instance().addHoliday(holiday);
                        }
                    }
                    if (data.has("userType")) {
                        userType = data.getInt("userType");
                    }
                    if (data.has("isForceAuthentication")) {
                        isForceAuthentication = data.getInt("isForceAuthentication");
                    }
                    if (data.has("isForceBindPhone")) {
                        isForceBindPhone = data.getInt("isForceBindPhone");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Only code 0 leads on to loginSuccess; a reply with any other code ends here.
                // onFailure goes through loginFail.
                if (code == 0) {

                    if (isRegGame == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("method", "wx");
                        YoFiSdkImp.instance().eventRecord("Complete_Registration", bundle);
                    }

                    Log.d("Panda========", "loginSuccess:" + nickname);
                    loginSuccess(accessToken, userId, uuid, nickname, authen, age, phoneNumber, idCard, false, userType, isForceAuthentication, isForceBindPhone);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onFailure(int code, String msg) {
                loginFail(code, msg);
            }
        });
    }

    /**
     * Handles results from the screens started here. A result of 2 or 1201 closes the login and
     * clears the processing flag. 18 shows the form. 1801 starts the login route named in the
     * returned LOGIN_TYPE.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 2 || resultCode == 1201) {
            containerActivity.finish();
            YoFiSdkImp.instance().resetLoginProcessing();
        } else if (resultCode == 18) {
            mainLayout.setVisibility(View.VISIBLE);

        } else if (resultCode == 1801) {
            // A missing LOGIN_TYPE extra reads as 0 and is then matched against the login-type
            // constants like any other value.
            final int loginType = data.getIntExtra("LOGIN_TYPE", 0);
            if (loginType == Constants.LOGIN_TYPE.TOURIST.getValue()) {
                touristLogin();
            } else if (loginType == Constants.LOGIN_TYPE.PHONE.getValue()) {
                startLogin();
            } else if (loginType == Constants.LOGIN_TYPE.TAPTAP.getValue()) {
                // TAPTAP re-logs in with the token kept by UserManager. PHONE replays startLogin
                // with the prefilled fields, and TOURIST uses the stored tourist account.
                tokenLogin(loginType);
            } else {
                // Every other type (WECHAT, QQ, WEIBO and the rest) reads the access token from
                // the "YoFiSdk" preferences. When that token is empty, nothing is started and the
                // form stays hidden.
                SharedPreferences settings = containerActivity.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
                settings.edit();
                String accessToken = settings.getString("YoFI_AccessToken", "");

                if (accessToken != null && accessToken.length() > 0) {
                    final LoadingDialog dialog = new LoadingDialog(containerActivity, containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("start_to_login", "string", containerActivity.getPackageName())));
                    dialog.show();
                    String version = CommonUtils.instance().getAppVersionName(containerActivity);
                    LittleApiImp.tokenLogin(accessToken, loginType, version, new WebAPICallback() {
                        @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
                        @Override
                        public void onSuccess(JSONObject res) {
                            dialog.dismiss();
                            String nickname = "";
                            boolean authen = false;
                            String phoneNumber = "";
                            String idCard = "";
                            int age = 18;
                            String token = "";
                            String accessToken = "";
                            String uuid = "";
                            int code = 0;
                            String userId = "";
                            int userType = 0;
                            int isForceAuthentication = 0;
                            int isForceBindPhone = 0;
                            int isRegGame = 0;
                            try {
                                code = res.getInt("code");
                                Log.d("Panda========", "LittleApiImp.wechatLogin:" + code);
                                String msg = res.getString("msg");
                                JSONObject data = res.getJSONObject("data");
                                if (data.has("userId")) {
                                    userId = "" + data.getLong("userId");
                                }
                                if (data.has("uuid")) {
                                    uuid = data.getString("uuid");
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
                                if (data.has("idCard")) {
                                    idCard = data.getString("idCard");
                                }
                                if (data.has("age")) {
                                    age = data.getInt("age");
                                }

                                if (data.has("accessToken")) {
                                    token = data.getString("accessToken");
                                    accessToken = token;
                                }
                                if (data.has("isRegGame")) {
                                    isRegGame = data.getInt("isRegGame");
                                }
                                if (data.has("holidays")) {
                                    JSONArray holidays = data.getJSONArray("holidays");
                                    for (int i = 0; i < holidays.length(); i++) {
                                        int holiday = holidays.getInt(i);
                                        UserManager.instance().addHoliday(holiday);
                                    }
                                }
                                if (data.has("userType")) {
                                    userType = data.getInt("userType");
                                }
                                if (data.has("isForceAuthentication")) {
                                    isForceAuthentication = data.getInt("isForceAuthentication");
                                }
                                if (data.has("isForceBindPhone")) {
                                    isForceBindPhone = data.getInt("isForceBindPhone");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            if (code == 0) {

                                if (isRegGame == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("method", "wx");
                                    YoFiSdkImp.instance().eventRecord("Complete_Registration", bundle);
                                }

                                Log.d("Panda========", "loginSuccess:" + nickname);
                                loginSuccess(accessToken, userId, uuid, nickname, authen, age, phoneNumber, idCard, false, userType, isForceAuthentication, isForceBindPhone);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            dialog.dismiss();
                            loginFail(code, msg);
                        }
                    });
                }
            }
        }
    }

    /**
     * Applies a successful login. The order matters: the under-8 block and the redirects for
     * unauthenticated users return before the SDK success callback, and only the final path
     * reports success and finishes the activity.
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void loginSuccess(String token, String userId, String uuid, String nickname, boolean isAuthen, int age, String phoneNumber, String idCard, boolean isTourist, int userType, int isForceAuthentication, final int isForceBindPhone) {

        // The processing flag is cleared before any of the checks below, so every exit path starts
        // with it already reset.
        YoFiSdkImp.instance().resetLoginProcessing();
        YoFiSdkImp.instance().sdkStage(30);
        YoFiSdkImp.instance().setUuid(uuid);

        boolean isForceAuthen = false;
        // Only a value of exactly 1 turns forced authentication on; 0 and any other number leave
        // it off.
        if (isForceAuthentication == 1) {
            isForceAuthen = true;
        }
        YoFiSdkImp.instance().setIsForceAuthen(isForceAuthen);
        // The checks below use the value read back from YoFiSdkImp, not the local flag.
        boolean reseponseIsForceAuthen = YoFiSdkImp.instance().isForceAuthen();
        String content = "";
        // Under-8 block: an age of 7 opens the FUNCTION_CODE 15 notice with the addiction_alert_6
        // text and keeps the form, before anything about the session is stored. The default age of
        // 18 never reaches this branch.
        if (age < 8) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("FUNCTION_CODE", 15);
            bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.PRELOGIN.getValue());
            content = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("addiction_alert_6", "string", containerActivity.getPackageName()));
            bundle.putString("CONTENT", content);
            intent.putExtras(bundle);
            intent.setClass(containerActivity, ContainerActivity.class);
            containerActivity.startActivityForResult(intent, 0);

            mainLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Updates the shared SQLFunction.content with the id from getContentId, creating it if it
        // does not exist yet, and then calls getMaxMsgId.
        if (SQLFunction.content != null) {
            long id = SQLFunction.getContentId(containerActivity);
            SQLFunction.content.setId( id );
        } else {
            SQLFunction.content = new Content(SQLFunction.getContentId(containerActivity));
            SQLFunction.getContentId(containerActivity);
        }
        SQLFunction.getMaxMsgId(containerActivity);

        // The welcome_back string is a format pattern, and the nickname is put into it.
        Toast toast = Toast.makeText(containerActivity, String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("welcome_back", "string", containerActivity.getPackageName())), nickname), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
        toast.show();

        YoFiSdkImp.instance().setAccessToken(token);
        YoFiSdkImp.instance().setNickname(nickname);
        YoFiSdkImp.instance().setUserId(userId);
        YoFiSdkImp.instance().setPhone(phoneNumber);

        // The tourist flag comes from userType, where 0 means tourist. A reply without "userType"
        // therefore marks the user as a tourist, independent of the isTourist argument.
        UserManager.instance().setTourist((userType == 0));
        UserManager.instance().setAuthen(isAuthen);
        UserManager.instance().setAge(age);
        UserManager.instance().setPhoneNumber(phoneNumber);

        YoFiSdkImp.instance().heartbeat();

        // querySession runs only after getInitParams succeeds. A failure is ignored and login
        // continues.
        YoFiSdkImp.instance().getInitParams(new IFlashCallback() {
            @Override
            public void onSuccess(String info) {
                YoFiSdkImp.instance().querySession(userId);
            }

            @Override
            public void onFailed(int code) {

            }
        });
        // A user who is neither authenticated nor on the tourist route is sent on before success
        // is reported. With isForceBindPhone equal to 1, the FUNCTION_CODE 9 screen opens without
        // a back button and this activity finishes; otherwise the FUNCTION_CODE 12 screen opens
        // with request code 10 and the form stays.
        if (!isAuthen && !isTourist) {

            if (isForceBindPhone == 1) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 9);
                bundle.putInt("PRE_FUNCTION_CODE", containerActivity.getFunctionCode());
                bundle.putInt("ADDICITION", -1);
                bundle.putBoolean("SHOW_BACK", false);
                bundle.putBoolean("DIRECT_LOGIN", true);
                bundle.putString("ACCESS_TOKEN", token);
                intent.putExtras(bundle);
                intent.setClass(containerActivity, ContainerActivity.class);
                containerActivity.startActivity(intent);
                containerActivity.finish();
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 12);
                bundle.putInt("PRE_FUNCTION_CODE", containerActivity.getFunctionCode());
                bundle.putBoolean("SHOW_BACK", true);
                bundle.putBoolean("DIRECT_LOGIN", true);
                bundle.putString("ACCESS_TOKEN", token);
                intent.putExtras(bundle);
                intent.setClass(containerActivity, ContainerActivity.class);
                containerActivity.startActivityForResult(intent, 10);

                mainLayout.setVisibility(View.VISIBLE);
            }
            return;
        }

        // For an authenticated user under 18 with an idCard, while forced authentication is on,
        // the idCard timer starts and getOnlineTime is compared with 10800 on holidays and 5400 on
        // other days. For example, 6000 on an ordinary day blocks the login, but on a holiday it
        // lets it continue.
        if (isAuthen && !idCard.equals("") && age < 18 && reseponseIsForceAuthen) {
            UserManager.instance().startTimer(idCard);
            boolean intercepeted = false;
            boolean isHoliday = UserManager.instance().isHoliday();
            if (isHoliday) {
                if (UserManager.instance().getOnlineTime() >= 10800) {
                    intercepeted = true;
                }
            } else {
                if (UserManager.instance().getOnlineTime() >= 5400) {
                    intercepeted = true;
                }
            }
            if (intercepeted) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 15);
                bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.PRELOGIN.getValue());
                content = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("addiction_alert_9", "string", containerActivity.getPackageName()));
                bundle.putString("CONTENT", content);
                intent.putExtras(bundle);
                intent.setClass(containerActivity, ContainerActivity.class);
                containerActivity.startActivityForResult(intent, 0);

                mainLayout.setVisibility(View.VISIBLE);

                return;
            }
        } else {
            // Every user outside that case has the idCard timer stopped.
            UserManager.instance().stopTimer();
        }

        // When forced authentication is on, tourists have their own timer. A getTouristOnlineTime
        // of 3600 or more opens the PRETOURIST notice and finishes this activity without reporting
        // success.
        if (isTourist && reseponseIsForceAuthen) {
            UserManager.instance().startTouristTimer();
            if (UserManager.instance().getTouristOnlineTime() >= 3600) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 15);
                bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.PRETOURIST.getValue());
                content = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("addiction_alert_12", "string", containerActivity.getPackageName()));
                bundle.putString("CONTENT", content);
                intent.putExtras(bundle);
                intent.setClass(containerActivity, ContainerActivity.class);
                containerActivity.startActivity(intent);
                containerActivity.finish();
                return;
            }
        } else {
            UserManager.instance().stopTouristTimer();
        }

        // An authenticated or tourist user who passed the checks above is still sent to the
        // FUNCTION_CODE 9 bind-phone screen when isForceBindPhone is 1, and success is not
        // reported.
        if (isForceBindPhone == 1) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("FUNCTION_CODE", 9);
            bundle.putInt("PRE_FUNCTION_CODE", containerActivity.getFunctionCode());
            bundle.putInt("ADDICITION", -1);
            bundle.putBoolean("SHOW_BACK", false);
            bundle.putBoolean("DIRECT_LOGIN", true);
            bundle.putString("ACCESS_TOKEN", token);
            intent.putExtras(bundle);
            intent.setClass(containerActivity, ContainerActivity.class);
            containerActivity.startActivity(intent);
            containerActivity.finish();
            return;
        }

        // Builds the success payload for the game. Authentication travels under the key
        // "authened", and code is always 0 with msg "ok".
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", 0);
            obj.put("accessToken", token);

            obj.put("authened", isAuthen);
            obj.put("msg", "ok");
            obj.put("userId", userId);
            obj.put("phone", phoneNumber);
            obj.put("age", age);
            obj.put("uuid", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The SDK login callback is told of success only here, after every redirect has been ruled
        // out.
        YoFiSdkImp.instance().sdkStage(80);
        YoFiSdkImp.instance().getLoginCallback().onLoginSuccess(obj.toString());

        Activity mainActivity = YoFiSdkImp.instance().getMainActivity();
        // When a main activity exists and the floating button is turned on, FUNCTION_CODE 4 is
        // started on that activity with the new token and a GRAVITY of 7. Its callback results are
        // ignored.
        Boolean showFloat = YoFiSdkImp.instance().getIsShowFloatButton();
        if (mainActivity != null && showFloat == true) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("FUNCTION_CODE", 4);
            bundle.putString("ACCESS_TOKEN", token);
            bundle.putInt("GRAVITY", 7);
            intent.putExtras(bundle);

            YoFiSDK.execute(mainActivity, intent, new IFlashCallback() {
                @Override
                public void onSuccess(String info) {

                }

                @Override
                public void onFailed(int code) {

                }
            });
        }

        containerActivity.finish();
    }

    /**
     * Reports the failure code to the SDK login callback, shows the server message and shows the
     * form again, so the user can retry by hand after a failed auto-login.
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void loginFail(int code, String msg) {
        YoFiSdkImp.instance().getLoginCallback().onLoginFailed(code);

        ToastUtils.show(containerActivity, msg);

        mainLayout.setVisibility(View.VISIBLE);

        // For LOGIN_ERROR_903, 904 and 909 it also opens the FUNCTION_CODE 15 PRELOGIN notice: 903
        // uses the addiction_alert_10 text, 904 uses addiction_alert_6, and 909 shows the server's
        // message as it is.
        if (code == WebResult.LOGIN_ERROR_903.code || code == WebResult.LOGIN_ERROR_904.code || code == WebResult.LOGIN_ERROR_909.code) {
            String content = "";
            if (code == WebResult.LOGIN_ERROR_903.code) {
                content = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("addiction_alert_10", "string", containerActivity.getPackageName()));
            } else if (code == WebResult.LOGIN_ERROR_904.code) {
                content = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("addiction_alert_6", "string", containerActivity.getPackageName()));

            } else if (code == WebResult.LOGIN_ERROR_909.code) {
                content = msg;
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("FUNCTION_CODE", 15);
            bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.PRELOGIN.getValue());
            bundle.putString("CONTENT", content);
            intent.putExtras(bundle);

            intent.setClass(containerActivity, ContainerActivity.class);
            containerActivity.startActivityForResult(intent, 0);

            mainLayout.setVisibility(View.VISIBLE);

            // resetLoginProcessing is called here only for those three codes.
            YoFiSdkImp.instance().resetLoginProcessing();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Receives the WECHAT authorization code as the "code" extra and passes each new, non-empty
     * code to wechatLogin exactly once.
     */
    class WeChatBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {
            String code = data.getStringExtra("code");
            if (code == null) {
                return;
            }
            if (code.length() == 0) {
                return;
            }
            // A code already in codeSet is ignored. It is added before wechatLogin starts, so a
            // second broadcast arriving during the request is also dropped.
            boolean hasCode = codeSet.contains(code);
            if (hasCode) {
                return;
            }
            codeSet.add(code);
            wechatLogin(context, code);

        }
    }

}
