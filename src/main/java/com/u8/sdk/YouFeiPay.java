/*
 * Implements IPay by handing each payment, with the activity given at construction, to the
 * YouFeiSDK singleton.
 */
package com.u8.sdk;

import android.app.Activity;

import com.dorvafen.unisdk.IPay;
import com.dorvafen.unisdk.PayParams;

public class YouFeiPay implements IPay {

	private Activity context;
	
	public YouFeiPay(Activity context){
		this.context = context;
	}

	@Override
	public void pay(PayParams data) {
		YouFeiSDK.getInstance().pay(this.context, data);
	}
}
