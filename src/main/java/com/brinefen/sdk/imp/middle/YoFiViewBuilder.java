/*
 * Chooses which container view to build from the FUNCTION_CODE integer in the bundle, with one
 * overload for ContainerActivity and one for VerticalContainerActivity. Each code maps to a view
 * constructed with the same activity and bundle. Codes not listed, including a missing key that
 * getInt reads as 0, return null, so callers must handle a null result.
 */
package com.brinefen.sdk.imp.middle;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.imp.middle.view.AccountView;
import com.brinefen.sdk.imp.middle.view.AddicitionAlertView;
import com.brinefen.sdk.imp.middle.view.BindPhoneView;
import com.brinefen.sdk.imp.middle.view.CertificationView;
import com.brinefen.sdk.imp.middle.view.ChangePasswordView;
import com.brinefen.sdk.imp.middle.view.ChatView;
import com.brinefen.sdk.imp.middle.view.CheckUpdateView;
import com.brinefen.sdk.imp.middle.view.ContactView;
import com.brinefen.sdk.imp.middle.view.FloatView;
import com.brinefen.sdk.imp.middle.view.LoginView;
import com.brinefen.sdk.imp.middle.view.LogingView;
import com.brinefen.sdk.imp.middle.view.ModifyPasswordView;
import com.brinefen.sdk.imp.middle.view.PayView;
import com.brinefen.sdk.imp.middle.view.PopView;
import com.brinefen.sdk.imp.middle.view.ProtocolView;
import com.brinefen.sdk.imp.middle.view.RegisterView;
import com.brinefen.sdk.imp.middle.view.ServiceAppraiseView;
import com.brinefen.sdk.imp.middle.view.VerificationBindView;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.interfaces.IViewBuilder;

public class YoFiViewBuilder implements IViewBuilder {

	public IContainerView create(ContainerActivity activity, Bundle bundle) {
		int type = bundle.getInt("FUNCTION_CODE");
		
		switch (type) {
			case 1:
				return new LoginView(activity, bundle);
			case 2:
				return new RegisterView(activity, bundle);
			case 3:
				return new PayView(activity, bundle);
			case 8:
				return new FloatView(activity, bundle);
			case 9:
				return new BindPhoneView(activity, bundle);
			case 10:
				return new AccountView(activity, bundle);
			case 11:
				return new ProtocolView(activity, bundle);
			case 12:
				return new CertificationView(activity, bundle);
			case 13:
				return new ModifyPasswordView(activity, bundle);
			case 14:
				return new AddicitionAlertView(activity, bundle);
			// Codes 14 and 15 build the same view class with the same arguments.
			case 15:
				return new AddicitionAlertView(activity, bundle);
			case 16:
				return new ContactView(activity, bundle);
			case 17:
				return new CheckUpdateView(activity, bundle);
			case 18:
				return new LogingView(activity,bundle);
			case 101:
				return new VerificationBindView(activity,bundle);
			// Case order has no effect in a switch; code 6 is simply listed last.
			case 6:
				return new ChangePasswordView(activity,bundle);

		}
		
		return null;
	}

	/**
	 * Only codes 19 to 22 are handled here, so codes 1 to 18 return null from this overload.
	 * ContactView is built from code 16 for the other activity type and from code 19 for this one.
	 */
	@RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
	public IContainerView create(VerticalContainerActivity activity,
			Bundle bundle) {
		int functionCode = bundle.getInt("FUNCTION_CODE");
		switch (functionCode)
		{
			case 19:
				return new ContactView(activity, bundle);
			case 20:
				return new ChatView(activity, bundle);
			case 21:
				return new PopView(activity, bundle);
			case 22:
				return new ServiceAppraiseView(activity, bundle);
		}
		return null;
	}

}
