/*
 * Declares what the SDK implementation offers its caller: getters for app, user and device values,
 * lifecycle calls, and operations that take an Activity or Context. Operations that answer later
 * report through IFlashCallback or OnLoginCallback.
 */
package com.brinefen.sdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;

/**
 * Operations of the SDK implementation (YoFiSdkImp).
 */
public interface ISDKApi {
    String getVersion();

    String getAppId();

    String getAppKey();

    String getSDKName();

    String getPhoneNum();

    int getAge();

    /**
     * A boxed Boolean, so the type allows null besides true and false.
     */
    Boolean isTourist();

    String getAppPrivateKey();

    int getAppChannel();

    String getImei();

    String getModel();

    String getOS();

    void getServerState(Activity activity, IFlashCallback cb);

    void uploadUninstall();

    /**
     * Returns an int status directly instead of through a callback.
     */
    int initialize(Activity activity);

    void destory(Context activity);

    void login(Activity activity, OnLoginCallback cb);

    /**
     * This no-argument logout is the one AccountView and AddicitionAlertView call before closing
     * their screens.
     */
    void logout();

    void pay(Context context, PayInfo payInfo, IFlashCallback cb);

    void submitGameData(GameData data, int event);

    void gameStage(int stage);

    void bindPhone(Activity activity, Intent data, IFlashCallback cb);

    void checkFcm(Activity activity, Intent data, IFlashCallback cb);

    void submitName(Activity activity, Intent data, IFlashCallback cb);

    void openCommunity(Activity activity, Intent intent);

    void checkRight(Activity activity);

    void eventRecord(String eventName);

    void eventRecord(String eventName, Bundle params);

    void execute(Activity activity, Intent intent, IFlashCallback cb);

    void loading(IFlashCallback cb);

    void active(String userid, String gateway, IFlashCallback cb);

    void createRole(String userid, String gateway, IFlashCallback cb);

    /**
     * Overloads login(Activity, OnLoginCallback). This form takes user id and gateway text and
     * answers through an IFlashCallback.
     */
    void login(String userid, String gateway, IFlashCallback cb);

    void logout(String userid, String gateway, IFlashCallback cb);

    void level(String userid, String gateway, String level, IFlashCallback cb);

    void error(Context context, String error, IFlashCallback cb);

    void onResume(Activity context);

    void onPause(Activity context);

    void showUserCenter();

    void showContact(String roleId, String roleName, String serverId, String serverName);
}
