/*
 * Implements ISDKApi as a process-wide singleton: the constructor publishes itself through
 * instance(), and the network callbacks, logout paths and polling loops reach back through that
 * reference. initialize must run first. It records the main activity and reads config resources,
 * prepares UserManager, SQL tables, CommonUtils and the AppLog, TapLogin and TurboAgent SDKs, then
 * ends in initializeAnway, which sets initialized and starts checkUpdate. Most user-facing calls
 * (login, pay, user center, chat) open ContainerActivity or VerticalContainerActivity with a
 * FUNCTION_CODE extra. heartbeat and querySession reschedule themselves with Handler delays and
 * end through showLogoutAlert. They share accessToken, the "YoFiSdk" preferences, mainActivity,
 * floatWindow and the isCheckUpdate gate on login.
 */
package com.brinefen.sdk.imp.middle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.taptap.sdk.LoginSdkConfig;
import com.taptap.sdk.RegionType;
import com.taptap.sdk.TapLoginHelper;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnHasNotchCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.activity.WebPayView;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.imp.middle.dialog.FloatDialog;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.ISDKApi;
import com.brinefen.sdk.notchlib.INotchScreen;
import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.web.WebResult;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YoFiSdkImp implements ISDKApi {
    static final String LOG_TAG = "YoFiSdkImp";
    /**
     * Null until initialize creates it, or until setAccessToken does so lazily from mainActivity.
     * The getters that read it, such as getAppId and getAppChannel, assume one of these has
     * already run.
     */
    private SharedPreferences settings = null;
    /**
     * Set to true only in initializeAnway. login refuses to start while it is false, and
     * initialize takes its short path once it is true.
     */
    private boolean initialized = false;
    /**
     * Blocks a second login while one is open. login sets it, and the only way to clear it here is
     * resetLoginProcessing, which other code must call when the login screen finishes.
     */
    private boolean isLoginProcessing = false;
    private String externalStorageDirectory = "";
    private FloatDialog floatWindow = null;
    private OnLoginCallback loginCallback = null;
    private IFlashCallback payCallback = null;
    /**
     * True while the update screen launched by checkUpdate is pending. While it is true, login
     * returns without calling its callback at all.
     */
    private boolean isCheckUpdate = false;
    /**
     * Runtime flag that isForceAuthen() ORs with the FORCE_AUTHEN value stored in preferences.
     * Setting it false cannot override a stored true.
     */
    private boolean isForceAuthen = false;
    private boolean isDebug = false;
    /**
     * Defaults to true and is overwritten on each initialize from the YOFI_SHOW_FLOAT_BUTTON bool
     * resource, if that resource exists.
     */
    private boolean isShowFloatButton = true;
    /**
     * The activity most recently passed to initialize. It hosts toasts, launches the container
     * activities and is the fallback for getTopActivity.
     */
    private Activity mainActivity = null;
    private String nickname = "";
    private String accessToken = "";
    private String userId = "";
    private String phone = "";
    private String androidId = null;
    private String oaid = null;
    private String mac = null;
    /**
     * Delay between heartbeats, in seconds, replaced by the server's intervalSecond on each
     * successful heartbeat. It is multiplied by 1000 for postDelayed, so the default 30 gives a
     * 30000 ms gap.
     */
    private int intervalSecond = 30;

    /**
     * Holds the most recently constructed instance. It is null until the constructor runs at least
     * once.
     */
    private static YoFiSdkImp imp = null;
    /**
     * Created in initialize, so addActivity and removeActivity must not be called before it.
     * Insertion order matters because getTopActivity returns the last element.
     */
    private List<Activity> activityList;
    /**
     * Not assigned in this class. unregisterReceiver and destory unregister it from mainActivity
     * only when it is non-null.
     */
    BroadcastReceiver receiver;

    /**
     * Last readFlag from querySession. A value of 0 triggers onHaveNewMessages on every poll until
     * the server reports otherwise.
     */
    private int readFlag;
    private String uuid;
    /**
     * Seconds between querySession polls. It stays 0 until getInitParams receives
     * chatIntervalSecond, so polls before that are posted with no delay.
     */
    private int chatIntervalSecond;
    private int wsHeartbeatIntervalSecond;
    private String socketUrl;

    /**
     * Epoch seconds recorded by login(userid, gateway, cb), so logout(userid, gateway, cb) can
     * compute the session length from it.
     */
    private long currentTime;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Finishes every tracked activity but leaves them in the list. They are dropped only if
     * something calls removeActivity for each one.
     */
    public void clearAllActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    /**
     * Falls back to mainActivity when nothing is tracked. For example, after adding A then B it
     * returns B, and after removing B it returns A.
     */
    public Activity getTopActivity() {
        if (activityList.size() == 0) {
            return mainActivity;
        }
        return activityList.get(activityList.size() - 1);
    }

    public String getAndroidId() {
        return this.androidId;
    }

    public String getOaid() {
        return this.oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getMac() {
        return this.mac;
    }

    @Override
    public String getVersion() {
        return "2.1.2";
    }

    @Override
    public String getAppId() {
        // Reads the value copied from the YOFI_APPID resource on the first successful initialize.
        // Before that copy exists it returns "".
        return settings.getString("YOFI_APPID", "");
    }

    @Override
    public String getAppKey() {
        return settings.getString("YOFI_APPKEY", "");
    }

    @Override
    public String getSDKName() {
        return "YoFiSDK";
    }

    @Override
    public String getPhoneNum() {
        // An empty or null token short-circuits to "" without consulting UserManager. getAge and
        // isTourist below apply the same guard, returning 0 and false.
        if (accessToken == null || accessToken.length() <= 0) {
            return "";
        } else {
            return UserManager.instance().getPhoneNumber();
        }
    }

    @Override
    public int getAge() {
        if (accessToken == null || accessToken.length() <= 0) {
            return 0;
        } else {
            return UserManager.instance().getAge();
        }
    }

    @Override
    public Boolean isTourist() {
        if (accessToken == null || accessToken.length() <= 0) {
            return false;
        } else {
            return UserManager.instance().isTourist();
        }
    }

    public Boolean getIsDebug() {
        return this.isDebug;
    }

    public Boolean getIsShowFloatButton() {
        return this.isShowFloatButton;
    }

    @Override
    public String getAppPrivateKey() {
        return settings.getString("YOFI_PRIVATEKEY", "");
    }

    @Override
    public int getAppChannel() {
        return settings.getInt("YOFI_CHANNEL", 0);
    }

    @Override
    public String getImei() {
        return settings.getString("YOFI_IMEI", "");
    }

    public String getPackageName() {
        return settings.getString("YOFI_PACKAGENAME", "");
    }

    public boolean isForceAuthen() {
        // Returns true if either the persisted FORCE_AUTHEN resource value or the runtime flag is
        // set.
        boolean isFA = settings.getBoolean("FORCE_AUTHEN", false);
        if (isFA) {
            return true;
        }
        return this.isForceAuthen;
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getOS() {
        return Build.VERSION.RELEASE;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Persists the token under the key "YoFI_AccessToken", spelled exactly so. commit writes
     * synchronously, so the value is on disk before this returns. If settings is still null,
     * mainActivity must already be set.
     */
    public void setAccessToken(String token) {
        accessToken = token;
        if (settings == null) {
            settings = mainActivity.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor localEditor = settings.edit();
        localEditor.putString("YoFI_AccessToken", token);
        localEditor.commit();
    }

    public void setIsCheckUpdate(boolean value) {
        isCheckUpdate = value;
    }

    public void setIsForceAuthen(boolean value) {
        this.isForceAuthen = value;
    }

    public OnLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public IFlashCallback getPayCallback() {
        return payCallback;
    }

    public void setLoginCallback(OnLoginCallback cb) {
        this.loginCallback = cb;
    }

    public void resetLoginProcessing() {
        isLoginProcessing = false;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Looks up any preference key in the "YoFiSdk" file and returns "" when the key is missing.
     */
    public String getError(String key) {
        return settings.getString(key, "");
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * 获取服务器状态
     * 
     * @param activity
     * @param cb
     */
    @Override
    public void getServerState(Activity activity, final IFlashCallback cb) {
        // Initializes CommonUtils with the given activity, so this can run before initialize.
        // getIdentifier returns 0 for a missing resource and getInteger(0) then throws, so the app
        // must define YOFI_CHANNEL, YOFI_APPID and YOFI_APPKEY.
        CommonUtils.instance().init(activity);
        if (!CommonUtils.instance().isNetWorkActive()) {
            Log.v(LOG_TAG, "network is bad");
            cb.onFailed(WebResult.NETWORK_NOT_ALLOWED.code);
            return;
        }
        String bundleId = activity.getPackageName();
        String version = CommonUtils.instance().getAppVersionName(activity);
        int id = activity.getResources().getIdentifier("YOFI_CHANNEL", "integer", activity.getPackageName());
        int channel = activity.getResources().getInteger(id);
        id = activity.getResources().getIdentifier("YOFI_APPID", "string", activity.getPackageName());
        String appid = activity.getResources().getString(id).trim();
        id = activity.getResources().getIdentifier("YOFI_APPKEY", "string", activity.getPackageName());
        String appkey = activity.getResources().getString(id);

        // Only the package name, channel and version name go into the request.
        WebAPI.getServerState(bundleId, channel, version, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // Produces {"code":0,"state":N} from data.state. If parsing throws, cb still
                // receives onSuccess, with whatever fields were put before the exception.
                JSONObject result = new JSONObject();
                try {
                    JSONObject data = res.getJSONObject("data");
                    result.put("code", 0);
                    result.put("state", data.getInt("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.onSuccess(result.toString());
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed request is reported through onSuccess as {"code":0,"state":0}, not
                // through onFailed.
                JSONObject result = new JSONObject();
                try {
                    result.put("code", 0);
                    result.put("state", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.onSuccess(result.toString());
            }
        });
    }

    /**
     * 获取聊天时间间隔
     * @return
     */
    public int getChatIntervalSecond() {
        return this.chatIntervalSecond;
    }

    /**
     * 获取多久发送一次心跳
     * @return
     */
    public int getWsHeartbeatIntervalSecond() {
        return wsHeartbeatIntervalSecond;
    }

    /**
     * 获取WebSocket地址
     * @return
     */
    public String getSocketUrl() {
        return socketUrl;
    }

    /**
     * 获取初始化参数：WebSocket地址、心跳间隔、聊天间隔
     * @param cb
     */
    public void getInitParams(final IFlashCallback cb) {
        // Depends on CommonUtils having been initialized earlier, by initialize or getServerState.
        if (!CommonUtils.instance().isNetWorkActive()) {
            Log.v(LOG_TAG, "network is bad");
            cb.onFailed(WebResult.NETWORK_NOT_ALLOWED.code);
            return;
        }
        WebAPI.getInitParams(new WebAPICallback() {

            @Override
            public void onSuccess(JSONObject res) {
                JSONObject result = new JSONObject();
                try {
                    JSONObject data = res.getJSONObject("data");
                    // Each cached value is replaced only when its key is present, so a response
                    // without wsUrl keeps the previous socketUrl.
                    if (data.has("wsUrl")) {
                        socketUrl = data.getString("wsUrl");
                    }
                    if (data.has("wsHeartbeatIntervalSecond")) {
                        wsHeartbeatIntervalSecond = data.getInt("wsHeartbeatIntervalSecond");
                    }
                    if (data.has("chatIntervalSecond")) {
                        chatIntervalSecond = data.getInt("chatIntervalSecond");
                    }
                    result.put("code", 0);
                    // Success is signalled with an empty string. The result object built above is
                    // not passed to cb.
                    cb.onSuccess("");
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFailed(WebResult.UNKNOWN_ERROR.code);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On request failure the cached socket and interval values stay unchanged, and cb
                // still gets onSuccess with {"code":0}.
                JSONObject result = new JSONObject();
                try {
                    result.put("code", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.onSuccess(result.toString());
            }
        });
    }
    

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public int initialize(final Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // Reads YOFI_IS_DEBUG from manifest meta-data. A missing key yields false, and any
            // lookup exception is swallowed, leaving isDebug unchanged.
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                isDebug = ai.metaData.getBoolean("YOFI_IS_DEBUG");
            }
        } catch (Exception e) {
        }

        // mainActivity and the device identifiers below are refreshed on every call, including
        // repeated calls after initialization has finished.
        this.mainActivity = activity;

        if (this.activityList == null) {
            this.activityList = new LinkedList<>();
        }

        this.androidId = Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.mac = CommonUtils.instance().getMac(activity);

        try {
            // If the bool resource is missing, the exception is ignored and the previous value,
            // true by default, stays.
            this.isShowFloatButton = this.mainActivity.getResources().getBoolean(this.mainActivity.getResources().getIdentifier("YOFI_SHOW_FLOAT_BUTTON", "bool", this.mainActivity.getPackageName()));
        } catch (Exception e) {
        }

        // A repeat call after success only re-shows an existing hidden float window and returns 0.
        // The third-party SDKs and the preferences copy are not run again.
        if (initialized)
        {
            maybeShowFloat();
            return 0;
        }

        UserManager mgr = UserManager.instance();
        mgr.init(activity);

        SQLFunction.initTable(activity);
        CommonUtils.instance().init(activity);
        Log.v(LOG_TAG, "init start");
        // Returning here leaves initialized false and settings possibly null. A later initialize
        // call therefore repeats UserManager.init, SQLFunction.initTable and CommonUtils.init.
        if (!CommonUtils.instance().isNetWorkActive()) {
            Log.v(LOG_TAG, "network is bad");
            return WebResult.NETWORK_NOT_ALLOWED.code;
        } else {
            Log.v(LOG_TAG, "network is good");
        }
        if (settings == null)
        {
            settings = activity.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
        }
        String name = activity.getResources().getString(activity.getResources().getIdentifier("app_name", "string", activity.getPackageName()));
        // On the very first run YOFI_CHANNEL has not been written yet (that happens further down),
        // so the resource value is the default; from the second run on it is the stored value.
        String toutiaoChannel = settings.getInt("YOFI_CHANNEL", activity.getResources().getInteger(activity.getResources().getIdentifier("YOFI_CHANNEL", "integer", activity.getPackageName())))+"";
        // 头条id
        // 第二个参数：渠道
        String toutiaoId = activity.getResources().getString(activity.getResources().getIdentifier("toutiao_id", "string", activity.getPackageName()));
        Log.d("toutiaoAid:",toutiaoId);
        // The toutiao_id resource must be numeric, or Integer.valueOf throws NumberFormatException
        // and aborts initialize. The parsed value is only logged.
        int aId = Integer.valueOf(toutiaoId);
        Log.d("intValue",aId+"");
        String imei = CommonUtils.instance().getIMEI();
        // AppLog receives the string app id and the channel string read just above. It runs with
        // IMEI collection, play, A/B testing and auto-start enabled.
        InitConfig config = new InitConfig(toutiaoId, toutiaoChannel);
        config.setUriConfig(0);
        config.setImeiEnable(true);
        config.setAppImei(imei);

        config.setEnablePlay(true);
        config.setAbEnable(true);
        config.setAutoStart(true);

        AppLog.init(activity, config);

        String clientId = activity.getResources().getString(activity.getResources().getIdentifier("TAPTAP_CLIENTID", "string", activity.getPackageName()));

        LoginSdkConfig tapConfig = new LoginSdkConfig();
        tapConfig.regionType = RegionType.CN;

        // TapTap login is initialized with the TAPTAP_CLIENTID resource and the CN region.
        TapLoginHelper.init(activity, clientId,tapConfig);

        String kuaishouId = activity.getResources().getString(activity.getResources().getIdentifier("kuaishou_id", "string", activity.getPackageName()));
        String channel = activity.getResources().getString(activity.getResources().getIdentifier("channel", "string", activity.getPackageName()));
        String appName = activity.getResources().getString(activity.getResources().getIdentifier("ks_app_name", "string", activity.getPackageName()));

        // TurboAgent takes its id, name and channel from the kuaishou_id, ks_app_name and channel
        // string resources, with debug mode enabled.
        TurboAgent.init(TurboConfig.TurboConfigBuilder
                .create(activity)
                .setAppId(kuaishouId) // 您的APP_ID
                .setAppName(appName) // 您的APP_NAME
                .setAppChannel(channel) // 您的APP_CHANNEL
                .setEnableDebug(true) // 是否开启DEBUG模式
                .build());


        // The persisted YOFI_INITIALIZED flag marks that the resource copy below has already run
        // on this install. The resources are then not re-read into preferences, and the stored
        // values stay until app data is cleared.
        if(settings.getBoolean("YOFI_INITIALIZED", false))
        {
            Log.v(LOG_TAG, "second init resource");
            return initializeAnway(activity, false);
        }
        // First run on this install copies app id, key, channel, FORCE_AUTHEN, a unique id and the
        // package name from resources into preferences. The getters then read these copies.
        SharedPreferences.Editor localEditor = this.settings.edit();
        Log.v(LOG_TAG, "meta init start");
            int id = activity.getResources().getIdentifier("YOFI_APPID", "string", activity.getPackageName());
            String appid = activity.getResources().getString(id).trim();
            localEditor.putString("YOFI_APPID", appid);
            id = activity.getResources().getIdentifier("YOFI_APPKEY", "string", activity.getPackageName());
            String appkey = activity.getResources().getString(id);
            localEditor.putString("YOFI_APPKEY", appkey);

            id = activity.getResources().getIdentifier("YOFI_CHANNEL", "integer", activity.getPackageName());
            int appChannel = activity.getResources().getInteger(id);
            localEditor.putInt("YOFI_CHANNEL", appChannel);

            // FORCE_AUTHEN is optional. A missing resource is swallowed and no key is written, so
            // isForceAuthen reads false from preferences.
            try {
                id = activity.getResources().getIdentifier("FORCE_AUTHEN", "bool", activity.getPackageName());
                Boolean isForceAuthen = activity.getResources().getBoolean(id);
                localEditor.putBoolean("FORCE_AUTHEN", isForceAuthen);
            } catch (Exception exception){
            }


            // When getUniqueID returns null, YOFI_IMEI is not written, and getImei and the
            // parameters built from it get "".
            String uniqueId = CommonUtils.instance().getUniqueID(activity);
            if (uniqueId != null) {
                localEditor.putString("YOFI_IMEI", uniqueId);
            }

            localEditor.putBoolean("YOFI_INITIALIZED", true);
            localEditor.putString("YOFI_PACKAGENAME", packageName);
            Log.d("packageName",packageName);
            // The commit happens before initializeAnway, so checkUpdate's getAppChannel reads the
            // channel just stored.
            localEditor.commit();
            Log.v(LOG_TAG, "init resource");
            return initializeAnway(activity, true);

    }

    public void unregisterReceiver(Activity activity) {
        if (this.receiver != null)
        {
            // Unregisters from mainActivity, not from the activity argument.
            this.mainActivity.unregisterReceiver(this.receiver);
        }
    }

    public void release() {
    }

    private int initializeAnway(Activity activity, boolean isFirst) {
        // Builds a "YoFi Created" folder inside the app-private "tmp" directory. getDir creates
        // the parent, so a single-level mkdir is enough.
        externalStorageDirectory = activity.getDir("tmp", Context.MODE_PRIVATE).getAbsolutePath() + "/YoFi Created/";
        File dir = new File(externalStorageDirectory);
        if (!dir.exists()) {
            dir.mkdir();
        }
        Log.v(LOG_TAG, "resource init 1");
        // initialized is set before the update check starts, so login can pass its initialized
        // guard while the check is in flight.
        initialized = true;
        Log.v(LOG_TAG, "resource init success");
        checkUpdate(activity);
        return 0;
    }

    protected void uploadInstall() {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", getAppId());
            params.put("imei", getImei());
            params.put("channel", getAppChannel());
            params.put("model", Build.MODEL);
            params.put("os", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void uploadUninstall() {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", getAppId());
            params.put("imei", getImei());
            params.put("channel", getAppChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last constructed instance, or null if the constructor has never run.
     */
    public static YoFiSdkImp instance() {
        return imp;
    }

    /**
     * Each construction replaces the static instance, so callbacks from an older object reach the
     * newer one through instance().
     */
    public YoFiSdkImp() {
        imp = this;
    }

    /**
     * Shows the float window only when one exists and is hidden. It never creates one; execute
     * with FUNCTION_CODE 4 does that.
     */
    public void maybeShowFloat() {
        if (this.floatWindow != null)
        {
            if(this.floatWindow.isShowing())
            {
                return ;
            }
        }
        else
        {
            return ;
        }

        floatWindow.show();
    }

    @Override
    public void destory(Context activity) {
        if (this.receiver != null)
        {
            this.mainActivity.unregisterReceiver(this.receiver);
        }
        if( floatWindow != null)
        {
            floatWindow.dismiss();
        }
    }

    /**
     * 登录
     * 
     * @param activity
     * @param cb
     *            登录回调 cb.onLoginSuccess(error)接口： 登录成功回调 cb.onLoginFailed(error)
     *            接口：登录失败回调 cb.onLogoutSuccess(error) 接口：登出
     */
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    @Override
    public void login(Activity activity, final OnLoginCallback cb) {
        if (isCheckUpdate) {
            return;
        }
        if (!initialized) {
            cb.onLoginFailed(64532);
            return;
        }

        if (isLoginProcessing) {
            cb.onLoginFailed(64523);
            return;
        }

        isLoginProcessing = true;
        loginCallback = cb;

        // Opens ContainerActivity with FUNCTION_CODE 1. overridePendingTransition(0,0) suppresses
        // the transition animation.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 1);
        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }

    /**
     * 登出
     */
    @Override
    public void logout() {
        // Requires a login callback to have been set, because both outcomes call
        // getLoginCallback().
        logout(accessToken, new IFlashCallback() {
            @Override
            public void onSuccess(String result) {
                YoFiSdkImp.instance().hideFloat();
                YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(result);
                UserManager.instance().clearSession();
            }

            @Override
            public void onFailed(int error) {
                // A TOKEN_ERROR_111 failure is still reported to the game as a logout, with
                // {"type":"2"}. Any other failure notifies nothing.
                if (error == WebResult.TOKEN_ERROR_111.code) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("type", "2");
                    } catch (JSONException e) {
                    }
                    YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(result.toString());
                }
            }
        });
    }

    public void logout(String token, IFlashCallback cb) {
        LittleApiImp.logout(token, cb);
    }

    @Override
    public void pay(final Context context, final PayInfo payInfo, final IFlashCallback cb) {
        // Age is checked only for authenticated users. For example, an authenticated user aged 7
        // is sent to the FUNCTION_CODE 15 alert with addiction_alert_5, and no order is created.
        if (UserManager.instance().isAuthened() && UserManager.instance().getAge() < 8) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("FUNCTION_CODE", 15);
            bundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.PAY.getValue());
            bundle.putString("CONTENT",
                    context.getResources().getString(
                            context.getResources().getIdentifier("addiction_alert_5", "string", context.getPackageName())));
            intent.putExtras(bundle);
            intent.setClass(context, ContainerActivity.class);
            context.startActivity(intent);

            return;
        }

        // isForceAuthen() also counts the FORCE_AUTHEN value stored in preferences, as login does.
        if (!UserManager.instance().isAuthened() && UserManager.instance().isTourist() && isForceAuthen()) {
            Intent localIntent = new Intent();
            Bundle localBundle = new Bundle();
            localBundle.putInt("FUNCTION_CODE", 12);
            localBundle.putBoolean("SHOW_BACK", true);
            localBundle.putBoolean("DIRECT_LOGIN", false);
            localBundle.putString("ACCESS_TOKEN", accessToken);
            localIntent.putExtras(localBundle);
            localIntent.setClass(context, ContainerActivity.class);
            context.startActivity(localIntent);

            return;
        }

        // Stored before the order request so the payment screens can reach it later through
        // getPayCallback.
        payCallback = cb;

        String app_v = CommonUtils.instance().getAppVersionName(context);
        // The loading dialog is dismissed in both the success and failure callbacks below.
        final LoadingDialog loadingDialog = new LoadingDialog(context,
                context.getResources().getString(context.getResources().getIdentifier("paying", "string", context.getPackageName())));
        loadingDialog.show();
        LittleApiImp.createOrder(accessToken, payInfo, app_v, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                // These defaults apply when fields are absent or parsing stops early. For example,
                // code 0 with no data object leaves orderId "" and opens the container payment
                // screen with an empty order id.
                int code = 0;
                String orderId = "";
                int alipay_h5 = 0;
                int isSandbox = 0;
                try {
                    code = obj.getInt("code");
                    JSONObject data = obj.getJSONObject("data");
                    if (data.has("orderId"))
                        orderId = data.getString("orderId");
                    if (data.has("alipayH5"))
                        alipay_h5 = data.getInt("alipayH5");
                    if (data.has("isSandbox"))
                        isSandbox = data.getInt("isSandbox");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingDialog.dismiss();
                if (code == 0) {
                    // alipayH5 equal to 1 opens WebPayView with BOTH_H5. Any other value opens
                    // ContainerActivity FUNCTION_CODE 3 with the sandbox flag and the PayInfo
                    // parcelable.
                    if (alipay_h5 == 1) { // 直接打开支付宝H5支付页面
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(context, WebPayView.class);
                        bundle.putString("APP_ORDER_ID", orderId);
                        bundle.putBoolean("BOTH_H5", true);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("FUNCTION_CODE", 3);
                        bundle.putInt("SANDBOX", isSandbox);
                        bundle.putParcelable("PAY_INFO", payInfo);
                        bundle.putString("APP_ORDER_ID", orderId);
                        intent.putExtras(bundle);
                        intent.setClass(context, ContainerActivity.class);
                        context.startActivity(intent);
                    }
                } else if (code == WebResult.TOKEN_ERROR_111.code) {
                    YoFiSdkImp.instance().hideFloat();
                    ToastUtils.show(mainActivity, "登录过期，请重新登录");
                    JSONObject result = new JSONObject();
                    try {
                        result.put("type", "2");
                    } catch (JSONException e) {
                    }
                    YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(result.toString());
                } else {
                    try {
                        // The server's msg is toasted. This cast requires that pay was called with
                        // an Activity, or it throws ClassCastException.
                        ToastUtils.show((Activity) context, obj.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                loadingDialog.dismiss();
                // Each listed order error opens the FUNCTION_CODE 15 alert with its own text. 901
                // maps to addiction_alert_1, 902 to _2, 905 and 906 to _4, 907 to _14, 908 to _15,
                // and 900 keeps addiction_alert_5.
                if (code == WebResult.ORDER_ERROR_900.code || code == WebResult.ORDER_ERROR_901.code
                        || code == WebResult.ORDER_ERROR_902.code || code == WebResult.ORDER_ERROR_905.code
                        || code == WebResult.ORDER_ERROR_906.code || code == WebResult.ORDER_ERROR_907.code
                        || code == WebResult.ORDER_ERROR_908.code) {

                    String content = context.getResources().getString(
                            context.getResources().getIdentifier("addiction_alert_5", "string", context.getPackageName()));

                    if (code == WebResult.ORDER_ERROR_901.code) {
                        content = context.getResources().getString(
                                context.getResources().getIdentifier("addiction_alert_1", "string", context.getPackageName()));
                    } else if (code == WebResult.ORDER_ERROR_902.code) {
                        content = context.getResources().getString(
                                context.getResources().getIdentifier("addiction_alert_2", "string", context.getPackageName()));
                    } else if (code == WebResult.ORDER_ERROR_905.code || code == WebResult.ORDER_ERROR_906.code) {
                        content = context.getResources().getString(
                                context.getResources().getIdentifier("addiction_alert_4", "string", context.getPackageName()));
                    } else if (code == WebResult.ORDER_ERROR_907.code) {
                        content = context.getResources().getString(
                                context.getResources().getIdentifier("addiction_alert_14", "string", context.getPackageName()));
                    } else if (code == WebResult.ORDER_ERROR_908.code) {
                        content = context.getResources().getString(
                                context.getResources().getIdentifier("addiction_alert_15", "string", context.getPackageName()));
                    }

                    Intent localIntent = new Intent();
                    Bundle localBundle = new Bundle();
                    localBundle.putInt("FUNCTION_CODE", 15);
                    localBundle.putInt("ADDICITION", Constants.ADDICITION_TYPE.PAY.getValue());
                    localBundle.putString("CONTENT", content);
                    localIntent.putExtras(localBundle);
                    localIntent.setClass(context, ContainerActivity.class);
                    context.startActivity(localIntent);
                } else if (code == WebResult.TOKEN_ERROR_111.code) {
                    ToastUtils.show(mainActivity, "登录过期，请重新登录");
                    YoFiSdkImp.instance().hideFloat();
                    JSONObject result = new JSONObject();
                    try {
                        result.put("type", "2");
                    } catch (JSONException e) {
                    }
                    YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(result.toString());
                } else {
                    // Other failure codes are toasted with the transport message, which again
                    // requires an Activity context.
                    ToastUtils.show((Activity) context, msg);
                }
            }
        });
    }

    /**
     * 游戏数据提交
     * 
     * @param data
     * @param event
     */
    @Override
    public void submitGameData(GameData data, int event) {
        // Only the CREATE, LOGIN and LEVELUP submit types are forwarded with the current token;
        // any other event value is ignored.
        if (event == Constants.SUBMIT_TYPE.CREATE.getValue()) {
            LittleApiImp.createRole(accessToken, data);
        } else if (event == Constants.SUBMIT_TYPE.LOGIN.getValue()) {
            LittleApiImp.roleLogin(accessToken, data);
        } else if (event == Constants.SUBMIT_TYPE.LEVELUP.getValue()) {
            LittleApiImp.roleLevel(accessToken, data);
        }
    }

    /**
     * 游戏阶段上报
     * 
     * @param stage
     */
    @Override
    public void gameStage(int stage) {
        // Reports only forward progress. With a stored stage of 3, calls with 2 or 3 are dropped,
        // while 4 is sent and stored. mainActivity must be set by initialize.
        if (mainActivity == null)
            return;
        if (stage <= UserManager.instance().getGameStage())
            return;
        String version_code = CommonUtils.instance().getAppVersionCode(mainActivity);
        String version_name = CommonUtils.instance().getAppVersionName(mainActivity);
        LittleApiImp.gameStage(stage, version_code, version_name);
        UserManager.instance().setGameStage(stage);
    }

    /**
     * Uses the same forward-only rule as gameStage, but with the separate SDK stage counter in
     * UserManager.
     */
    public void sdkStage(int stage) {
        if (mainActivity == null)
            return;
        if (stage <= UserManager.instance().getSdkStage())
            return;
        String version_code = CommonUtils.instance().getAppVersionCode(mainActivity);
        String version_name = CommonUtils.instance().getAppVersionName(mainActivity);
        LittleApiImp.sdkStage(stage, version_code, version_name);
        UserManager.instance().setSdkStage(stage);
    }

    /**
     * 心跳
     */
    public void heartbeat() {
        // Each call schedules at most one follow-up, so the chain continues until a 111 or 909
        // code or until the token is empty. Calling heartbeat again while a chain is running
        // starts a second chain.
        if (accessToken == null || accessToken.length() <= 0) {
            return;
        }

        WebAPI.heartbeat(accessToken, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                JSONObject result = new JSONObject();
                int code = 0;
                String error = "";
                try {
                    // If parsing throws after code is read, intervalSecond keeps its previous
                    // value and the next heartbeat uses it.
                    code = res.getInt("code");
                    error = res.getString("msg");
                    JSONObject data = res.getJSONObject("data");
                    intervalSecond = data.getInt("intervalSecond");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 111 and 909 stop the loop through showLogoutAlert. 909 shows the server's own
                // message, and every other code reschedules.
                if (code == 111) {
                    showLogoutAlert("会话已过期，请重新登录。");
                } else if (code == 909) // 防沉迷关停
                {
                    showLogoutAlert(error);
                } else {
                    // new Handler() binds to the Looper of the thread running this callback, which
                    // must therefore have one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            YoFiSdkImp.instance().heartbeat();
                        }
                    }, intervalSecond * 1000);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failures follow the same rule as success: 111 and 909 end the session, and
                // anything else retries after intervalSecond.
                if (code == 111) {
                    showLogoutAlert("会话已过期，请重新登录。");
                } else if (code == 909) // 防沉迷关停
                {
                    showLogoutAlert(msg);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            YoFiSdkImp.instance().heartbeat();
                        }
                    }, intervalSecond * 1000);
                }
            }
        });
    }

    /**
     * 轮询查询访问会话
     * @param userId
     */
    public void querySession(String userId) {
        // Polls while a token exists. The delay is read from getChatIntervalSecond at each
        // reschedule, so a later getInitParams change affects the next poll.
        if (accessToken == null || accessToken.length() <= 0) {
            return;
        }
        WebAPI.querySession(accessToken, userId, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                JSONObject result = new JSONObject();
                try {
                    int code = res.getInt("code");
                    String msg = res.getString("msg");
                    // data and readFlag are parsed before the 111 check. A response missing them
                    // throws into the catch, where no logout and no reschedule happen, and polling
                    // stops.
                    JSONObject obj = res.getJSONObject("data");
                    readFlag = obj.getInt("readFlag");
                    if (code == 111) {
                        showLogoutAlert("会话已过期，请重新登录。");
                    } else {
                        // readFlag 0 calls onHaveNewMessages on each poll. This needs a login
                        // callback to be set.
                        if (readFlag == 0) {
                            Log.e("readFlag = ", "0");
                            YoFiSdkImp.instance().getLoginCallback().onHaveNewMessages();
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("readFlag = ", "1");
                                // 轮询 客服消息是否已读
                                YoFiSdkImp.instance().querySession(userId);
                            }
                        }, instance().getChatIntervalSecond() * 1000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On transport failure only 111 ends polling; every other code retries after the
                // chat interval.
                if (code == 111) {
                    showLogoutAlert("会话已过期，请重新登录。");
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 轮询 客服消息是否已读
                            YoFiSdkImp.instance().querySession(userId);
                        }
                    }, instance().getChatIntervalSecond() * 1000);
                }
            }
        });
    }

    private void showLogoutAlert(String msg) {
        // A login type of -1 suppresses the whole forced logout.
        if (UserManager.instance().getLoginType() == -1) {
            return;
        }
        // Tracked activities are finished before the network logout, and the toast is shown on
        // mainActivity for 6000 ms.
        instance().clearAllActivity();
        instance().logout();
        ToastUtils.show(mainActivity, msg, 6000);
    }

    /**
     * 绑定手机
     * 
     * @param activity
     * @param data
     * @param cb
     */
    @Override
    public void bindPhone(Activity activity, Intent data, IFlashCallback cb) {

    }

    /**
     * 防沉迷
     * @param activity
     * @param data
     * @param cb
     */
    @Override
    public void checkFcm(Activity activity, Intent data, IFlashCallback cb) {

    }

    /**
     * 用户实名提交
     * 
     * @param data
     * @param cb
     */
    @Override
    public void submitName(Activity activity, Intent data, IFlashCallback cb) {

    }

    /**
     *调用论坛接口
     */
    @Override
    public void openCommunity(Activity activity, Intent intent) {

    }

    @Override
    public void checkRight(Activity activity) {

    }

    @Override
    public void eventRecord(String eventName){
        // Delegates with an empty Bundle, so a "Purchase" event recorded this way reports amount
        // 0, the Bundle.getInt default.
        Bundle params = new Bundle();
        eventRecord(eventName,params);
    }
    @Override
    public void eventRecord(String eventName, Bundle params){
        // eventName must be non-null. Only "Complete_Registration" and "Purchase" are forwarded to
        // GameReportHelper, which relies on the AppLog.init done in initialize.
        if(eventName.equals("Complete_Registration")){
            GameReportHelper.onEventRegister(params.getString("method"), true);
        }
        else if(eventName.equals("Purchase")){
            int amount = params.getInt("amount");
            // Only the count of 1, the success flag and the amount are supplied; the other
            // purchase fields are passed as null.
            GameReportHelper.onEventPurchase(null,
                    null,
                    null,
                    1,
                    null,
                    null,
                    true,
                    amount);
        }
    }
    @SuppressWarnings("unused")
    @Override
    public void execute(final Activity activity, final Intent intent, final IFlashCallback cb) {
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = intent.getExtras();
                        int function_code = bundle.getInt("FUNCTION_CODE");

                        // 4：显示悬浮窗，5：隐藏悬浮窗
                        if (function_code == 4) {
                            // The dialog is created once, bound to the activity of the first
                            // code-4 call, and reused until code 5 or hideFloat clears it.
                            if (floatWindow == null)
                                floatWindow = new FloatDialog(activity, 1, 0.55f);

                            floatWindow.setAccessToken(bundle.getString("ACCESS_TOKEN"));
                            // A GRAVITY of 0, which includes an absent extra since getInt defaults
                            // to 0, only updates the token without showing the window.
                            if (bundle.getInt("GRAVITY") == 0) {

                            } else if (!floatWindow.isShowing()) {
                                floatWindow.show();
                            }
                            cb.onSuccess("");
                        } else if (function_code == 5) {
                            if (floatWindow != null) {
                                if (floatWindow.isShowing()) {
                                    floatWindow.dismiss();;
                                }
                                // Dropping the reference means the next code-4 call builds a fresh
                                // dialog.
                                floatWindow = null;
                            }
                            cb.onSuccess("");
                        }


                    }
                }
        );
    }
    /**
     * Clears the reference only when the window is showing, so a dialog that was already hidden
     * survives and maybeShowFloat can show it again.
     */
    public void hideFloat() {
        if (floatWindow != null && floatWindow.isShowing()) {
            floatWindow.dismiss();;
            floatWindow = null;
        }
    }
    @Override
    public void loading(IFlashCallback cb) {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", getAppId());
            params.put("imei", getImei());
            params.put("channel", getAppChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void active(String userid, String gateway, IFlashCallback cb) {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", getAppId());
            params.put("imei", getImei());
            params.put("channel", getAppChannel());
            params.put("user_id", userid);
            params.put("gateway", gateway);
            params.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createRole(String userid, String gateway, IFlashCallback cb) {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", getAppId());
            params.put("imei", getImei());
            params.put("channel", getAppChannel());
            params.put("user_id", userid);
            params.put("gateway", gateway);
            params.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login(String userid, String gateway, IFlashCallback cb) {
        try {
            // Stored in epoch seconds for the matching logout(userid, gateway, cb) call.
            currentTime = System.currentTimeMillis() / 1000;

            JSONObject params = new JSONObject();
            params.put("app_id", getAppId());
            params.put("imei", getImei());
            params.put("channel", getAppChannel());
            params.put("user_id", userid);
            params.put("gateway", gateway);
            params.put("timestamp", currentTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logout(String userid, String gateway, IFlashCallback cb) {
        try {
            long timestamp = System.currentTimeMillis() / 1000;
            // elapse is the session length in seconds, for example a login at 1000 and a logout at
            // 1600 give 600. Without a prior login, currentTime is 0 and elapse equals the current
            // epoch seconds.
            long elapse = timestamp - currentTime;

            JSONObject params = new JSONObject();
            params.put("app_id", getAppId());
            params.put("imei", getImei());
            params.put("channel", getAppChannel());
            params.put("user_id", userid);
            params.put("gateway", gateway);
            params.put("timestamp", timestamp);
            params.put("elapse", elapse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void level(String userid, String gateway, String level, IFlashCallback cb) {
        try {
            JSONObject params = new JSONObject();
            params.put("app_id", getAppId());
            params.put("imei", getImei());
            params.put("channel", getAppChannel());
            params.put("user_id", userid);
            params.put("gateway", gateway);
            params.put("timestamp", System.currentTimeMillis() / 1000);
            params.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void error(Context context, String error, IFlashCallback cb) {
        String bundleId = context.getPackageName();
        String appId = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(bundleId, PackageManager.GET_META_DATA);
            if (ai == null)
            {
                Log.v(LOG_TAG, "meta init 2");
            }
            else if (ai.metaData == null)
            {
                Log.v(LOG_TAG, "meta init 3");
            }
            else
            {
                // The app id here comes from manifest meta-data, not the stored preference, and is
                // trimmed. It stays null when the package, meta-data or key is missing.
                String metaAppId = ai.metaData.getString("YOFI_APPID");
                if (metaAppId != null)
                {
                    appId = metaAppId.trim();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // deviceName and phoneModel both take Build.MODEL.
        String deviceName = Build.MODEL;
        String phoneVersion = Build.VERSION.RELEASE;
        String phoneModel = Build.MODEL;
        try {
            JSONObject params = new JSONObject();
            params.put("appId", appId);
            params.put("deviceName", deviceName);
            params.put("phoneVersion", phoneVersion);
            params.put("phoneModel", phoneModel);
            params.put("log", error);
            params.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity context)
    {
        // Pairs with onPause, which calls the matching AppLog and UserManager methods. onResume
        // also reapplies the notch display setting to the resumed activity.
        AppLog.onResume(context);
        NotchScreenManager.getInstance().setDisplayInNotch(context);
        UserManager.instance().onlineResume();
    }

    @Override
    public void onPause(Activity context){
        AppLog.onPause(context);
        UserManager.instance().onlinePause();
    }

    private void checkUpdate(final Context context) {
        // The version comes from mainActivity and the channel from the value stored in preferences
        // during initialize.
        String version = CommonUtils.instance().getAppVersionName(mainActivity);
        final int channel = getAppChannel();
        WebAPI.checkUpdate(channel, version, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    JSONObject data = res.getJSONObject("data");
                    int needType = data.getInt("need");
                    // NONE clears the gate. Any other need type opens ContainerActivity
                    // FUNCTION_CODE 17 with the type and download URL, then sets isCheckUpdate, so
                    // login stays blocked.
                    if (needType == Constants.UPDATE_TYPE.NONE.getValue()) {
                        isCheckUpdate = false;
                    } else {
                        String url = data.getString("url");
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("FUNCTION_CODE", 17);
                        bundle.putInt("UPDATE_TYPE", needType);
                        bundle.putString("DOWNLOAD_URL", url);
                        intent.putExtras(bundle);
                        intent.setClass(context, ContainerActivity.class);
                        context.startActivity(intent);
                        isCheckUpdate = true;
                    }
                } catch (JSONException e) {
                    // A malformed response leaves isCheckUpdate unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed check clears the gate so login is not blocked.
                isCheckUpdate = false;
            }
        });
    }
    
    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    @Override
    public void showUserCenter()
    {
        // Only null blocks here. An empty token or userId still opens the user center, which
        // starts from mainActivity rather than the top activity.
        if (accessToken == null)
        {
            return ;
        }
        if (userId == null)
        {
            return ;
        }
        Activity curr = instance().getMainActivity();
        if (curr == null)
            return;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 8);
        bundle.putString("ACCESS_TOKEN", accessToken);
        intent.putExtras(bundle);
        intent.setClass(curr, ContainerActivity.class);
        curr.startActivity(intent);
        curr.overridePendingTransition(0,0);
    }

    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    @Override
    public void showContact(String roleId, String roleName, String serverId, String serverName) {
        // Always opens the chat view with CONTENT_CLOSED 0.
        showChat(0, roleId, roleName, serverId, serverName);
    }

    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    private void toContactView(String roleId, String roleName, String serverId)
    {
        // Opens VerticalContainerActivity with FUNCTION_CODE 19. Null arguments are left out, so
        // the receiver sees the key as absent rather than null.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 19);
        if (roleName != null)
        {
            bundle.putString("roleName", roleName);
        }
        if (serverId != null)
        {
            bundle.putString("serverId", serverId);
        }
        if (roleId != null)
        {
            bundle.putString("roleId", roleId);
        }
        intent.putExtras(bundle);
        intent.setClass(mainActivity, VerticalContainerActivity.class);
        mainActivity.startActivity(intent);
        mainActivity.overridePendingTransition(0,0);
    }

    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    private void showChat(int contentClosed, String roleId, String roleName, String serverId, String serverName)
    {

        // FUNCTION_CODE 20 carries contentClosed plus the non-null role and server fields,
        // launched from mainActivity without a transition animation.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 20);
        bundle.putInt("CONTENT_CLOSED", contentClosed);
        if (roleName != null)
        {
            bundle.putString("roleName", roleName);
        }
        if (serverId != null)
        {
            bundle.putString("serverId", serverId);
        }
        if (roleId != null)
        {
            bundle.putString("roleId", roleId);
        }
        if (serverName != null)
        {
            bundle.putString("serverName", serverName);
        }
        intent.putExtras(bundle);
        intent.setClass(mainActivity, VerticalContainerActivity.class);
        mainActivity.startActivity(intent);
        mainActivity.overridePendingTransition(0,0);
    }

    private void hasNotch(final OnHasNotchCallback cb){
        // The result arrives asynchronously through NotchScreenManager, and only the hasNotch flag
        // is passed on to cb.
        NotchScreenManager.getInstance().getNotchInfo(mainActivity, new INotchScreen.NotchScreenCallback(){
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                cb.onHasNotchSuccess(notchScreenInfo.hasNotch);
            }
        });
    }
}
