/*
 * Shows a service rating form inside a VerticalContainerActivity and sends the answers to
 * LittleApiImp.evaluateChat. Two radio groups write the shared fields score and isOk, and each
 * change calls setClick, which enables the commit button once both have a real value. Tapping
 * commit sends the access token, the closing time taken from the launch bundle, the yes/no answer,
 * the typed remark and the score. A reply with code 0 opens a ServiceDialog whose cancel ends the
 * screen with result 101, while any other reply or a failure shows the server message as a toast.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.dialog.ServiceDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;

import org.json.JSONObject;

public class ServiceAppraiseView implements IContainerView {

	Activity activity;
	Button btn_commit;
	/**
	 * Sentinel 3 means the yes/no question is unanswered; the rg2 listener sets 1 for yes and 0
	 * for no.
	 */
	int isOk = 3;
	/**
	 * Sentinel 0 means no rating yet; the first radio group sets 1, 2 or 3.
	 */
	int score = 0;
	EditText et_content;
	String closeTime;

	@Override
	public void onDestory() {
	}

	public ServiceAppraiseView(final VerticalContainerActivity activity,
			Bundle bundle) {
		this.activity = activity;
		// Bundle.getLong returns 0 when "createTime" is absent, so closeTime becomes "0" in that
		// case and is sent as is.
		closeTime = String.valueOf(bundle.getLong("createTime"));

		// The layout and every view are found by resource name at runtime through getIdentifier
		// rather than through generated ids.
		activity.setContentView(activity.getResources().getIdentifier(
				"serciveappraise", "layout", activity.getPackageName()));

		activity.findViewById(
				activity.getResources().getIdentifier("btn_back", "id",
						activity.getPackageName())).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						activity.finish();

					}
				});
		btn_commit = activity.findViewById(activity.getResources()
				.getIdentifier("btn_commit", "id", activity.getPackageName()));
		btn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evaluateChat();
			}
		});
		et_content = activity.findViewById(activity.getResources()
				.getIdentifier("et_content", "id", activity.getPackageName()));

		RadioGroup radioGroup = activity.findViewById(activity
				.getResources().getIdentifier("radioGroup", "id",
						activity.getPackageName()));

		final RadioButton radio_1 = activity
				.findViewById(activity.getResources().getIdentifier("radio_1",
						"id", activity.getPackageName()));
		final RadioButton radio_2 = activity
				.findViewById(activity.getResources().getIdentifier("radio_2",
						"id", activity.getPackageName()));
		final RadioButton radio_3 = activity
				.findViewById(activity.getResources().getIdentifier("radio_3",
						"id", activity.getPackageName()));

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// The checked id is matched against the three looked-up buttons, and an id
						// matching none of them leaves the previous score in place.
						if (checkedId == radio_1.getId()) {
							score = 1;
						} else if (checkedId == radio_2.getId()) {
							score = 2;
						} else if (checkedId == radio_3.getId()) {
							score = 3;
						}
						// Both groups call setClick, so the button is enabled by whichever
						// question is answered last.
						setClick();

					}
				});

		RadioGroup rg2 = activity.findViewById(activity
				.getResources().getIdentifier("rg2", "id",
						activity.getPackageName()));

		final RadioButton rb_yes = activity
				.findViewById(activity.getResources().getIdentifier("rb_yes",
						"id", activity.getPackageName()));
		final RadioButton rb_no = activity
				.findViewById(activity.getResources().getIdentifier("rb_no",
						"id", activity.getPackageName()));

		rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == rb_yes.getId()) {
					isOk = 1;
				} else if (checkedId == rb_no.getId()) {
					isOk = 0;
				}
				setClick();

			}
		});

	}

	private void setClick() {

		// This only ever enables the button, and once both fields leave their sentinels no
		// listener path sets them back.
		if (score != 0 && isOk != 3) {
			btn_commit.setEnabled(true);
		}
	}

	private void evaluateChat() {

		// All values are read at tap time, so the remark may be an empty string.
		String accessToken = YoFiSdkImp.instance().getAccessToken();
		String remark = et_content.getText().toString();
		LittleApiImp.evaluateChat(accessToken, closeTime,
				String.valueOf(isOk), remark, String.valueOf(score),
				new WebAPICallback() {

					@Override
					public void onSuccess(JSONObject res) {
						try {
							int code = res.getInt("code");
							// Only code 0 counts as success; any other code is shown to the user
							// using the reply's "msg" field.
							if (code == 0) {
								// 创建提交完美反馈客服dialog
								ServiceDialog serviceDialog = new ServiceDialog(
										activity);
								serviceDialog
										.setDialogInterface(new ServiceDialog.Callback() {

											@Override
											public void onCancel() {
												// Result 101 reaches the caller only after the user
												// closes the confirmation dialog.
												activity.setResult(101);
												activity.finish();
											}
										});
								serviceDialog.show();
							} else {
								String msg = res.getString("msg");
								ToastUtils.show(activity, msg);
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						// The failure message from the callback is shown unchanged.
						ToastUtils.show(activity, msg);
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
