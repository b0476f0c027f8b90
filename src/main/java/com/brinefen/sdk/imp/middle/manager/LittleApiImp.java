/*
 * Wraps the server calls in WebAPI for account, login, payment, role and stage reporting, adding
 * the device and app details each request needs. Those details (IMEI, channel id, package name,
 * Android id, OAID, MAC) are read from the YoFiSdkImp singleton on every call, so a value set on
 * it later is picked up by the next request. Most methods wrap the caller's WebAPICallback in an
 * anonymous one that forwards success or failure unchanged, some adding a log line; tokenLogin
 * hands the caller's callback straight to WebAPI. logout turns the JSON reply into an
 * IFlashCallback result. The role and stage reporters take no callback, so their outcome never
 * reaches the caller. Every method is static and no state is kept between calls.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.util.Log;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.web.WebAPICallback;

import org.json.JSONObject;

public class LittleApiImp {

    /**
     * Tag for android.util.Log; the login and order methods log both success and failure through
     * Log.e, so successful calls also appear at error level.
     */
    static final String LOG_TAG = "LittleApi";

    /**
     * Creates an account from a phone number, password and verification code. The password goes
     * through CommonUtils.getPassword before being sent; register, phoneLogin, changePassword,
     * modifyPassword and bindPhone all use this same transform.
     */
    public static void register(String phone, String password, String code, String version, final com.brinefen.sdk.web.WebAPICallback cb){
        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        String androidId = YoFiSdkImp.instance().getAndroidId();
        String oaid = YoFiSdkImp.instance().getOaid();
        String mac = YoFiSdkImp.instance().getMac();

        // WebAPI takes these as positional Strings and an int, so swapping two String arguments
        // still compiles. The order here (channelId, version, packageName) differs from WebAPI.login's
        // order.
        WebAPI.register(phone, CommonUtils.instance().getPassword(password), code, imei, channelId, version, packageName, androidId, oaid, mac, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // Passes the server's JSON through untouched; any checking of its content is left
                // to the caller.
                cb.onSuccess(res);
            }

            @Override
            public void onFailure(int code, String reason) {
                cb.onFailure(code, reason);
            }
        });
    }

    /*! @brief 统一游客登录接口  */
    public static void touristLogin(String uuid, String password, String version, final com.brinefen.sdk.web.WebAPICallback cb){
        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        String androidId = YoFiSdkImp.instance().getAndroidId();
        String oaid = YoFiSdkImp.instance().getOaid();
        String mac = YoFiSdkImp.instance().getMac();

        // Tourist login puts uuid and password in the second and third arguments and sends the
        // token, code and post-IMEI arguments as empty strings. The password here goes out as
        // given, without the getPassword transform used by phoneLogin.
        WebAPI.login(Constants.LOGIN_TYPE.TOURIST.getValue(), uuid, password, "", "", imei, "", channelId, packageName, version, androidId, oaid, mac, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                Log.e(LOG_TAG, "Tourist Login Success");
                cb.onSuccess(res);
            }

            @Override
            public void onFailure(int code, String reason) {
                Log.e(LOG_TAG, "Tourist Login Failed");
                cb.onFailure(code, reason);
            }
        });
    }

    public static void wechatLogin(String code, String version, final com.brinefen.sdk.web.WebAPICallback cb){

        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        String androidId = YoFiSdkImp.instance().getAndroidId();
        String oaid = YoFiSdkImp.instance().getOaid();
        String mac = YoFiSdkImp.instance().getMac();

        // WeChat login sends the authorization code in the fifth argument and leaves account,
        // password and token empty; only the login type and this slot separate it from the other
        // logins.
        WebAPI.login(Constants.LOGIN_TYPE.WECHAT.getValue(), "", "", "", code, imei, "", channelId, packageName, version, androidId, oaid, mac, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                Log.e(LOG_TAG, "Wechat Login Success");
                cb.onSuccess(res);
            }

            @Override
            public void onFailure(int code, String reason) {
                Log.e(LOG_TAG, "Wechat Login Failed");
                cb.onFailure(code, reason);
            }
        });
    }

    public static void taptapLogin(String token, String version, final com.brinefen.sdk.web.WebAPICallback cb){

        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        String androidId = YoFiSdkImp.instance().getAndroidId();
        String oaid = YoFiSdkImp.instance().getOaid();
        String mac = YoFiSdkImp.instance().getMac();

        // TapTap login puts its token in the fourth argument, leaving account, password and code
        // empty.
        WebAPI.login(Constants.LOGIN_TYPE.TAPTAP.getValue(), "", "", token, "", imei, "", channelId, packageName, version, androidId, oaid, mac, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                Log.e(LOG_TAG, "Wechat Login Success");
                cb.onSuccess(res);
            }

            @Override
            public void onFailure(int code, String reason) {
                Log.e(LOG_TAG, "Wechat Login Failed");
                cb.onFailure(code, reason);
            }
        });
    }

    public static void qqLogin(String token, String version, final com.brinefen.sdk.web.WebAPICallback cb){
        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        String androidId = YoFiSdkImp.instance().getAndroidId();
        String oaid = YoFiSdkImp.instance().getOaid();
        String mac = YoFiSdkImp.instance().getMac();

        // Same argument layout as taptapLogin; only the LOGIN_TYPE value differs, so the server
        // tells the two apart by type alone.
        WebAPI.login(Constants.LOGIN_TYPE.QQ.getValue(), "", "", token, "", imei, "", channelId, packageName, version, androidId, oaid, mac, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                Log.e(LOG_TAG, "QQ Login Success");
                cb.onSuccess(res);
            }

            @Override
            public void onFailure(int code, String reason) {
                Log.e(LOG_TAG, "QQ Login Failed");
                cb.onFailure(code, reason);
            }
        });
    }

    public static void phoneLogin(String phone, String password, String version, final com.brinefen.sdk.web.WebAPICallback cb){
        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        String androidId = YoFiSdkImp.instance().getAndroidId();
        String oaid = YoFiSdkImp.instance().getOaid();
        String mac = YoFiSdkImp.instance().getMac();

        // Phone login uses the phone number as the account and sends the password through
        // getPassword, matching how register sent it.
        WebAPI.login(Constants.LOGIN_TYPE.PHONE.getValue(), phone, CommonUtils.instance().getPassword(password), "", "", imei, "", channelId, packageName, version, androidId, oaid, mac, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                Log.e(LOG_TAG, "Phone Login Success");
                cb.onSuccess(res);
            }

            @Override
            public void onFailure(int code, String reason) {
                Log.e(LOG_TAG, "Phone Login Failed");
                cb.onFailure(code, reason);
            }
        });
    }

    /**
     * Logs in again with an access token kept from an earlier login, sending only IMEI, channel id
     * and package name.
     */
    public static void tokenLogin(final String accessToken, int loginType, String version, final com.brinefen.sdk.web.WebAPICallback cb){

        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();

        // The caller's callback is passed directly, so no log line is written here and the reply
        // reaches the caller exactly as WebAPI delivers it.
        WebAPI.tokenLogin(channelId, accessToken, loginType, version, imei, packageName, cb);
    }

    public static void logout(final String accessToken, final IFlashCallback cb){
        WebAPI.logout(accessToken, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // A reply that reaches onSuccess can still carry an error; any JSON with an
                // "error" key is reported as failure code -1006, and the return stops onSuccess
                // from also firing.
                if (res.has("error")) {
                    cb.onFailed(-1006);
                    return;
                }

                // Logout has no data to hand back, so success carries an empty string.
                cb.onSuccess("");
            }

            @Override
            public void onFailure(int code, String reason) {
                Log.e(LOG_TAG, "Logout Failed");
                // IFlashCallback.onFailed takes only a code here, so the failure reason from
                // WebAPI is logged nowhere and dropped.
                cb.onFailed(code);
            }
        });
    }

    /**
     * Identity check that sends name and ID card number with the access token; no device details
     * are added.
     */
    public static void identify(String name, String idCard, String accessToken, final com.brinefen.sdk.web.WebAPICallback cb) {

        WebAPI.identify(name, idCard, accessToken, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                cb.onSuccess(res);
            }

            @Override
            public void onFailure(int code, String reason) {
                cb.onFailure(code, reason);
            }
        });
    }

    /**
     * Resets a password from the phone number and verification code, with no access token, so it
     * works for a user who cannot log in. Only the new password goes through getPassword.
     */
    public static void changePassword(String phone, String new_password, String verifyCode, String version, final com.brinefen.sdk.web.WebAPICallback cb){

        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        String androidId = YoFiSdkImp.instance().getAndroidId();
        String oaid = YoFiSdkImp.instance().getOaid();
        String mac = YoFiSdkImp.instance().getMac();

        WebAPI.changePassword(phone, CommonUtils.instance().getPassword(new_password), verifyCode, imei, channelId, version, packageName, androidId, oaid, mac, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                cb.onSuccess(res);
            }

            @Override
            public void onFailure(int code, String reason) {
                cb.onFailure(code, reason);
            }
        });
    }

    public static void modifyPassword(String access_token, String old_password, String new_password, final com.brinefen.sdk.web.WebAPICallback cb){

        // Both old and new passwords go through the same getPassword transform, so they reach the
        // server in the same form register and phoneLogin use.
        WebAPI.modifyPassword(access_token, CommonUtils.instance().getPassword(old_password), CommonUtils.instance().getPassword(new_password), new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                cb.onSuccess(res);
            }

            @Override
            public void onFailure(int code, String reason) {
                cb.onFailure(code, reason);
            }
        });
    }

    public static void bindPhone(String access_token, String phoneNumber, String password, String requestId, String verifyCode, final com.brinefen.sdk.web.WebAPICallback cb){

        String imei = YoFiSdkImp.instance().getImei();

        // Of the device details only the IMEI is sent; the new password is transformed like the
        // others.
        WebAPI.bindPhone(access_token, phoneNumber, CommonUtils.instance().getPassword(password), requestId, verifyCode, imei, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                cb.onSuccess(res);
            }

            @Override
            public void onFailure(int code, String reason) {
                cb.onFailure(code, reason);
            }
        });
    }

    public static void verifyOldPhone(String access_token, String oldPhoneNumber, String verifyCode, String idCard, final com.brinefen.sdk.web.WebAPICallback cb){

        // Sends the old phone number, its verification code and an ID card number with the token;
        // no device details or password are involved.
        WebAPI.verifyOldPhone(access_token, oldPhoneNumber, verifyCode, idCard, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                cb.onSuccess(res);
            }

            @Override
            public void onFailure(int code, String reason) {
                cb.onFailure(code, reason);
            }
        });
    }

    public static void createOrder(String accessToken, PayInfo payInfo, String version, final com.brinefen.sdk.web.WebAPICallback cb){
        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();

        // WebAPI.createOrder takes imei, packageName, channelId and version in that order, which
        // differs from register's order, so any edit must match positions by hand.
        WebAPI.createOrder(accessToken, payInfo, imei, packageName, channelId, version, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                Log.e(LOG_TAG, "Create Order Success");
                cb.onSuccess(res);
            }

            @Override
            public void onFailure(int code, String reason) {
                Log.e(LOG_TAG, "Create Order Failed");
                cb.onFailure(code, reason);
            }
        });
    }

    public static void alipay(String orderId, final com.brinefen.sdk.web.WebAPICallback cb){
        // Takes only an order id, with no access token or device details.
        WebAPI.alipay(orderId, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                cb.onSuccess(res);
            }

            @Override
            public void onFailure(int code, String reason) {
                cb.onFailure(code, reason);
            }
        });
    }

    /**
     * Reports a new role with only the channel id added. No callback is taken, so the caller is
     * never told whether the report succeeded.
     */
    public static void createRole(final String accessToken, final GameData gameData){

        int channelId = YoFiSdkImp.instance().getAppChannel();

        WebAPI.createRole(accessToken, gameData, channelId);

    }

    public static void roleLogin(final String accessToken, final GameData gameData){

        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();

        // Adds the IMEI along with the channel id, unlike createRole; the result is likewise not
        // returned.
        WebAPI.roleLogin(accessToken, gameData, imei, channelId);

    }

    public static void roleLevel(final String accessToken, final GameData gameData){

        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();

        // Sends the same fields as roleLogin; the level itself travels inside gameData.
        WebAPI.roleLevel(accessToken, gameData, imei, channelId);

    }

    public static void gameStage(int stage, String versionCode, String appVersion){
        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();

        // The leading argument is an empty string and no token is taken, so a stage can be
        // reported without a login.
        WebAPI.gameStage("", stage, versionCode, appVersion, packageName, imei, channelId);
    }

    public static void sdkStage(int stage, String versionCode, String appVersion){
        String imei = YoFiSdkImp.instance().getImei();
        int channelId = YoFiSdkImp.instance().getAppChannel();
        String packageName = YoFiSdkImp.instance().getPackageName();
        String androidId = YoFiSdkImp.instance().getAndroidId();
        String oaid = YoFiSdkImp.instance().getOaid();
        String mac = YoFiSdkImp.instance().getMac();

        // Sends the same fields as gameStage plus Android id, OAID and MAC, which gameStage leaves
        // out.
        WebAPI.sdkStage("",  stage, versionCode, appVersion, packageName, imei, channelId, androidId, oaid, mac);
    }

    public static void evaluateChat(String access_token, String closeTime, String isOk, String message,
                                    String score, final com.brinefen.sdk.web.WebAPICallback cb){
        // Every value, including isOk and score, is passed as a String without parsing or range
        // checks, so their format is whatever the caller supplies.
        WebAPI.evaluateChat(access_token, closeTime, isOk, message, score, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                cb.onSuccess(res);
            }

            @Override
            public void onFailure(int code, String reason) {
                cb.onFailure(code, reason);
            }
        });
    }

}
