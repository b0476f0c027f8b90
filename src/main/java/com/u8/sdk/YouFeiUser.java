/*
 * Implements U8UserAdapter by forwarding each user call to the YouFeiSDK singleton with the
 * activity given at construction. Building this object also starts the channel with UniSDK's SDK
 * parameters, so it has to exist before any login. enterUserCenter, register and loginFacebook do
 * nothing, and isSupport returns false for every type.
 */
package com.u8.sdk;

import android.app.Activity;

import com.dorvafen.unisdk.U8UserAdapter;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.unisdk.UserExtraData;

import java.util.Arrays;

public class YouFeiUser extends U8UserAdapter{

	private Activity context;
	
	public YouFeiUser(Activity context){
		this.context = context;
		YouFeiSDK.getInstance().initSDK(UniSDK.getInstance().getSDKParams());
	}
	
	@Override
	public void login() {

		YouFeiSDK.getInstance().login(this.context);
	}

	@Override
	public void logout() {
		YouFeiSDK.getInstance().logout(this.context);
	}

	@Override
	public void switchLogin() {
		YouFeiSDK.getInstance().switchLogin(this.context);
	}

	@Override
	public void exit() {
		// Forwards to YouFeiSDK.exit, which has an empty body.
		YouFeiSDK.getInstance().exit(this.context);
	}

	@Override
	public void submitExtraData(UserExtraData data) {
		YouFeiSDK.getInstance().submitGameData(this.context, data);
	}
	
	@Override
	public void enterUserCenter() {

	}
	
	/**
	 * Only the methods that do something count; exit, enterUserCenter, register and loginFacebook
	 * are empty here.
	 */
	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.asList("login", "logout", "switchLogin", "submitExtraData").contains(methodName);
	}

	@Override
	public boolean isSupport(int type) {
		return false;
	}

	@Override
	public void register() {

	}
	
	@Override
	public void loginFacebook(){
		
	}

}
