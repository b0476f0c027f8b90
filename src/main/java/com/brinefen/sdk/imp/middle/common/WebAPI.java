/*
 * Wraps each backend call the SDK makes as a static method. The calls cover registration and
 * login, verification codes, password and phone changes, real-name checks, orders, role and stage
 * reports, config lookups and support chat. Most methods fill a string map with form fields, add a
 * millisecond timestamp and a sign that CommonUtils computes over the fields gathered so far, then
 * choose the test or production endpoint from YoFiSdkImp's debug flag. Every request goes through
 * one of two private postWithFormData overloads, which hand the map to the HttpUtils singleton.
 * Methods that take a WebAPICallback use the overload that parses the JSON reply into onSuccess or
 * onFailure; report methods use the overload that discards every outcome.
 */
package com.brinefen.sdk.imp.middle.common;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.web.WebAPICallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Holds no instance state, since every method is static and builds a fresh map on each call.
 * Concurrent callers therefore share nothing here beyond the singletons they consult.
 */
public class WebAPI {
    private static final String LOG_TAG = "WebAPI";

    /**
     * Sends the form and maps the server's JSON envelope onto the callback. A body whose integer
     * "code" is 0 goes whole to onSuccess; any other code goes to onFailure with the body's "msg"
     * string. For example, a body of {"code":1003,"msg":"x"} gives onFailure(1003, "x"). A null
     * callback is allowed: the reply is still parsed, but nothing is reported.
     */
    private static void postWithFormData(final String url, final Map<String,String> params, final WebAPICallback cb){
        // The anonymous MyCallBack closes over cb, which is why that parameter is declared final.
        HttpUtils.getInstance().PostWithFormData(url, params, new MyCallBack() {
            // Left empty, so no event reaches the caller before the request is sent.
            @Override
            public void onLoadingBefore(Request request) {
            }

            @Override
            public void onSuccess(String response) {
                try{
                    // The whole body must be a JSON object. A non-JSON body or an array throws
                    // JSONException, which the catch below turns into the generic failure.
                    JSONObject jsonObject = new JSONObject(response);
                    // The callback check sits inside the try and after parsing, so a malformed
                    // body is still logged even when no callback was given.
                    if(cb != null){
                        // getInt throws when "code" is missing or not numeric, and that exception
                        // also lands in the catch. A numeric string such as "0" is accepted and
                        // converted by org.json.
                        int code = jsonObject.getInt("code");
                        // Only exactly 0 counts as success; negative and positive codes alike take
                        // the failure branch with the server's own code.
                        if( code == 0){
                            // Success hands over the full parsed envelope, not an extracted
                            // payload, so callers read whatever fields they need from it.
                            cb.onSuccess(jsonObject);
                        }else{
                            // getString throws if "msg" is absent, and the catch then reports code
                            // 1 instead of the server's code. For example, a body of {"code":5}
                            // becomes onFailure(1, network text).
                            cb.onFailure(code, jsonObject.getString("msg"));
                        }
                    }
                }catch (Exception e){
                    // Any exception thrown in the try block ends up here, including one thrown by
                    // the callback's own onSuccess. A callback can therefore see onSuccess
                    // followed by onFailure.
                    e.printStackTrace();
                    if(cb != null){
                        // Code 1 with the fixed network-error text is the catch-all for replies
                        // that cannot be read.
                        cb.onFailure(1, "网络异常，请检查网络是否正常");
                    }
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Reached when no response body was obtained. It reports the same code 1 and fixed
                // text as a parse failure, so both cases reach the callback with identical
                // arguments.
                if(cb != null){
                    cb.onFailure(1, "网络异常，请检查网络是否正常");
                }
            }

            @Override
            public void onError(Response response) {
                // Called with a Response instead of a body string. Nothing is read from it, and
                // code 1 is sent without the network-error text.
                if(cb != null){
                    cb.onFailure(1, "");
                }
            }
        });
    }

    /**
     * 上报请求，不处理返回结果
     */
    private static void postWithFormData(final String url, final Map<String,String> params){
        // All four hooks below are empty, so neither a server error code nor a transport failure
        // reaches the caller. Use the three-argument overload when the outcome matters.
        HttpUtils.getInstance().PostWithFormData(url, params, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {
            }

            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }

            @Override
            public void onError(Response response) {
            }
        });
    }

    /**
     * 注册
     * @param account 账号或者手机号
     * @param password 当前注册账号密码
     * @param channelId 所使用的渠道标示
     */
    public static void register(String account, String password, String verifyCode, String deviceId,
                         int channelId, String version, String packageName, String androidId, String oaid, String mac, final WebAPICallback cb){
        // Builds the registration form: phone, password and SMS code plus device and build
        // identifiers. The three optional ids are added only when non-null. An absent id is
        // therefore left out of both the form and the map that getSign receives, rather than sent
        // as a null entry.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", account);
        params.put("password", password);
        params.put("smsCode", verifyCode);
        // The timestamp is taken while the map is built and before signing, so it is among the
        // signed fields.
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("deviceId", deviceId);
        // channelId is sent as its decimal text; for example, 3 becomes "3".
        params.put("channelId", "" + channelId);
        params.put("packageName",packageName);
        // The platform field is the ANDROID constant's numeric value rendered as text.
        params.put("system",""+Constants.SYSTEM_TYPE.ANDROID.getValue());
        params.put("version",version);
        // realDeviceId comes from CommonUtils rather than from a parameter, so it is read fresh on
        // each call alongside the caller-supplied deviceId.
        params.put("realDeviceId",CommonUtils.instance().getIMEI());
        if(androidId != null){
            params.put("androidId",androidId);
        }
        if(oaid != null){
            params.put("oaid",oaid);
        }
        if(mac != null){
            params.put("mac",mac);
        }
        // sign must be the last entry added. getSign is handed the map as filled so far, and at
        // that moment the map holds no "sign" key, because the argument is evaluated before the
        // put.
        params.put("sign", CommonUtils.instance().getSign(params));
        String url ;
        // The debug flag is read on every call, so switching it on YoFiSdkImp redirects the next
        // request. The two URLs differ only in host and scheme.
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/player/register";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/player/register";
        }
        // The method returns nothing; the outcome is only ever delivered through cb.
        WebAPI.postWithFormData(url, params, cb);
    }

    /**
     * 发送验证码
     * @param account 账号或者手机号
     * @param type 验证码类型
     * @param channelId 所使用的渠道标示
     * @param packageName 包名
     */
    public static void getVerifyCode(String account, int type, Integer channelId, final String version, String packageName, final WebAPICallback cb) {
        // channelId is a boxed Integer here, unlike the int used elsewhere. String concatenation
        // turns a null into the text "null" rather than throwing, so null yields channelId=null in
        // the form.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", account);
        // type is passed through as decimal text with no range check.
        params.put("type", "" + type);
        params.put("channelId", channelId + "");
        params.put("system",""+Constants.SYSTEM_TYPE.ANDROID.getValue());
        params.put("version",version);
        params.put("packageName",packageName);
        params.put("timestamp", "" + System.currentTimeMillis());
        // All seven fields above are signed; this request sends no optional ids.
        params.put("sign", CommonUtils.instance().getSign(params));
        String url ;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/sms/send";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/sms/send";
        }
        WebAPI.postWithFormData(url, params, cb);
    }

    /**
     * 登录账号
     * @param loginType 登录类型
     * @param loginName 登录帐号
     * @param password  密码
     */
    public static void login(int loginType, String loginName, String password, String accessToken, String code, String deviceId, String uid,
                      int channelId, String packageName, String version, final String androidId, String oaid, String mac, final WebAPICallback cb){
        // One endpoint serves several login styles. Every credential slot (accessToken, code,
        // loginName, password, uid) is put unconditionally. Slots the caller leaves unused go in
        // as whatever was passed, including null values, which HashMap accepts.
        Map<String, String> params = new HashMap<String, String>();
        // loginType is sent as decimal text and is signed like every other field.
        params.put("loginType", "" + loginType);
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("accessToken", accessToken);
        params.put("code", code);
        params.put("deviceId", deviceId);
        params.put("loginName", loginName);
        params.put("password", password);
        params.put("uid", uid);
        params.put("channelId", "" + channelId);
        params.put("version", version);
        params.put("system",""+Constants.SYSTEM_TYPE.ANDROID.getValue());
        params.put("realDeviceId",CommonUtils.instance().getIMEI());
        params.put("packageName",packageName);
        CommonUtils.instance().getIMEI();
        // Follows the same optional-id rule as register: null ids are left out before signing.
        if(androidId != null){
            params.put("androidId",androidId);
        }
        if(oaid != null){
            params.put("oaid",oaid);
        }
        if(mac != null){
            params.put("mac",mac);
        }
        // Signing happens after the optional ids are added, so they are covered when present.
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/player/login";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/player/login";
        }
        WebAPI.postWithFormData(url, params, cb);
    }
    /**
     * 通过服务器返回的token再次登录
     */
    public static void tokenLogin(int channelId, String accessToken, int loginType, String version, String deviceId, String packageName, final WebAPICallback cb){
        // Re-login with a token issued earlier. It sends the token, login type and device and
        // build fields, but no password and no optional ids.
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelId", "" + channelId);
        params.put("loginType", "" + loginType);
        params.put("timestamp",""+System.currentTimeMillis());
        params.put("accessToken",accessToken);
        params.put("version", version);
        params.put("system",""+Constants.SYSTEM_TYPE.ANDROID.getValue());
        params.put("deviceId", deviceId);
        // realDeviceId is taken from CommonUtils, alongside the caller's deviceId.
        params.put("realDeviceId",CommonUtils.instance().getIMEI());
        params.put("packageName",packageName);
        CommonUtils.instance().getIMEI();
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/player/tokenLogin";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/player/tokenLogin";
        }
        WebAPI.postWithFormData(url, params, cb);
    }

    /**
     * 登出
     */
    public static void logout(String accessToken, final WebAPICallback cb){
        // A minimal signed form of token plus timestamp. The reply still goes through the JSON
        // envelope handling, like every request that takes a callback.
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/loginOut";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/loginOut";
        }
        WebAPI.postWithFormData(url, params, cb);
    }

    /**
     * 身份证实名认证
     */
    public static void identify(String name, String idCard, String accessToken, final WebAPICallback cb){
        // Sends the name and ID number with the session token. The values go out as given, with no
        // format check here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("idCard", idCard);
        params.put("accessToken", accessToken);
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/verification/idCard";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/verification/idCard";
        }
        WebAPI.postWithFormData(url, params, cb);
    }

    /**
     * 找回密码
     * @param phone 手机号
     * @param password 新设置的密码
     * @param packageName 包名
     */
    public static void changePassword(String phone, String password, String verifyCode, String deviceId,
                               int channelId, String version, String packageName, String androidId, String oaid, String mac, final WebAPICallback cb){
        // Password recovery by SMS code, using the same field set and optional-id handling as
        // register but a separate endpoint. No accessToken is included.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("smsCode", verifyCode);
        params.put("deviceId", deviceId);
        params.put("channelId", "" + channelId);
        params.put("version", version);
        params.put("packageName",packageName);
        params.put("system",""+Constants.SYSTEM_TYPE.ANDROID.getValue());
        params.put("realDeviceId",CommonUtils.instance().getIMEI());
        // Here the timestamp is added after the device fields. Insertion position does not change
        // the map's contents, so the signed field set matches the other methods that carry a
        // timestamp.
        params.put("timestamp",""+System.currentTimeMillis());
        if(androidId != null){
            params.put("androidId",androidId);
        }
        if(oaid != null){
            params.put("oaid",oaid);
        }
        if(mac != null){
            params.put("mac",mac);
        }
        // Signed once every field, including any optional ids, is in place.
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/player/retrievePass";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/player/retrievePass";
        }
        WebAPI.postWithFormData(url, params, cb);
    }

    /**
     * 修改密码
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    public static void modifyPassword(String accessToken, String oldPassword, String newPassword, final WebAPICallback cb){
        // An authenticated change: both the old and new passwords go into the signed form with the
        // session token.
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/updatePass";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/updatePass";
        }
        WebAPI.postWithFormData(url, params, cb);
    }

    /**
     * 绑定手机
     */
    public static void bindPhone(String accessToken, String phone, final String password, String requestId, String verifyCode, String deviceId, final WebAPICallback cb){
        // password is dereferenced without a null check, so callers must pass an empty string, not
        // null, to omit it. An empty password leaves the field out entirely.
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("phone", phone);
        if(password.length() > 0){
            params.put("password", password);
        }


        // requestId is optional and tolerates both null and empty. Either way the key is absent
        // from the form and from the map given to getSign.
        if(requestId != null && requestId.length() > 0){
            params.put("requestId", requestId);
        }

        // smsCode and deviceId are always put, even when null.
        params.put("smsCode", verifyCode);
        params.put("deviceId", deviceId);
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/updatePhone";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/updatePhone";
        }
        WebAPI.postWithFormData(url, params, cb);
    }

    /**
     * 验证旧手机号
     * @param phone 手机号码
     * @param verifyCode 验证码
     * @param idCard 身份证号
     */
    public static void verifyOldPhone(String accessToken, String phone, String verifyCode, final String idCard,
                               final WebAPICallback cb) {
        // Sends the current phone, an SMS code and an ID number with the session token. All are
        // put unconditionally and signed together with the timestamp.
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("phone", phone);
        params.put("smsCode", verifyCode);
        params.put("idCard", idCard);
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/verifyOldPhone";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/verifyOldPhone";
        }
        WebAPI.postWithFormData(url, params, cb);
    }

    /**
     * SDK产生支付订单
     */
    public static void createOrder(String accessToken, PayInfo payInfo, String deviceId, String packageName,
                            int channelId, String version, final WebAPICallback cb) {
        // Builds the order form from the caller's PayInfo plus session and build fields. payInfo
        // must be non-null, because its getters are called directly.
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);

        // amount is put exactly as PayInfo returns it, without conversion. Only the role level is
        // turned into text here.
        params.put("amount",payInfo.getAmount());
        params.put("timestamp",""+System.currentTimeMillis());
        params.put("cpOrderId",payInfo.getCpOrderId());
        params.put("deviceId",deviceId);
        params.put("extraParam",payInfo.getExtraParam());
        // The product id and name are sent under the goodsId and goodsName keys.
        params.put("goodsId",payInfo.getProductId());
        params.put("goodsName",payInfo.getProductName());
        params.put("roleId",payInfo.getRoleId());
        params.put("roleName",payInfo.getRoleName());
        // The role level is converted to text by concatenation; for example, 42 becomes "42".
        params.put("level",""+payInfo.getRoleLevel());
        params.put("packageName",packageName);
        params.put("serverId",payInfo.getServerId());
        params.put("serverName",payInfo.getServerName());
        params.put("channelId",""+channelId);
        params.put("version",version);
        params.put("system",""+Constants.SYSTEM_TYPE.ANDROID.getValue());
        // The sign covers every order field above, so changing any of them after this line would
        // leave the form out of step with its sign.
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/pay/createOrder";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/pay/createOrder";
        }
        WebAPI.postWithFormData(url, params, cb);
    }

    /**
     * Reports a newly created role. Unlike roleLevel and roleLogin it sends no deviceId, and it
     * uses the fire-and-forget overload, so the caller is never told the outcome.
     */
    public static void createRole(String accessToken, GameData gameData, int channelId){
        Map<String, String> params = new HashMap<String, String>();

        params.put("accessToken",accessToken);
        // roleCreateTime, score and vipLevel are converted to text by concatenation; the remaining
        // role fields are put as the strings GameData returns.
        params.put("roleCreateTime",""+gameData.getRoleCreateTime());
        params.put("roleId",gameData.getRoleId());
        params.put("roleName",gameData.getRoleName());
        params.put("serverId",gameData.getServerId());
        params.put("serverName",gameData.getServerName());
        params.put("score",gameData.getBattlePoint()+"");
        params.put("roleLevel", "" + gameData.getRoleLevel());
        params.put("vipLevel",gameData.getVipLevel()+"");
        params.put("channelId",""+channelId);
        params.put("timestamp",""+System.currentTimeMillis());
        // Signed after all role fields are in place.
        params.put("sign", CommonUtils.instance().getSign(params));
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/report/createRole";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/report/createRole";
        }
        WebAPI.postWithFormData(url, params);
    }

    /**
     * Has the same field set as roleLogin but reports to a different endpoint. Both carry deviceId
     * in addition to the role snapshot, and neither reports an outcome.
     */
    public static void roleLevel(String accessToken, GameData gameData, String deviceId, int channelId){
        Map<String, String> params = new HashMap<String, String>();

        params.put("accessToken",accessToken);
        params.put("deviceId",deviceId);
        params.put("roleCreateTime",""+gameData.getRoleCreateTime());
        params.put("roleId",gameData.getRoleId());
        params.put("roleName",gameData.getRoleName());
        params.put("serverId",gameData.getServerId());
        params.put("serverName",gameData.getServerName());
        params.put("score",gameData.getBattlePoint()+"");
        params.put("roleLevel", "" + gameData.getRoleLevel());
        params.put("vipLevel",gameData.getVipLevel()+"");
        params.put("channelId",""+channelId);
        params.put("timestamp",""+System.currentTimeMillis());
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/report/roleLevel";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/report/roleLevel";
        }
        WebAPI.postWithFormData(url, params);
    }

    /**
     * Identical in fields to roleLevel; only the endpoint differs. A change to the role snapshot
     * fields should be made here, in roleLevel and in createRole.
     */
    public static void roleLogin(String accessToken, GameData gameData, String deviceId, int channelId){
        Map<String, String> params = new HashMap<String, String>();

        params.put("accessToken",accessToken);
        params.put("deviceId",deviceId);
        params.put("roleCreateTime",""+gameData.getRoleCreateTime());
        params.put("roleId",gameData.getRoleId());
        params.put("roleName",gameData.getRoleName());
        params.put("serverId",gameData.getServerId());
        params.put("serverName",gameData.getServerName());
        params.put("score",gameData.getBattlePoint()+"");
        params.put("roleLevel", "" + gameData.getRoleLevel());
        params.put("vipLevel",gameData.getVipLevel()+"");
        params.put("channelId",""+channelId);
        params.put("timestamp",""+System.currentTimeMillis());
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/report/roleLogin";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/report/roleLogin";
        }
        WebAPI.postWithFormData(url, params);
    }

    /**
     * Reports a numeric game-side stage with device and app build identifiers. stage is sent as
     * decimal text without validation. Unlike sdkStage, it sends no optional ids.
     */
    public static void gameStage(String customDeviceId, int stage, String appBuildVersion, String appVersion, String bundleId,
                          String deviceId, int channelId){
        Map<String, String> params = new HashMap<String, String>();

        params.put("customDeviceId",customDeviceId);
        params.put("stage",""+stage);
        params.put("deviceId",deviceId);
        params.put("appBuildVersion",appBuildVersion);
        params.put("appVersion",appVersion);
        params.put("bundleId",bundleId);
        params.put("channelId",""+channelId);
        params.put("system",""+Constants.SYSTEM_TYPE.ANDROID.getValue());
        params.put("timestamp",""+System.currentTimeMillis());
        // realDeviceId is read from CommonUtils, in addition to the caller's customDeviceId and
        // deviceId.
        params.put("realDeviceId",CommonUtils.instance().getIMEI());
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/report/gameStage";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/report/gameStage";
        }
        WebAPI.postWithFormData(url, params);
    }

    /**
     * Builds the same form as gameStage, sent to the sdkStage endpoint. It also attaches
     * androidId, oaid and mac when they are non-null, before signing.
     */
    public static void sdkStage(String customDeviceId, int stage, String appBuildVersion, String appVersion, String bundleId,
                         String deviceId, int channelId, final String androidId, String oaid, String mac){
        Map<String, String> params = new HashMap<String, String>();

        params.put("customDeviceId",customDeviceId);
        params.put("stage",""+stage);
        params.put("deviceId",deviceId);
        params.put("appBuildVersion",appBuildVersion);
        params.put("appVersion",appVersion);
        params.put("bundleId",bundleId);
        params.put("channelId",""+channelId);
        params.put("system",""+Constants.SYSTEM_TYPE.ANDROID.getValue());
        params.put("timestamp",""+System.currentTimeMillis());
        params.put("realDeviceId",CommonUtils.instance().getIMEI());
        if(androidId != null){
            params.put("androidId",androidId);
        }
        if(oaid != null){
            params.put("oaid",oaid);
        }
        if(mac != null){
            params.put("mac",mac);
        }
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/report/sdkStage";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/report/sdkStage";
        }
        WebAPI.postWithFormData(url, params);
    }

    /**
     * 获取服务器状态
     */
    public static void getServerState(String packageName, int channelId, String version, final WebAPICallback cb){
        // A config query with no token, carrying only build and channel fields; the reply comes
        // back through cb.
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("packageName",packageName);
        params.put("channelId",""+channelId);
        params.put("version", version);
        params.put("system",""+Constants.SYSTEM_TYPE.ANDROID.getValue());
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/gameConfig/getState";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/gameConfig/getState";
        }
        WebAPI.postWithFormData(url, params, cb);
    }

    /**
     * 获取联系方式
     */
    public static void getContact(final WebAPICallback cb){
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", "" + System.currentTimeMillis());
        // Unlike the other methods, this one reads the channel from YoFiSdkImp instead of taking
        // it as a parameter, so it reflects the SDK's app channel at call time.
        int channelId = YoFiSdkImp.instance().getAppChannel();
        params.put("channelId",""+channelId);
        params.put("sign", CommonUtils.instance().getSign(params));
        String url ;

        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/gameConfig/contact";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/gameConfig/contact";
        }
        WebAPI.postWithFormData(url, params, cb);
    }

    /**
     * 检查更新
     */
    public static void checkUpdate(int channelId, String version, final WebAPICallback cb){
        // Sends only timestamp, channel, version and platform, all of them signed.
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("channelId",""+channelId);
        params.put("version", version);
        params.put("system",""+Constants.SYSTEM_TYPE.ANDROID.getValue());
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/gameConfig/update";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/gameConfig/update";
        }
        WebAPI.postWithFormData(url, params, cb);
    }
    /**
     * 发起支付宝支付
     */
    public static void alipay(String orderId, final WebAPICallback cb){
        Map<String, String> params = new HashMap<String, String>();
        // The form carries only orderId: no timestamp, sign or token is added here.
        params.put("orderId", orderId);
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/pay/alipayApp";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/pay/alipayApp";
        }
        WebAPI.postWithFormData(url, params, cb);
    }

    /**
     * 留言
     * @param problemType 问题类型
     */
    public static void createMessage(String accessToken, String content, String name, String mail, int problemType,
                              String roleId, String roleName, String serverId, final WebAPICallback cb){
        // Sends a support message with contact details and role context. sdkVersion is read from
        // YoFiSdkImp rather than passed in.
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("content", content);
        params.put("name", name);
        params.put("sdkVersion", YoFiSdkImp.instance().getVersion());
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("mail", mail);
        // problemType goes out as decimal text; its allowed values are not checked here.
        params.put("problemType", "" + problemType);
        params.put("roleId", roleId);
        params.put("roleName", roleName);
        params.put("serverId", serverId);
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/message/personalData";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/message/personalData";
        }
        WebAPI.postWithFormData(url, params, cb);
    }
    /**
     * Sends one chat message. contentId is a long rendered as decimal text and msgType an int
     * rendered the same way; neither is checked.
     */
    public static void sendMessage(String accessToken, String content, long contentId, int msgType, final WebAPICallback cb){
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("content", content);
        params.put("contentId", "" + contentId);
        params.put("msgType", "" + msgType);
        params.put("sdkVersion", YoFiSdkImp.instance().getVersion());
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/message/send";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/message/send";
        }
        WebAPI.postWithFormData(url, params, cb);
    }

    /**
     * A signed token-plus-timestamp request. Each call stamps a fresh timestamp, so repeated
     * heartbeats send forms with a new timestamp value.
     */
    public static void heartbeat(String accessToken, final WebAPICallback cb){
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/heartbeat";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/heartbeat";
        }
        WebAPI.postWithFormData(url, params, cb);
    }

    /**
     * Sends userId with the session token; userId is put even when null.
     */
    public static void querySession(String accessToken, String userId, final WebAPICallback cb){
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("userId", userId);
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/chat/querySession";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/chat/querySession";
        }
        WebAPI.postWithFormData(url, params, cb);
    }
    /**
     * All rating fields arrive as strings and are forwarded verbatim, so closeTime, isOk and score
     * must already be in the text form the server expects.
     */
    public static void evaluateChat(String accessToken, String closeTime, String isOk, String message, String score, final WebAPICallback cb){
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", accessToken);
        params.put("closeTime", closeTime);
        params.put("isOk", isOk);
        params.put("message", message);
        params.put("score", score);
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("sign", CommonUtils.instance().getSign(params));
        String url;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/playerCenter/chat/evaluate";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/chat/evaluate";
        }
        WebAPI.postWithFormData(url, params, cb);
    }

    /**
     * 获取初始化参数
     */
    public static void getInitParams(final WebAPICallback cb){
        // The smallest signed request: only the timestamp is in the map handed to getSign.
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", "" + System.currentTimeMillis());
        params.put("sign", CommonUtils.instance().getSign(params));
        String url ;
        if(YoFiSdkImp.instance().getIsDebug()){
            url = "http://test.sdk.gateway.example/sdk/api/v1/gameConfig/init";
        }else {
            url = "https://sdk.gateway.example/sdk/api/v1/gameConfig/init";
        }
        WebAPI.postWithFormData(url, params, cb);
    }
}
