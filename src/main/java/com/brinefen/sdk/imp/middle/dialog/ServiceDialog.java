/*
 * Non-cancelable dialog from the dialog_service layout with one commit button that closes it and
 * reports to a callback set through setDialogInterface.
 */
package com.brinefen.sdk.imp.middle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ServiceDialog extends Dialog {
	
	public interface Callback{
		public void onCancel();
	}

	
	/**
	 * Null until setDialogInterface is called.
	 */
	Callback callback;
	public ServiceDialog(Context context) {
		super(context, context.getResources().getIdentifier("Sj_MyDialog", "style", context.getPackageName()));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(
				getContext().getResources().getIdentifier("dialog_service", "layout", getContext().getPackageName()));

		Button but_commit = findViewById(
				getContext().getResources().getIdentifier("btn_commit", "id", getContext().getPackageName()));
        but_commit.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Without a callback the button does nothing, and since back and outside taps are
        		// disabled below, the dialog cannot be closed from its own UI. The dialog is
        		// dismissed before the callback runs.
        		if(callback != null){
        			dismiss();
        			callback.onCancel();
        		}
        	}
        });

		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	public void setDialogInterface(Callback cb){
		
		callback = cb;
	}
}
