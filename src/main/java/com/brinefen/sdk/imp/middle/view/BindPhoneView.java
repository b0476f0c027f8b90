/*
 * Runs a screen hosted in ContainerActivity where the user binds a phone number to the account.
 * The constructor reads the token, request id, flags and type from the launch bundle, wires the
 * views and installs the click handlers. One handler requests an SMS code and counts down on its
 * button. Another validates the form and calls startBindPhone, which submits the bind. On success
 * the account data goes into UserManager and YoFiSdkImp, and then the code opens the real-name
 * screen, reports a login success, or only sets result 9. The screen closes after 1.5 s in each of
 * these cases. The timer field is shared between the code request and onDestory.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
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
import com.brinefen.sdk.web.WebResult;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every layout, view, string and drawable is found by name through getIdentifier in the app's own
 * package, so each name used here must exist in the host app's resources.
 */
public class BindPhoneView implements IContainerView{
	private ContainerActivity activity;
	private EditText editUser;
	private EditText editVerify;
	private EditText editPassword;
	private Button btnVerify;
	/**
	 * Starts as true in the constructor, so the first tap on the eye button switches the field to
	 * hidden input.
	 */
	private boolean passwordVisible;
	private String accessToken;
	/**
	 * Becomes true only when UserManager holds no phone number. Only then does the OK handler
	 * require and check a password.
	 */
	private boolean needPassword;
	private String requestId;
	private Timer timer;
	/**
	 * Read from the "ADDICITION" bundle key. startBindPhone compares it with PRETOURIST to decide
	 * whether the under-18 timer is handled.
	 */
	private int type;
	/**
	 * The default of true is always replaced in the constructor. Bundle.getBoolean returns false
	 * when "DIRECT_LOGIN" is absent.
	 */
	boolean directLogin = true;
	public BindPhoneView(final ContainerActivity activity, final Bundle bundle) {
		this.activity = activity;
		activity.setContentView(activity.getResources().getIdentifier("bind_phone" , "layout", activity.getPackageName()));
		// Sent with the bind request, and passed on to the login result, the real-name screen and
		// the float button.
		accessToken = bundle.getString("ACCESS_TOKEN");
		boolean showBack = bundle.getBoolean("SHOW_BACK");
		directLogin = bundle.getBoolean("DIRECT_LOGIN");
		type = bundle.getInt("ADDICITION");

		passwordVisible = true;
		
		editUser = activity.findViewById(activity.getResources().getIdentifier("edit_user" , "id", activity.getPackageName()));
		editVerify = activity.findViewById(activity.getResources().getIdentifier("edit_verify" , "id", activity.getPackageName()));
		editPassword = activity.findViewById(activity.getResources().getIdentifier("edit_pwd" , "id", activity.getPackageName()));
		
		needPassword = false;

		RelativeLayout layoutPass = activity.findViewById(activity.getResources().getIdentifier("layout_pass" , "id", activity.getPackageName()));
		View lineView = activity.findViewById(activity.getResources().getIdentifier("password_line" , "id", activity.getPackageName()));

        // No bound phone yet: a password has to be set as well
        if("".equals(UserManager.instance().getPhoneNumber())){
            layoutPass.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            needPassword = true;
        }
		
		// Sent unchanged with the bind request.
		requestId = bundle.getString("REQUEST_ID");
		
		btnVerify = activity.findViewById(activity.getResources().getIdentifier("btn_verify" , "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnVerify);
		btnVerify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String username = editUser.getText().toString().trim();
				// The input is trimmed first, so a field holding only spaces counts as empty here.
				if(username.length() == 0) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_account" , "string", activity.getPackageName())));
					return;
				}
				
				// The trimmed entry must be exactly 11 characters. For example, 10 or 12
				// characters both show the length toast and no code is requested.
				if(username.length() != 11) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_account_length_too_short" , "string", activity.getPackageName())));
					return;
				}
				
				// Builds the full number as "+", then the region_code string, then the 11
				// characters. startBindPhone builds the phone number the same way, so the code and
				// the bind refer to the same number.
				final String account = "+" + activity.getResources().getString(activity.getResources().getIdentifier("region_code" , "string", activity.getPackageName())) + username;
				
				final LoadingDialog dialog = new LoadingDialog(activity, "");
				dialog.show();
				Integer channelId = YoFiSdkImp.instance().getAppChannel();
				String version = CommonUtils.instance().getAppVersionName(activity);
				// The loading dialog is dismissed in both callbacks, so it never stays open after
				// a reply.
				WebAPI.getVerifyCode(account, 3, channelId, version,	activity.getPackageName(), new WebAPICallback() {
					
					@Override
					public void onSuccess(JSONObject res) {
						dialog.dismiss();
						// The button is disabled before the timer starts, so no second request can
						// be sent during the countdown.
						changeButton(false);
						timer = new Timer();
						// Countdown on the button before a new code can be requested
						timer.schedule(new TimerTask() {
							
							// The value is decremented before it is shown. The first tick, at
							// delay 0, shows 60. After 61 ticks one second apart it reaches 0, the
							// timer is cancelled and the button is re-enabled.
							int ticker = 61;
							
							@Override
							public void run() {
								ticker--;
								// TimerTask runs on the timer's own thread, so the label change is
								// posted to the UI thread.
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										btnVerify.setText(String.valueOf(ticker));
									}
								});
								// At 0 the label "0" is posted first. changeButton then replaces
								// it with the normal button text, also on the UI thread.
								if(ticker == 0) {
									timer.cancel();
									changeButton(true);
								}
							}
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
		
		final Button btnPasswordShow = activity.findViewById(activity.getResources().getIdentifier("btn_password_visible" , "id", activity.getPackageName()));
		btnPasswordShow.setOnClickListener(new OnClickListener() {
			
			@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
			@Override
			public void onClick(View v) {
				// Each tap flips between plain password input and visible-password input, and
				// swaps the eye icon to match.
				if(passwordVisible) {
					passwordVisible = false;
					editPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					btnPasswordShow.setBackgroundResource(activity.getResources().getIdentifier("btn_password_close_2x" , "drawable", activity.getPackageName()));

				} else {
					passwordVisible = true;
					editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					btnPasswordShow.setBackgroundResource(activity.getResources().getIdentifier("btn_password_open_2x" , "drawable", activity.getPackageName()));
				}
			}
		});
		
		Button btnOk = activity.findViewById(activity.getResources().getIdentifier("btn_ok" , "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnOk);
        btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This check is only for emptiness. The 11-character rule is applied only when a
				// code is requested, and startBindPhone trims the value again.
				String username = editUser.getText().toString();
				if(username.length() == 0) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_account" , "string", activity.getPackageName())));
					return;
				}
				
				String verifyCode = editVerify.getText().toString();
				if(verifyCode.length() == 0) {
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_verifycode" , "string", activity.getPackageName())));
					return;
				}

				// Password rules apply only when the password row was shown. Length must be 6 to
				// 20, so 5 characters show the length toast, and isValidPassword is checked last.
				if(needPassword){
				    String password = editPassword.getText().toString();
				    if(password.length() == 0) {
						ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_no_password" , "string", activity.getPackageName())));
						return;
					}
					if(password.length() < 6 || password.length() > 20) {
						ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("yofi_password_length_too_short" , "string", activity.getPackageName())));
						return;
					}
					if(!CommonUtils.instance().isValidPassword(password)){
						ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("login_password_hint" , "string", activity.getPackageName())));
						return;
					}
				}
				startBindPhone();
			}
		});
		
		Button btnBack = activity.findViewById(activity.getResources().getIdentifier("btn_back" , "id", activity.getPackageName()));
		if(showBack) {
			btnBack.setVisibility(View.VISIBLE);
		}
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result code 9 is the same one set after a bind with no login callback and after
				// the real-name hand-off.
				activity.setResult(9);
				activity.finish();
			}
		});
	}
	
	/**
	 * Posts to the UI thread, so it can be called from the timer thread. Enabling restores the
	 * default label. Disabling keeps the current text.
	 */
	private void changeButton(final boolean enable){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(enable) {
					btnVerify.setText(activity.getResources().getString(activity.getResources().getIdentifier("verify_button_text" , "string", activity.getPackageName())));
				}
				btnVerify.setEnabled(enable);
			}
		});
	}

	@Override
	public void onResume() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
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

	/**
	 * Cancelling the timer also stops a countdown that is still running.
	 */
	@Override
	public void onDestory() {
		// The code countdown must not go on touching the views of the finished screen.
		if(timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Called only from the OK handler after validation. It reads the inputs again, trimming each
	 * one.
	 */
	private void startBindPhone() {
		// The field is copied into a local before the callbacks run, and those callbacks read the
		// copy.
		final int type = this.type;
		final String username = editUser.getText().toString().trim();
		final String phone = "+" + activity.getResources().getString(activity.getResources().getIdentifier("region_code" , "string", activity.getPackageName())) + username;
		final String password = editPassword.getText().toString().trim();
		String verifycode = editVerify.getText().toString().trim();
		
		final LoadingDialog dialog = new LoadingDialog(activity, "");
		dialog.show();
		
		LittleApiImp.bindPhone(accessToken, phone, password, requestId, verifycode, new WebAPICallback() {

			@Override
			public void onSuccess(JSONObject res) {
				int code = 0;
				String nickname = "";
				String msg = "";
				boolean authen = false;
				String idCard = "";
				// Defaults to 18 when the reply has no age. In the PRETOURIST branch that counts
				// as adult and leads to stopTimer.
				int age = 18;
				String pass;
				// An empty password, as happens when the password row was hidden, falls back to
				// the password already stored in UserManager. This keeps the saved credentials
				// usable.
				if(password.length() == 0){
					pass = UserManager.instance().getPassword();
				}else{
					pass = password;
				}
				try {
					code = res.getInt("code");
					msg = res.getString("msg");
					JSONObject data = res.getJSONObject("data");
					
					// Optional fields are read only when present. Any absent field keeps its
					// default from above.
					if(data.has("isAuthentication")){
						authen = data.getBoolean("isAuthentication");
					}
					
					if(data.has("idCard")){
						idCard = data.getString("idCard");
					}
					
					if(data.has("age")){
						age = data.getInt("age"); 
					}
					
					if(data.has("nickname")){
						nickname = data.getString("nickname");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				dialog.dismiss();
				// A code of 0 means success. Any other code only shows the server message, and the
				// screen stays open.
				if(code == 0) {
					// Saves the account under login type PHONE, together with the trimmed number
					// without its prefix and the chosen password. The full "+" number is stored
					// separately as the phone.
					UserManager.instance().saveUserInfo(username, pass, Constants.LOGIN_TYPE.PHONE.getValue(), nickname);
					UserManager.instance().put(username, pass);
                    UserManager.instance().setPhoneNumber(phone);
					YoFiSdkImp.instance().setPhone(phone);
					UserManager.instance().setAuthen(authen);
					UserManager.instance().setAge(age);
					UserManager.instance().setTourist(false);
					YoFiSdkImp.instance().setNickname(nickname);
					
					ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("bind_success" , "string", activity.getPackageName())));
					if(!authen){
						// Not yet authenticated: continue with real-name registration
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// Passes this screen's own function code as PRE_FUNCTION_CODE. Back is
						// hidden, and directLogin and the token are carried over.
						bundle.putInt("FUNCTION_CODE", 12);
						bundle.putInt("PRE_FUNCTION_CODE", activity.getFunctionCode());
						bundle.putBoolean("SHOW_BACK", false);
						bundle.putBoolean("DIRECT_LOGIN", directLogin);
						bundle.putString("ACCESS_TOKEN", accessToken);
						intent.putExtras(bundle);
						intent.setClass(activity, ContainerActivity.class);
						activity.startActivity(intent);
						// The finish is delayed by 1500 ms on a background thread, so the UI
						// thread is not blocked while it waits.
						new Thread(new Runnable() {
                            
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1500);
                                    activity.setResult(9);
                                    activity.finish();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
					} else {
						// A login (PRETOURIST or DIRECT_LOGIN) is finished here. For PRETOURIST the
						// timer is started only when an idCard came back and the age is under 18.
						// Otherwise any running timer is stopped.
						if(type == Constants.ADDICITION_TYPE.PRETOURIST.getValue() || directLogin){
							if(type == Constants.ADDICITION_TYPE.PRETOURIST.getValue()){
								if(!idCard.equals("")&&age<18){
									UserManager.instance().startTimer(idCard);
								} else{
									UserManager.instance().stopTimer();
								}
							}

							// The login result carries code 0, the token, the authentication flag,
							// the user id and the phone just stored in YoFiSdkImp.
							JSONObject obj = new JSONObject();
							try {
								obj.put("code", 0);
								obj.put("accessToken", accessToken);
								obj.put("authened", authen);
								obj.put("msg", "ok");
                                obj.put("userId", YoFiSdkImp.instance().getUserId());    
                                obj.put("phone", YoFiSdkImp.instance().getPhone());                      
							} catch (JSONException e) {
								e.printStackTrace();
							}
							YoFiSdkImp.instance().getLoginCallback().onLoginSuccess(obj.toString());

							Activity mainActivity = YoFiSdkImp.instance().getMainActivity();
							Boolean showFloat = YoFiSdkImp.instance().getIsShowFloatButton();
							// showFloat is a Boolean, so it is unboxed here. The float button is
							// requested only when a main activity is registered.
							if(mainActivity != null && showFloat){
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								// Launches function 4 with gravity 7 and the token through
								// YoFiSDK.execute. Both callbacks ignore the outcome.
								bundle.putInt("FUNCTION_CODE", 4);
								bundle.putString("ACCESS_TOKEN", accessToken);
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
						} else {
							// A bind from the user center sends no login callback. The result is set,
							// and the screen closes after 1.5 s.
							activity.setResult(9);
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
					}

				} else {
					ToastUtils.show(activity, msg);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				dialog.dismiss();
				// Token error 111 shows the alert and reports a logout of type "2" to the login
				// callback. This screen is not closed here.
				if(code == WebResult.TOKEN_ERROR_111.code) {
					String alertText = activity.getResources().getString(activity.getResources().getIdentifier("addiction_alert_16", "string", activity.getPackageName()));
					ToastUtils.show(activity, alertText);

					JSONObject result = new JSONObject();
					try {
						result.put("type", "2");
					} catch (JSONException e) {
					}

					YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(result.toString());
				} else {
					ToastUtils.show(activity, msg);
				}
			}
		});
	}
}
