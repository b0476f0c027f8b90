/*
 * Shows a small floating button in a non-focusable dialog window over the host activity, and runs
 * play-time checks for minors and tourists while the dialog is up. onCreate places the window at a
 * side edge and starts three Timers. It also wires touch handling that drags the window, snaps it
 * to the nearer edge and opens the container screen on a second tap. The Timer threads only post
 * Messages; the fade handler and onlineHandler act on them on the thread that built the dialog.
 * Those handlers share params, windowSize, timeCount and the touch counter with the touch
 * listener. dismiss stops the two online timers.
 */
package com.brinefen.sdk.imp.middle.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.notchlib.utils.ScreenUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FloatDialog extends Dialog{
	/**
	 * Host activity, used to resolve resources by name, test orientation and launch
	 * ContainerActivity.
	 */
	private Activity activity;
	/**
	 * Sent as ACCESS_TOKEN when a tap opens the container screen; it stays empty until
	 * setAccessToken is called.
	 */
	private String accessToken = "";
	
	private ImageView floatButton;

	/**
	 * 1 starts the button on the left edge; any other value starts it on the right edge, in
	 * portrait.
	 */
	private int startSide;
	/**
	 * Fraction of screen height used as the starting y in portrait.
	 */
	private float startHeightRatio;
	private View view;
	/**
	 * The dialog window's attributes; with TOP|LEFT gravity, x and y are offsets from the top-left
	 * corner, and each change takes effect only through setAttributes.
	 */
	private WindowManager.LayoutParams params;
	private float initialTouchX, initialTouchY;
	/**
	 * Set once the minor block screen has been launched, so later ticks do not launch it again;
	 * reset in onCreate.
	 */
	private boolean mIntercepeted;

	/**
	 * One-shot flag for the warning screen, shared by the minor and the tourist checks, so a
	 * warning from either path suppresses the other.
	 */
	private boolean mTiped;

	/**
	 * One-shot flag for the tourist block screen.
	 */
	private boolean mTouristTimed;
	/**
	 * Handles fade ticks from startTimer. Each tick lowers timeCount and sets alpha to 200 - (20 -
	 * timeCount) * 7: from 20, the first tick gives 19 and alpha 193, and the tick that reaches 1
	 * gives 67. On that tick the view slides partly off its nearer edge and the touch counter
	 * resets. The timer is then stopped.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			if (msg.arg1 == 0) {				/* fade the idle float button, then tuck it against the edge */
				if (timeCount > 0) {
					timeCount--;
					floatButton.getBackground().setAlpha(200 - (20 - timeCount) * 7);
					if (timeCount == 1) {
						// Portrait: a button on the left half slides 120 px left, one on the right
						// half slides right by its width minus 100 px; fillAfter keeps it at the
						// shifted spot after the animation ends.
						if(ScreenUtil.isPortrait(activity)){
							if (params.x <= windowSize.x / 2) {
								AnimationSet animationSet = new AnimationSet(true);
								TranslateAnimation translateAnimation = new TranslateAnimation(0, -120, 0, 0);
								animationSet.setDuration(500);
								animationSet.addAnimation(translateAnimation);
								animationSet.setFillAfter(true);
								view.startAnimation(animationSet);
							} else if (params.x > windowSize.x / 2) {
								Log.d("YoFiSdk", params.x + "" + view.getWidth());
								AnimationSet animationSet = new AnimationSet(true);
								TranslateAnimation translateAnimation = new TranslateAnimation(0, view.getWidth() - 100, 0, 0);
								animationSet.setDuration(500);
								animationSet.addAnimation(translateAnimation);
								animationSet.setFillAfter(true);
								view.startAnimation(animationSet);
							}
						}
						else {
							// Landscape uses y instead, sliding up or down toward the nearer
							// horizontal edge.
							if (params.y <= windowSize.y / 2) {
								AnimationSet animationSet = new AnimationSet(true);
								TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -120);
								animationSet.setDuration(500);
								animationSet.addAnimation(translateAnimation);
								animationSet.setFillAfter(true);
								view.startAnimation(animationSet);
							} else if (params.y > windowSize.y / 2) {
								Log.d("YoFiSdk", params.y + "" + view.getHeight());
								AnimationSet animationSet = new AnimationSet(true);
								TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, view.getHeight() - 100);
								animationSet.setDuration(500);
								animationSet.addAnimation(translateAnimation);
								animationSet.setFillAfter(true);
								view.startAnimation(animationSet);
							}
						}


						// With the counter at 0, the next ACTION_DOWN counts as a first touch and
						// only reveals the button instead of allowing an open.
						secondTouchOnFloatView = 0;
						if(timer != null){
							timer.cancel();
							timer = null;
						}
					}
				}
			}
		};
	};
	
	/**
	 * Handles the once-a-second online ticks: what 1 is the minor check, what 2 the tourist check.
	 * Either may launch ContainerActivity with FUNCTION_CODE 15, an ADDICITION type, and a string
	 * resource looked up by name as CONTENT.
	 */
	@SuppressLint("HandlerLeak")
	Handler onlineHandler = new Handler() {
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			
			if(msg.what == 1){		//online time control for authenticated minors
				// Called before the age and force checks, so it runs on every what-1 tick, adults
				// included.
				UserManager.instance().excuteTimer();
				boolean isForceAuthen = YoFiSdkImp.instance().isForceAuthen();
				//adult user, nothing to do
				if(UserManager.instance().getAge() >= 18){
					return;
				}
				
				//authentication not forced, nothing to do
				if(! isForceAuthen){
					return;
				}
				
				boolean intercepet = false;
				boolean tip = false;
				
				// Curfew: a time before 08:00:00 or at or after 22:00:00 local time today sets
				// intercept whatever the online time is.
				long curTime = System.currentTimeMillis();
				
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				
				calendar.set(year, month, day, 22, 0, 0);
				Date endDate = calendar.getTime();
				
				if(curTime >= endDate.getTime()){							/* play is allowed from 8:00 to 22:00 */
					intercepet = true;
				}
				
				calendar.set(year, month, day, 8, 0, 0);
				Date startDate = calendar.getTime();
				
				if(curTime < startDate.getTime()){
					intercepet = true;
				}
				
				
				boolean holiday = UserManager.instance().isHoliday();
				
				// Both the debug and non-debug branches apply the same thresholds. On a holiday
				// the warning starts at 10500 and the block at 10800; otherwise they start at 5100
				// and 5400. The 300 gap means the warning comes first.
				if(YoFiSdkImp.instance().getIsDebug()){
					if(holiday){
						if(UserManager.instance().getOnlineTime() >= 10800){
							intercepet = true;
						}
						
						if(UserManager.instance().getOnlineTime() >= 10500){
							tip = true;
						}
					}
					else if(YoFiSdkImp.instance().getIsDebug()){
						if(UserManager.instance().getOnlineTime() >= 5400){
							intercepet = true;
						}
						
						if(UserManager.instance().getOnlineTime() >= 5100){
							tip = true;
						}
					}
					else{
						if(UserManager.instance().getOnlineTime() >= 5400){
							intercepet = true;
						}
						
						if(UserManager.instance().getOnlineTime() >= 5100){
							tip = true;
						}
					}
				}
				else{
					if(holiday){
						if(UserManager.instance().getOnlineTime() >= 10800){
							intercepet = true;
						}
						
						if(UserManager.instance().getOnlineTime() >= 10500){
							tip = true;
						}
					}
					else if(YoFiSdkImp.instance().getIsDebug()){
						if(UserManager.instance().getOnlineTime() >= 5400){
							intercepet = true;
						}
						
						if(UserManager.instance().getOnlineTime() >= 5100){
							tip = true;
						}
					}
					else{
						if(UserManager.instance().getOnlineTime() >= 5400){
							intercepet = true;
						}
						
						if(UserManager.instance().getOnlineTime() >= 5100){
							tip = true;
						}
					}
				}
				
				// Block wins: the return skips the warning even when tip is also true.
				// mIntercepeted limits the launch to once per showing, but the return still
				// happens on every later tick.
				if(intercepet){
					if(! mIntercepeted){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("FUNCTION_CODE", 15);
						bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.ONLINE_TIME_LOGOUT.getValue());
						bundle.putString("CONTENT", 
								activity.getResources().getString(activity.getResources().
										getIdentifier("addiction_alert_8", "string", activity.getPackageName())));
						
						intent.putExtras(bundle);
						intent.setClass(activity, ContainerActivity.class);
						activity.startActivity(intent);
					
						mIntercepeted = true;
					}
					
					return;
				}
				
				// Launches the warning at most once; if either check already set mTiped, nothing
				// happens.
				if(tip){
					if(! mTiped){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("FUNCTION_CODE", 15);
						bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.NONE.getValue());
						bundle.putString("CONTENT", 
								activity.getResources().getString(activity.getResources().
										getIdentifier("addiction_alert_7", "string", activity.getPackageName())));
						
						intent.putExtras(bundle);
						intent.setClass(activity, ContainerActivity.class);
						activity.startActivity(intent);
					
						mTiped = true;
					}
				}
			}
			else if(msg.what == 2){		//tourist online time control
				// Login type and force-authen are checked before excuteTouristTimer, so the
				// tourist timer advances only for tourist logins while authentication is forced.
				if(UserManager.instance().getLoginType() != Constants.LOGIN_TYPE.TOURIST.getValue()){
					return;
				}
				
				boolean isForceAuthen = YoFiSdkImp.instance().isForceAuthen();
				
				if(! isForceAuthen){
					return;
				}
				
				UserManager.instance().excuteTouristTimer();
				
				boolean intercepteed = false;
				boolean tip = false;
				
				// Warning from 3300, block from 3600: 3450 only warns, while 3600 blocks and
				// returns before the warning.
				if(YoFiSdkImp.instance().getIsDebug()){
					if(UserManager.instance().getTouristOnlineTime() >= 3300){
						tip = true;
					}
					
					if(UserManager.instance().getTouristOnlineTime() >= 3600){
						intercepteed = true;
					}
				}
				else{
					if(UserManager.instance().getTouristOnlineTime() >= 3300){
						tip = true;
					}
					
					if(UserManager.instance().getTouristOnlineTime() >= 3600){
						intercepteed = true;
					}
				}
				
				// mTouristTimed keeps this launch to once per showing; the return still skips the
				// warning on later ticks.
				if(intercepteed){
					if(! mTouristTimed){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("FUNCTION_CODE", 15);
						bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.TOURIST.getValue());
						bundle.putString("CONTENT", 
								activity.getResources().getString(activity.getResources().
										getIdentifier("addiction_alert_12", "string", activity.getPackageName())));
						
						intent.putExtras(bundle);
						intent.setClass(activity, ContainerActivity.class);
						activity.startActivity(intent);
					
						mTouristTimed = true;
					}
					
					return;
				}
				
				if(tip){
					if(! mTiped){
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("FUNCTION_CODE", 15);
						bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.NONE.getValue());
						bundle.putString("CONTENT", 
								activity.getResources().getString(activity.getResources().
										getIdentifier("addiction_alert_7", "string", activity.getPackageName())));
						
						intent.putExtras(bundle);
						intent.setClass(activity, ContainerActivity.class);
						activity.startActivity(intent);
					
						mTiped = true;
					}
				}
			}
		};
	};
	
	/**
	 * timer drives the fade; userTimer and touristTimer drive onlineHandler.
	 */
	private Timer timer;
	private Timer userTimer;
	private Timer touristTimer;
	/**
	 * ACTION_DOWN count since the last tuck: 1 means the touch reveals a hidden button, and 2 or
	 * more lets a tap open the container screen.
	 */
	private int secondTouchOnFloatView = 0;
	/**
	 * Fade ticks left; startTimer sets it to 20.
	 */
	private int timeCount = 8;
	/**
	 * Display size in pixels read in onCreate, used to pick the nearer edge and as the far-edge
	 * coordinate.
	 */
	private Point windowSize = new Point();
	/**
	 * Looks up the YoFi_Dialog style by name in the host package; x and y are only stored, and
	 * placement happens in onCreate.
	 */
	public FloatDialog(Activity activity, int x, float y) {
		super(activity,
				activity.getResources().getIdentifier("YoFi_Dialog", "style", activity.getPackageName()));
		this.activity = activity;
		startSide = x;
		startHeightRatio = y;
	}

	/**
	 * Cancels any running fade timer so only one posts ticks, then resets timeCount to 20. Ticks
	 * come every 50 ms after a 1500 ms delay, so the nineteenth tick, which tucks, lands at about
	 * 2400 ms.
	 */
	private void startTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timeCount = 20;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				// arg1 0 is the only value the fade handler acts on.
				message.arg1 = 0;
				handler.sendMessage(message);
			}

		}, 1500, 50);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hides the status and navigation bars for this dialog's window.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		
		view = LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("yofi_float_combine", "layout", activity.getPackageName()), null);
		setContentView(view);

		floatButton = findViewById(
				activity.getResources().getIdentifier("btn_float", "id", activity.getPackageName()));
		floatButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});
		floatButton.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch stops the fade and restores alpha 200, so the button stays fully
				// visible while in use.
				if(timer != null){
					timer.cancel();
					timer = null;
				}
				floatButton.getBackground().setAlpha(200);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The first down after a tuck plays a 100 ms slide from the hidden side back
					// into place. Every down records the raw start point for the tap and drag
					// tests.
					secondTouchOnFloatView++;
					if(secondTouchOnFloatView < 2){
						if (params.x <= windowSize.x / 2) {
							AnimationSet animationSet = new AnimationSet(true);
							TranslateAnimation translateAnimation = new TranslateAnimation(-40, 0, 0, 0);
							animationSet.setDuration(100);
							animationSet.addAnimation(translateAnimation);
							animationSet.setFillAfter(true);
							view.startAnimation(animationSet);
							initialTouchX = event.getRawX();
							initialTouchY = event.getRawY(); 
						}
						else {
							AnimationSet animationSet = new AnimationSet(true); 
							TranslateAnimation translateAnimation = new TranslateAnimation(
									view.getWidth() - 30, 0, 0, 0);
							animationSet.setDuration(100);
							animationSet.addAnimation(translateAnimation);
							animationSet.setFillAfter(true);
							view.startAnimation(animationSet);
							initialTouchX = event.getRawX();
							initialTouchY = event.getRawY(); 
						}
					} else {
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY(); 
					}
					break;
				// Snaps to the nearer edge and restarts the fade: on a 1080 px wide portrait
				// screen, a release at x 600 is past 540, so x becomes 1080.
				case MotionEvent.ACTION_UP:
					
					if(ScreenUtil.isPortrait(activity)){
						if (params.x <= windowSize.x / 2) {
							params.x = 0;
							getWindow().setAttributes(params);
						} else {
							params.x = windowSize.x;
							getWindow().setAttributes(params);
						}
						timeCount = 20;
						startTimer();
						
						// A release within 10 px of the down point on both axes counts as a tap,
						// which opens the screen only once secondTouchOnFloatView is 2 or more.
						// Both branches return true, so UP never falls into MOVE.
						if (Math.abs(event.getRawX() - initialTouchX) < 10 && 
								Math.abs(event.getRawY() - initialTouchY) < 10) {     
							Log.i("YofiSdk", "button no");
							if(secondTouchOnFloatView >= 2){
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putInt("FUNCTION_CODE", 8);

								bundle.putString("ACCESS_TOKEN", accessToken);
								intent.putExtras(bundle);
								intent.setClass(activity, ContainerActivity.class);
								activity.startActivity(intent);
								activity.overridePendingTransition(0, 0);
							}
							
							return true;
						} else {
							Log.i("YoFiSdk", "button");
							return true;
						}
					}
					else {
						if (params.y <= windowSize.y / 2) {
							params.y = 0;
							getWindow().setAttributes(params);
						} else {
							params.y = windowSize.y;
							getWindow().setAttributes(params);
						}
						timeCount = 20;
						startTimer();
						
						if (Math.abs(event.getRawY() - initialTouchY) < 10 && 
								Math.abs(event.getRawX() - initialTouchX) < 10) {     //within tolerance of the start position counts as a click
							Log.i("YofiSdk", "button no");
							if(secondTouchOnFloatView >= 2){
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putInt("FUNCTION_CODE", 8);

								bundle.putString("ACCESS_TOKEN", accessToken);
								intent.putExtras(bundle);
								intent.setClass(activity, ContainerActivity.class);
								activity.startActivity(intent);
								activity.overridePendingTransition(0, 0);
							}
							
							return true;
						} else {
							Log.i("YoFiSdk", "button");
							return true;
						}
						
					}
					
				// Moves under 10 px from the start are ignored so a tap does not nudge the window.
				// Past that, the window's top-left goes to the finger minus the view size: raw
				// 500,800 with a 100x100 view gives x 400, y 700.
				case MotionEvent.ACTION_MOVE:
					if (Math.abs(event.getRawX() - initialTouchX) < 10 && 
							Math.abs(event.getRawY() - initialTouchY) < 10) {         //movement too small, treat as a click
						return false;
					}
					params.x = (int) (event.getRawX() - view.getWidth());
					params.y = (int) (event.getRawY() - view.getHeight());
					getWindow().setAttributes(params);
					break;
				}
				return false;
			}
		});
		
		// Back does not close the button.
		setCancelable(false);
		Window window = getWindow();
		params = window.getAttributes();
		params.format = PixelFormat.RGBA_8888;
		// Not-focusable leaves key input with the activity, and not-touch-modal passes touches
		// outside this window to the activity behind; the assignment replaces any flags set
		// earlier.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		
		params.gravity = Gravity.TOP | Gravity.LEFT;
		
		Display display = window.getWindowManager().getDefaultDisplay();
		windowSize.x = display.getWidth();
		windowSize.y = display.getHeight();
		
		if (startSide == 1){
			params.x = 0;
		} else {
			params.x = windowSize.x;
		}
		
		// For example, startHeightRatio 0.3 on a 2000 px tall screen gives y = 600.
		float portraitY = windowSize.y * startHeightRatio;
		
		// In landscape, startSide and the ratio are ignored: y becomes the full height and x 10%
		// of the width, so a 2000 px wide screen gives x 200.
		if(ScreenUtil.isPortrait(activity)){
			//portrait
			params.y = (int) portraitY;
		}
		else {
			//landscape
			params.y = windowSize.y;
			params.x = (int) (windowSize.x * 0.1);
		}
	
		window.setAttributes(params);
		
		// The fade starts at once, so the button tucks shortly after it appears.
		startTimer();
		
		// Cleared on each creation so each showing can launch every alert once.
		mIntercepeted = false;
		mTiped = false;
		mTouristTimed = false;
		
		// Age and authentication are checked only here, so the minor timer starts only if they
		// hold when the dialog is created.
		if(UserManager.instance().isAuthened() && UserManager.instance().getAge() < 18){
			if(userTimer != null){
				userTimer.cancel();
				userTimer = null;
			}
			
			userTimer = new Timer();
			TimerTask timerTask = new TimerTask(){

				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					onlineHandler.sendMessage(message);
				}
			};
			
			/*build Timer*/
			userTimer.schedule(timerTask, 1000L, 1000L);
		}

		// The tourist timer always starts; onlineHandler filters by login type on each tick.
		if(touristTimer != null){
			touristTimer.cancel();
			touristTimer = null;
		}

		touristTimer = new Timer();
		TimerTask timerTask = new TimerTask(){
			
			@Override
			public void run() {
				Message message = new Message();
				message.what = 2;
				onlineHandler.sendMessage(message);
			}
		};
		
		/*build Timer*/
		touristTimer.schedule(timerTask, 1000L, 1000L);
	}

	/**
	 * Takes effect for the next tap that opens the container screen.
	 */
	public void setAccessToken(String accessToken){
		this.accessToken = accessToken;
	}
	
	/**
	 * Cancels both online timers, so onlineHandler gets no more ticks after the dialog closes.
	 */
	@Override
	public void dismiss(){
		if(userTimer != null){
			userTimer.cancel();
		}
		
		if(touristTimer != null){
			touristTimer.cancel();
		}
		
		super.dismiss();
	}
}
