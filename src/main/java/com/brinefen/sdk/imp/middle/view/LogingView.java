/*
 * Shows a login-in-progress screen with the user's nickname and a spinning image. After two
 * seconds it finishes the activity with result 1801 and the LOGIN_TYPE it was given. A switch
 * button ends it earlier with result 18. The Timer fires on its own thread, so the finish is
 * posted to a Handler bound to the constructing thread, and onDestory cancels both so nothing runs
 * after teardown.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 正在登录界面
 */
public class LogingView implements IContainerView {

	private Handler mHandler = new Handler();

	private Timer timer;

	public LogingView(final ContainerActivity activity, Bundle bundle) {
		int layoutId = activity.getResources().getIdentifier("loging", "layout", activity.getPackageName());
		activity.setContentView(layoutId);

		final int loginType = bundle.getInt("LOGIN_TYPE");

		TextView userNameTextView = activity.findViewById(activity.getResources().getIdentifier("tv_nickname", "id", activity.getPackageName()));
		String username = UserManager.instance().getNickname();
		// Names longer than 10 characters keep their first 10 and end in "...", so a 14-character
		// name shows as 13 characters. The nickname must be non-null, since its length is read
		// directly.
		if (username.length() > 10) {
			StringBuilder strBuilder = new StringBuilder(username);
			strBuilder.replace(10, username.length(), "...");
			userNameTextView.setText(strBuilder.toString());
		} else {
			userNameTextView.setText(UserManager.instance().getNickname());
		}

		ImageView imgCircle = activity.findViewById(activity.getResources().getIdentifier("img_circle", "id", activity.getPackageName()));
		Animation animation = AnimationUtils.loadAnimation(activity, activity.getResources().getIdentifier("rotate_repeat", "anim", activity.getPackageName()));
		imgCircle.startAnimation(animation);

		Button btnSwitch = activity.findViewById(activity.getResources().getIdentifier("btn_switch", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnSwitch);
		btnSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If pressed within the first two seconds, this finishes first and the caller
				// receives 18.
				activity.setResult(18);

				activity.finish();
			}
		});

		timer = new Timer();
		// The task runs once, 2000 ms after scheduling, on the Timer's background thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.putExtra("LOGIN_TYPE", loginType);
						// The caller gets back the same LOGIN_TYPE it passed in, alongside result
						// code 1801.
						activity.setResult(1801, intent);
						activity.finish();
					}
				});
			}
		}, 2000);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void onResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onDestory() {
		// Cancelling the timer stops a task that has not yet fired. Removing all callbacks drops a
		// finish that was already posted but has not yet run.
		timer.cancel();
		mHandler.removeCallbacksAndMessages(null);
	}
}
