/*
 * Lets a user whose phone number is already stored request an SMS code and then confirm that
 * number with an ID number and the code. The send button starts a once-a-second Timer countdown
 * that relabels the button and re-enables it at zero, and onDestory cancels the same timer field.
 * The confirm button checks the ID length and a non-empty code, then calls
 * LittleApiImp.verifyOldPhone. On code 0 it opens a new ContainerActivity with function code 9,
 * carrying the returned request id and the flags received in the launch bundle, and then finishes
 * with result 101. The tip text shows the stored number with four digits masked.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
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

public class VerificationBindView implements IContainerView {

	private EditText editIdCard;
	Button btnVerify;
	private EditText editVerify;
	private TextView tvTips;
	/**
	 * showback, directLogin and addicition come from the launch bundle and are passed on unchanged
	 * to the next screen.
	 */
	boolean showback = false;
	boolean directLogin = false;
	private ContainerActivity activity;
	int addicition = 0;
	/**
	 * A new Timer is made on each successful code request. It is cancelled when the countdown hits
	 * zero or in onDestory.
	 */
	private Timer timer;

	@Override
	public void onDestory() {
		// The code countdown must not go on posting to the finished screen.
		if (timer != null) {
			timer.cancel();
		}
	}

	public VerificationBindView(final ContainerActivity activity, Bundle bundle) {
		this.activity = activity;

		activity.setContentView(activity.getResources().getIdentifier(
				"verification_bind", "layout", activity.getPackageName()));

		editIdCard = activity.findViewById(activity.getResources()
				.getIdentifier("edit_idcard", "id", activity.getPackageName()));
		btnVerify = activity.findViewById(activity.getResources()
				.getIdentifier("btn_verify", "id", activity.getPackageName()));
		editVerify = activity.findViewById(activity.getResources()
				.getIdentifier("edit_verify", "id", activity.getPackageName()));
		tvTips = activity.findViewById(activity.getResources()
				.getIdentifier("tv_tips", "id", activity.getPackageName()));

		Button btnOk = activity.findViewById(activity.getResources()
				.getIdentifier("btn_ok", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnOk);

		// Missing bundle keys read as false or 0.
		showback = bundle.getBoolean("SHOW_BACK");
		directLogin = bundle.getBoolean("DIRECT_LOGIN");
		addicition = bundle.getInt("ADDICITION");
		Button btnBack = activity.findViewById(activity
				.getResources().getIdentifier("btn_back", "id",
						activity.getPackageName()));
		// Without SHOW_BACK the back button is hidden; when shown, it ends the screen with result
		// 101.
		if (showback) {
			btnBack.setVisibility(View.VISIBLE);
		} else {
			btnBack.setVisibility(View.GONE);
		}
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.setResult(101);
				activity.finish();
			}
		});

		btnVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 调用接口获取验证码
				final String phone = UserManager.instance()
						.getPhoneNumber();
				// An empty stored number stops the request with a "no account" toast before any
				// dialog is shown.
				if (phone.length() == 0) {
					ToastUtils.show(activity, activity.getResources()
							.getString(
									activity.getResources().getIdentifier(
											"yofi_no_account", "string",
											activity.getPackageName())));
					return;
				}
				String account;
				// An 11-character number is treated as lacking a country prefix, so "+" and the
				// region_code string resource are put in front of it. For example, "13812345678"
				// becomes "+" + region_code + "13812345678". Any other length is sent as stored.
				if (phone.length() == 11) { // 手机号码没有加region_code
					account = ("+" + activity.getResources().getString(
							activity.getResources().getIdentifier(
									"region_code", "string",
									activity.getPackageName()))
							+ phone);
				} else {
					account = phone;
				}
				final LoadingDialog dialog = new LoadingDialog(activity, "");
				dialog.show();

				Integer channelId = YoFiSdkImp.instance()
						.getAppChannel();
				
				String version = CommonUtils.instance().getAppVersionName(activity);
				WebAPI.getVerifyCode(account, 4, channelId,
						version, activity.getPackageName(),
						new WebAPICallback() {

							@Override
							public void onSuccess(JSONObject responseJson) {
								dialog.dismiss();
								// The button is disabled before the countdown starts, so the user
								// cannot send a second request while it runs.
								changeButton(false);
								timer = new Timer();
								timer.schedule(new TimerTask() {
									// ticker starts at 61 and is decremented before it is shown.
									// With no initial delay and a 1000 ms period, "60" appears at
									// once and 0 is reached about 60 seconds later.
									int ticker = 61;

									@Override
									public void run() {
										ticker--;
										// The run method executes on the Timer thread, so the
										// label is set through runOnUiThread. The posted Runnable
										// reads ticker when it executes, not when it is posted.
										activity.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												btnVerify.setText(String
														.valueOf(ticker));
											}
										});
										if (ticker == 0) {
											// Cancelling from inside the task stops any further
											// runs. changeButton(true) then restores the label and
											// enables the button.
											timer.cancel();
											changeButton(true);
										}
									}
								}, 0, 1000); // 每隔1秒刷新一次

							}

							@Override
							public void onFailure(int code, String msg) {
								dialog.dismiss();
								ToastUtils.show(activity, msg);
							}
						});
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String identityId = editIdCard.getText().toString()
						.trim();
				if (identityId.length() == 0) {
					ToastUtils.show(activity, activity.getResources()
							.getString(
									activity.getResources().getIdentifier(
											"identitify_id_empty", "string",
											activity.getPackageName())));
					return;
				}
				// Only ID numbers of exactly 15 or 18 characters after trimming pass this check.
				// The verify code is not trimmed.
				if (identityId.length() != 15 && identityId.length() != 18) {
					ToastUtils.show(activity, activity.getResources()
							.getString(
									activity.getResources().getIdentifier(
											"identitify_id_length_err",
											"string", activity.getPackageName())));
					return;
				}

				String verifyCode = editVerify.getText().toString();
				if (verifyCode.length() == 0) {
					ToastUtils.show(activity, activity.getResources()
							.getString(
									activity.getResources().getIdentifier(
											"yofi_no_verifycode", "string",
											activity.getPackageName())));
					return;
				}

				// The number is sent here as stored, without the region prefix added for the code
				// request.
				String phone = UserManager.instance().getPhoneNumber();

				final LoadingDialog dialog = new LoadingDialog(activity, "");
				dialog.show();

				LittleApiImp.verifyOldPhone(YoFiSdkImp.instance().getAccessToken(), phone, verifyCode, identityId,
						new WebAPICallback() {

							@Override
							public void onSuccess(JSONObject responseJson) {
								dialog.dismiss();
								String requestId = null;
								String msg = null;
								// The fields are read in order. If parsing throws, the fields not
								// yet read keep the initial values set above.
								int code = 0;
								try {
									code = responseJson.getInt("code");
									msg = responseJson.getString("msg");
									JSONObject data = responseJson
											.getJSONObject("data");
									requestId = data.getString("requestId");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}

								if (code == 0) {

									// The next screen receives function code 9 and this screen's
									// function code as PRE_FUNCTION_CODE. It also gets the
									// forwarded flags, the request id from the reply and the
									// current access token.
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putInt("FUNCTION_CODE", 9);
									bundle.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
									bundle.putInt("ADDICITION", addicition);
									bundle.putBoolean("SHOW_BACK",
											showback);
									bundle.putBoolean("DIRECT_LOGIN",
											directLogin);
									bundle.putString("REQUEST_ID",
											requestId);
									bundle.putString("ACCESS_TOKEN",
											YoFiSdkImp.instance().getAccessToken());
									intent.putExtras(bundle);
									intent.setClass(activity,
											ContainerActivity.class);
									activity.startActivityForResult(intent, 0);
									// This screen closes right after launching the next one and
									// reports 101 to its own caller.
									activity.setResult(101);
									activity.finish();
								} else {
									if (msg != null) {
										ToastUtils.show(activity, msg);
									}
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

		// 设置提示文字
		String phone = UserManager.instance().getPhoneNumber();
		// With no stored number the tip line is hidden.
		if ("".equals(phone)) {
			tvTips.setVisibility(View.GONE);
		} else {
			StringBuilder maskedPhone = new StringBuilder(phone);
			// Characters at indexes 6 through 9 are replaced. "13812345678" becomes "138123****8".
			// StringBuilder.replace throws if the number is shorter than 6 characters.
			maskedPhone.replace(6, 10, "****");
			String tips = tvTips.getText().toString();
			// The tip text from the layout is used as a format pattern, and the masked number is
			// its single argument.
			tvTips.setText(String.format(tips, maskedPhone.toString()));
		}
	}

	/**
	 * Posts to the UI thread because it is called from the Timer thread. Enabling also puts the
	 * verify_button_text label back, while disabling keeps the current text.
	 */
	private void changeButton(final boolean enable) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (enable) {
					btnVerify.setText(activity.getResources().getString(
							activity.getResources().getIdentifier(
									"verify_button_text", "string",
									activity.getPackageName())));
				}
				btnVerify.setEnabled(enable);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
