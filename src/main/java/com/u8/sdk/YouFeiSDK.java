/*
 * Connects the game's UniSDK layer to the YoFiSDK channel: it reads channel keys from SDKParams,
 * starts the channel, and runs login, logout, role reports and payments. A channel login result
 * becomes a LoginResult whose extension JSON carries the access token and app id, and that
 * LoginResult goes to YhtLoginTask. A payment first asks YhtService for an order and opens the
 * channel payment only once the order arrives. initSDK(SDKParams) must run before login or pay,
 * because appID and orderKey are set only there.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.dorvafen.unisdk.IActivityCallback;
import com.dorvafen.unisdk.LoginResult;
import com.dorvafen.unisdk.PayParams;
import com.dorvafen.unisdk.SDKParams;
import com.dorvafen.unisdk.SDKTools;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.unisdk.UserExtraData;
import com.dorvafen.unisdk.yht.YhtLoginTask;
import com.dorvafen.xsanguo.XSanguoUtils;
import com.dorvafen.xsanguo.task.IPayListener;
import com.dorvafen.xsanguo.task.Paybeen;
import com.dorvafen.xsanguo.task.YhtService;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class YouFeiSDK {
    public final static String TAG = "YouFeiSDK";

    /**
     * Built on the first getInstance call; the constructor reads UniSDK's context once, so
     * activity keeps whatever UniSDK returned at that moment.
     */
    private static YouFeiSDK instance;

    private Activity activity;

    private String appID;
    private String appKey;

    /**
     * Copied into every PayParams as its order number before the order request is sent.
     */
    private String orderKey;

    private YouFeiSDK(){
        activity = UniSDK.getInstance().getContext();
    }

    public static YouFeiSDK getInstance(){
        if(instance == null){
            instance = new YouFeiSDK();
        }

        return instance;
    }


    /**
     * Order matters: player info is set first, then the keys are parsed, then the callbacks are
     * registered and the channel is started.
     */
    public void initSDK(SDKParams sdkParams){
        Log.e(TAG,"init sdk");
        XSanguoUtils.setPlyaerInfo();
        parseSDKParams(sdkParams);
        initSDK(this.activity);
    }


    private void parseSDKParams(SDKParams sdkParams){
        this.appID = sdkParams.getString("YouFei_AppID");
        this.appKey =  sdkParams.getString("YouFei_AppKey");
        this.orderKey = sdkParams.getString("orderKey");
        Log.e(TAG,"appid="+this.appID+",orderKey="+this.orderKey);
    }



    private void initSDK(Activity activity){
        // Every lifecycle callback here only writes a log line.
        UniSDK.getInstance().setActivityCallback(new IActivityCallback() {
            @Override
            public void onResume() {
                Log.e(TAG,"onResume");
            }

            @Override
            public void onNewIntent(Intent intent) {
                Log.e(TAG,"onNewIntent");
            }

            @Override
            public void onStart() {
				Log.e(TAG,"onStart");
            }

            @Override
            public void onStop() {
				Log.e(TAG,"onStop");
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Log.e(TAG,"onActivityResult"+" i:"+requestCode+",i1:"+resultCode);
            }

            @Override
            public void onCreate() {
				Log.e(TAG,"onCreate");
            }

            @Override
            public void onPause() {
				Log.e(TAG,"onPause");
            }

            @Override
            public void onDestroy() {
                Log.e(TAG,"onDestroy");
            }

            @Override
            public void onRestart() {
                Log.e(TAG,"onRestart");
            }

            @Override
            public void onBackPressed() {
                Log.e(TAG,"onBackPressed");
            }

            @Override
            public void onConfigurationChanged(Configuration configuration) {
                Log.e(TAG,"onConfigurationChanged");
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                Log.e(TAG,"onRequestPermissionResult");
            }
        });

        // The init result is only logged; nothing records success, so login and pay never check
        // it.
        init_youfei();
    }

    /**
     * youfei
     */

    private void init_youfei(){
        YoFiSDK.init(activity, new IFlashCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e(TAG,"success");
            }

            @Override
            public void onFailed(int code) {
                Log.e(TAG,"failed code="+code);
            }
        });
    }


    public void login(Activity context) {
        Log.e(TAG,"login");
        // Without a network, code 100001 goes to UniSDK and the channel login is skipped.
        if(!SDKTools.isNetworkAvailable(UniSDK.getInstance().getContext())){
            UniSDK.getInstance().onResult(100001,"The network now is unavailable");
            return;
        }
        // The channel calls here, in logout and in pay use the activity captured in the
        // constructor, not the context argument.
        YoFiSDK.login(activity, new OnLoginCallback() {

            @Override
            public void onLoginSuccess(String result) {

                try {
                    // getInt, getString and getBoolean throw JSONException if any of the four keys
                    // is missing; the catch then only prints a stack trace and no login result is
                    // passed on.
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String accessToken = jsonObject.getString("accessToken");
                    String msg = jsonObject.getString("msg");
                    boolean authened = jsonObject.getBoolean("authened");

                    Log.d(TAG,"code:" + code + " | msg:" + msg + " | authened:" + String.valueOf(authened));
                    // Only the extension carries data, built by concatenation; e.g. token "abc"
                    // and appID "123" give {"accessToken":"abc","clientId":"123"}. code, msg and
                    // authened are only logged.
                    LoginResult loginResult = new LoginResult(null,0,"","","","","{\"accessToken\":\""+accessToken+"\",\"clientId\":\""+ appID +"\"}","","","");
                    YhtLoginTask.login(UniSDK.getInstance().getContext(),loginResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed(int errorCode) {

            }

            @Override
            public void onLogoutSuccess(String msg) {
                Log.d(TAG, "onLogoutSuccess");
                // A logout that starts on the channel side is forwarded to UniSDK.
                UniSDK.getInstance().onLogout();
            }

            @Override
            public void onHaveNewMessages() {

            }
        });
    }


    /**
     * Same call as logout, without the log line.
     */
    public void switchLogin(Activity context) {
        YoFiSDK.logout();
    }


    public void logout(Activity context) {
        Log.e(TAG,"logout");
        YoFiSDK.logout();
    }


    public void showUserCenter(Activity context) {
    }


    public void exit(Activity context) {

    }



    public void submitGameData(Activity context, UserExtraData data) {
        // Types 1, 2 and 3 map to CREATE, LOGIN and LEVELUP; each goes to YhtService first and
        // then to the channel, and any other type is dropped.
        switch (data.getDataType()) {
            case 1:
                data.setDataType(1);
                YhtService.submitExtraData(activity, data);
                YoFiSDK.submitGameData(createGameData(data), Constants.SUBMIT_TYPE.CREATE.getValue());
                break;
            case 2:
                data.setDataType(2);
                YhtService.submitExtraData(activity, data);
                YoFiSDK.submitGameData(createGameData(data), Constants.SUBMIT_TYPE.LOGIN.getValue());
                break;
            case 3:
                data.setDataType(3);
                YhtService.submitExtraData(activity, data);
                YoFiSDK.submitGameData(createGameData(data), Constants.SUBMIT_TYPE.LEVELUP.getValue());
                break;
            default:
                break;
        }
    }


    public GameData createGameData(UserExtraData userExtraData){
        GameData gameData = new GameData();
        gameData.setRoleId(userExtraData.getRoleID());
        gameData.setRoleName(userExtraData.getRoleName());
        // roleLevel, roleCreateTime and vip arrive as strings; a non-numeric one throws
        // NumberFormatException out of submitGameData after YhtService already has the data.
        gameData.setRoleLevel(Integer.parseInt(userExtraData.getRoleLevel()));
        gameData.setRoleCreateTime(Long.parseLong(userExtraData.getRoleCreateTime()));
        // Concatenating with "" turns the server id into a string, e.g. 5 becomes "5"; battle
        // points are always sent as 0.
        gameData.setServerId("" + userExtraData.getServerID());
        gameData.setServerName(userExtraData.getServerName());
        gameData.setBattlePoint(0);
        gameData.setVipLevel(Integer.parseInt(userExtraData.getVip()));
        return gameData;
    }

    /**
     * 订单生成
     * @param context
     * @param data
     */
    public  void pay(Activity context, PayParams data){
        // Every order carries a fixed priceEx JSON with payType "0".
        data.setPriceEx("{\"payType\":\""+"0"+"\"}");

        // The order number sent is the orderKey from the params; the order number returned in
        // Paybeen becomes the channel's cpOrderId.
        data.setOrderNumber(orderKey);

        Log.e(TAG, "ordernumber:"+data.getOrderNumber());

        YhtService.Yhtpay(context, data, new IPayListener() {
            @Override
            public void onPayResponse(final Paybeen paybeen) {
                DecimalFormat df = new DecimalFormat("0.00");
                // The price is an integer in hundredths turned into a two-decimal string, e.g. 600
                // gives 6.0 and then "6.00", and 1 gives "0.01".
                int temp = data.getPrice();
                double price = temp * (0.01);
                String amount = df.format(price);
                PayInfo payInfo = new PayInfo();
                payInfo.setCpOrderId(paybeen.getOrderNumber());
                payInfo.setAmount(amount);
                payInfo.setProductId(data.getProductId());
                payInfo.setProductName(data.getProductName());
                payInfo.setServerId(data.getServerId());
                payInfo.setServerName(data.getServerName());
                payInfo.setRoleId(data.getRoleId());
                payInfo.setRoleName(data.getRoleName());
                payInfo.setRoleLevel(data.getRoleLevel());
                // The game's extension string goes through unchanged as the channel's extra
                // parameter.
                String jsonStr = data.getExtension();
                payInfo.setExtraParam(jsonStr);
                YoFiSDK.pay(activity, payInfo, new IFlashCallback() {
                    @Override
                    public void onSuccess(String s) {

                    }

                    @Override
                    public void onFailed(int i) {

                    }
                });
            }

            @Override
            public void onPayFailed(String msg) {
                // If no order number comes back, UniSDK gets code 101 and the channel payment is
                // never opened.
                UniSDK.getInstance().onResult(101,"Failed to get the ordernumber");
            }
        });

    }
}
