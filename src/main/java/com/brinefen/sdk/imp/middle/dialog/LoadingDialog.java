/*
 * Loading dialog showing a message over a progress bar that cycles 0 to 100 in steps of 5 every
 * 100 ms. A Timer thread posts each step to a Handler, which updates the bar. Given a callback,
 * the dialog becomes non-cancelable and back presses go to the callback. dismiss stops the timer.
 */
package com.brinefen.sdk.imp.middle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog {

	public interface Callback{
		public void onCancel();
	}
	private String message = "";
	private Callback callback;
	/**
	 * Current bar value, changed only inside Runnables posted to mHandler.
	 */
	int progress = 0;
	/**
	 * Bound to the looper of the thread that creates the dialog, so the bar is updated on that
	 * thread, not the Timer thread.
	 */
	private Handler mHandler = new Handler();
	private Timer progressTimer;

	  
    public LoadingDialog(Context context, String message) {
        super(context, context.getResources().getIdentifier("Sj_MyDialog", "style", context.getPackageName()));
        this.message = message;
    }

	/**
	 * With a callback the dialog is made non-cancelable in onCreate, and back presses are reported
	 * to it.
	 */
	public LoadingDialog(Context context, String message, Callback callback) {
		super(context, context.getResources().getIdentifier("Sj_MyDialog", "style", context.getPackageName()));
		this.message = message;
		this.callback = callback;

	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 此处设置布局文件
        setContentView(
				getContext().getResources().getIdentifier("yofi_progressbar", "layout", getContext().getPackageName()));

		TextView text = findViewById(
				getContext().getResources().getIdentifier("text", "id", getContext().getPackageName()));
        text.setText(message);
        
        final ProgressBar progressBar = findViewById(
				getContext().getResources().getIdentifier("progress", "id", getContext().getPackageName()));
		// The cycle starts from the bar's current value.
		progress = progressBar.getProgress();

        progressTimer = new Timer();
        
        progressTimer.schedule(new TimerTask() {
        	@Override
        	public void run() {
        		mHandler.post(new Runnable() {
        			@Override
        			public void run() {
        				// Past 100 it wraps to 0: 100 then 105 becomes 0. From 0, one cycle takes
        				// 21 ticks, about 2.1 s.
        				progress += 5;
        				if( progress > 100 )
        				{
        					progress = 0;
        				}
        				progressBar.setProgress(progress);
        			}
        		});
        	}
        }, 0, 100); 

		if(this.callback != null) {
			this.setCancelable(false);
		}
    }


	@Override
	public void dismiss() {
		// Stops the progress timer so it no longer posts and holds the dialog once it is gone.
		if(progressTimer != null) {
			progressTimer.cancel();
		}
		super.dismiss();
	}

	@Override
	public void onBackPressed() {
		// With a callback, cancelable is false, so super.onBackPressed leaves the dialog open;
		// only the callback can react.
		if(this.callback != null){
			this.callback.onCancel();
		}
		super.onBackPressed();
	}
}
