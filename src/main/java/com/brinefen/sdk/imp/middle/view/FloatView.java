/*
 * Builds a floating account menu showing the nickname, channel, version and an optional numeric
 * id. Each button becomes a launch of a new ContainerActivity, with a FUNCTION_CODE chosen from
 * the phone-binding and authentication state in UserManager. Every launch uses
 * startActivityForResult with request code 0 and records the current function code as
 * PRE_FUNCTION_CODE. Most launches also forward the ACCESS_TOKEN from this view's extras. When a
 * child screen returns result code 10, onResult closes this menu as well. The close button simply
 * finishes the activity.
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
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.widget.WidgetUtil;

public class FloatView implements IContainerView{

    /**
     * Kept so that onResult, which receives no activity argument, can still finish the menu.
     */
    private ContainerActivity containerActivity;

    public FloatView(final ContainerActivity activity, Bundle bundle) {
        containerActivity = activity;

        // Bundle.getString gives null when the extra is absent, and the value is forwarded
        // unchanged to the child screens.
        final String accessToken = bundle.getString("ACCESS_TOKEN");

        int layoutId = activity.getResources().getIdentifier("yofi_float_main", "layout", activity.getPackageName());
        activity.setContentView(layoutId);

        TextView txtUser = activity.findViewById(activity.getResources().getIdentifier("txt_user", "id", activity.getPackageName()));
        // The label is the localized user_name string, a colon and the SDK nickname, e.g.
        // "Name:player1".
        txtUser.setText(activity.getResources().getString(activity.getResources().getIdentifier("user_name", "string", activity.getPackageName())) + ":" + YoFiSdkImp.instance().getNickname());

        Button btnClose = activity.findViewById(activity.getResources().getIdentifier("btn_close", "id", activity.getPackageName()));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        Button btnPhone = activity.findViewById(activity.getResources().getIdentifier("btn_phone", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnPhone);
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = UserManager.instance().getPhoneNumber();
                // Here null and empty both count as no bound phone and open function 9.
                if (phoneNumber == null || phoneNumber.length() == 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putInt("FUNCTION_CODE", 9);
                    bundle.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
                    bundle.putInt("ADDICITION", -1);
                    bundle.putBoolean("SHOW_BACK", true);
                    bundle.putBoolean("DIRECT_LOGIN", false);
                    bundle.putString("ACCESS_TOKEN", accessToken);

                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 0);
                } else {
                    // With a phone bound, function 101 opens only for an authenticated user.
                    // Otherwise a tip is shown and nothing is launched.
                    if (UserManager.instance().isAuthened() == false) {
                        ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("change_bind_tips", "string", activity.getPackageName())));

                        return;
                    }

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putInt("FUNCTION_CODE", 101);
                    bundle.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
                    bundle.putInt("ADDICITION", -1);
                    bundle.putBoolean("SHOW_BACK", true);
                    bundle.putBoolean("DIRECT_LOGIN", false);
                    bundle.putString("ACCESS_TOKEN", accessToken);

                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 0);
                }
            }
        });

        Button btnPass = activity.findViewById(activity.getResources().getIdentifier("btn_pass", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnPass);
        btnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the empty string counts as unbound here; a null number takes the else
                // branch and opens function 13.
                if ("".equals(UserManager.instance().getPhoneNumber())) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("bind_phone_first", "string", activity.getPackageName())));
                    // The toast and the launch of function 9 happen together, so the tip stays on
                    // screen while the next screen opens.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    bundle.putInt("FUNCTION_CODE", 9);
                    bundle.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
                    bundle.putInt("ADDICITION", -1);
                    bundle.putBoolean("SHOW_BACK", true);
                    bundle.putBoolean("DIRECT_LOGIN", false);
                    bundle.putString("ACCESS_TOKEN", accessToken);

                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    // This launch sends no ADDICITION, SHOW_BACK or DIRECT_LOGIN, so the child
                    // reads its own defaults for those keys.
                    bundle.putInt("FUNCTION_CODE", 13);
                    bundle.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
                    bundle.putString("ACCESS_TOKEN", accessToken);

                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 0);
                }
            }
        });

        Button btnReal = activity.findViewById(activity.getResources().getIdentifier("btn_real", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnReal);
        btnReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An authenticated user gets a toast and no new screen, so function 12 opens only
                // for users not yet authenticated.
                if (UserManager.instance().isAuthened()) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("identited", "string", activity.getPackageName())));
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                bundle.putInt("FUNCTION_CODE", 12);
                bundle.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
                bundle.putBoolean("SHOW_BACK", true);
                bundle.putBoolean("DIRECT_LOGIN", false);
                bundle.putString("ACCESS_TOKEN", accessToken);

                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivityForResult(intent, 0);
            }
        });

        Button btnService = activity.findViewById(activity.getResources().getIdentifier("btn_service", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnService);
        btnService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // This is the only launch that sends no ACCESS_TOKEN.
                bundle.putInt("FUNCTION_CODE", 16);
                bundle.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());

                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivityForResult(intent, 0);
            }
        });

        Button btnSwitch = activity.findViewById(activity.getResources().getIdentifier("btn_switch", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnSwitch);
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                bundle.putInt("FUNCTION_CODE", 10);
                bundle.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
                bundle.putString("ACCESS_TOKEN", accessToken);


                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivityForResult(intent, 0);
                // Passing 0 for both animations opens the new screen without a transition. The
                // call must follow startActivityForResult so that it applies to that launch.
                activity.overridePendingTransition(0, 0);
            }
        });

        TextView channelTextView = activity.findViewById(activity.getResources().getIdentifier("text_channel_id", "id", activity.getPackageName()));
        // The fixed label text is placed before the channel value taken from the SDK singleton.
        channelTextView.setText("渠道号:" + YoFiSdkImp.instance().getAppChannel());

        TextView versionTextView = activity.findViewById(activity.getResources().getIdentifier("text_version", "id", activity.getPackageName()));
        // Debug builds get an extra fixed prefix in front of the same Version: text.
        if (YoFiSdkImp.instance().getIsDebug()) {
            versionTextView.setText("测试版本" + " Version:" + YoFiSdkImp.instance().getVersion());
        } else {
            versionTextView.setText("Version:" + YoFiSdkImp.instance().getVersion());
        }

        TextView toutiaoIdTextView = activity.findViewById(activity.getResources().getIdentifier("t_text", "id", activity.getPackageName()));
        // getIdentifier returns 0 when the string resource does not exist, and getString(0) then
        // throws Resources.NotFoundException, so the host app must define toutiao_id.
        String toutiaoId = activity.getResources().getString(activity.getResources().getIdentifier("toutiao_id", "string", activity.getPackageName()));
        // The value must parse as an integer, or Integer.valueOf throws NumberFormatException. "0"
        // or a negative value hides the view, while e.g. "12345" shows it.
        if (null != toutiaoId && Integer.valueOf(toutiaoId) > 0) {
            toutiaoIdTextView.setVisibility(View.VISIBLE);
            toutiaoIdTextView.setText(toutiaoId);
        } else {
            toutiaoIdTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false from these hooks leaves events to the activity.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Result code 10 from any child launched above also finishes this menu; any other code
        // leaves it open.
        if (resultCode == 10) {
            containerActivity.finish();
        }
    }

    @Override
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
