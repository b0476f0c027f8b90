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

	public IContainerView create(ContainerActivity convertorActivity, Bundle bundle) {
		int type = bundle.getInt("FUNCTION_CODE");
		
		switch (type) {
			case 1:
				return new LoginView(convertorActivity, bundle);
			case 2:
				return new RegisterView(convertorActivity, bundle);
			case 3:
				return new PayView(convertorActivity, bundle);
			case 8:
				return new FloatView(convertorActivity, bundle);
			case 9:
				return new BindPhoneView(convertorActivity, bundle);
			case 10:
				return new AccountView(convertorActivity, bundle);
			case 11:
				return new ProtocolView(convertorActivity, bundle);
			case 12:
				return new CertificationView(convertorActivity, bundle);
			case 13:
				return new ModifyPasswordView(convertorActivity, bundle);
			case 14:
				return new AddicitionAlertView(convertorActivity, bundle);
			case 15:
				return new AddicitionAlertView(convertorActivity, bundle);
			case 16:
				return new ContactView(convertorActivity, bundle);
			case 17:
				return new CheckUpdateView(convertorActivity, bundle);
			case 18:
				return new LogingView(convertorActivity,bundle);
			case 101:
				return new VerificationBindView(convertorActivity,bundle);
			case 6:
				return new ChangePasswordView(convertorActivity,bundle);

		}
		
		return null;
	}

	@RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
	public IContainerView create(VerticalContainerActivity convertorActivity,
			Bundle bundle) {
		int functionCode = bundle.getInt("FUNCTION_CODE");
		switch (functionCode)
		{
			case 19:
				return new ContactView(convertorActivity, bundle);
			case 20:
				return new ChatView(convertorActivity, bundle);
			case 21:
				return new PopView(convertorActivity, bundle);
			case 22:
				return new ServiceAppraiseView(convertorActivity, bundle);
		}
		return null;
	}

}
