/*
 * Keeps the SDK's player session and account data in Android SharedPreferences and mirrors the
 * current session in memory. init loads three preference files: stage numbers and per-key
 * online-time records, the saved account list, and the current login record, which is cached as a
 * JSONObject. Usernames, passwords and tourist credentials are stored AES-encoded, and getters
 * decode them on read. startTimer and startTouristTimer schedule background timers whose ticks are
 * posted to a Handler, which rolls over expired online time and writes the records back.
 * excuteTimer and excuteTouristTimer add online time unless onlinePause is set, and the save
 * methods update the cache and the preferences together.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.data.LoginInfo;
import com.brinefen.sdk.imp.middle.data.UserInfo;
import com.brinefen.sdk.utils.AES;
import com.brinefen.sdk.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance from instance(). init(Context) must run before any method that touches
 * mContext, mKV, mEditor or mUserEditor.
 */
public class UserManager {
    /**
     * Keys inside the allUserInfo preferences that hold the two stage numbers, next to the per-key
     * online-time records written by put(LoginInfo).
     */
    private static final String GAME_STAGE = "GAME_STAGE";
    private static final String SDK_STAGE = "SDK_STAGE";
    /**
     * Preferences file for the current login record: credentials, token, uid, nickname, login
     * type, and the tourist online-time record under its id.
     */
    private static String shareUserInfo = "LittleSDKUser";
    private static UserManager sharedUserManager = null;
    private static String allUserInfo = "LittleSDKAllUser";
    private static String userList = "LittleSDKUserList";
    private Context mContext;
    private boolean authen;
    /**
     * Defaults to 18 until setAge runs; clearSession sets it to 0.
     */
    private int age = 18;
    private String phoneNumber = "";
    /**
     * Day values compared by equality with CommonUtils' current day, so they must use that same
     * unit.
     */
    private Set<Long> holidays = new HashSet<>();
    static final String LOG_TAG = UserManager.class.getSimpleName();
    static final String KEY = "AES_KEY_PLACEHOLDER";

    /**
     * Builds a new AES instance from KEY on every call, and aes_decode reverses it, so a value
     * written with one must be read back with the other.
     */
    private String aes_encode(String str) {
        AES aes = new AES(KEY);
        return aes.Cipher(str);
    }

    private String aes_decode(String str) {

        AES aes = new AES(KEY);
        return aes.InvCipher(str);
    }

    /**
     * Editor and store for the allUserInfo file; every write through mEditor goes out through
     * commit(), which writes synchronously.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mKV;
    /**
     * Online-time record of the logged-in account, built by startTimer. When null, timer ticks do
     * nothing.
     */
    private LoginInfo loginInfo;
    private LoginInfo touristInfo;
    private Timer timer;
    private Timer touristTimer;
    /**
     * Shared by both excute methods, so one pause stops both the account and the tourist counters
     * from growing.
     */
    private boolean onlinePause;
    private int gameStage = 0;
    private int sdkStage = 0;
    private boolean tourist;

    private SharedPreferences.Editor mUserEditor;
    private SharedPreferences mUserKV;
    /**
     * Keyed by the plaintext username and holding plaintext passwords; the userList preferences
     * hold the encoded forms under the same key.
     */
    private Map<String, UserInfo> userInfoMap = new HashMap<>();

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that creates the
     * instance, and every tick is handled on that thread instead of the Timer thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what == 1){

                if(loginInfo != null) {
                    // Once the current day is past the stored login time, the online count is
                    // reset before saving. Otherwise the existing count is saved unchanged.
                    if(CommonUtils.instance().getCurrentDay() > loginInfo.getLoginTime()){
                        loginInfo.resetOnlineTime();
                    }

                    // Writes the record on every tick whether or not it changed. Ticks only
                    // persist the count; excuteTimer is what raises it.
                    put(loginInfo);
                }
            }else if (msg.what == 2){
                if(touristInfo != null){

                    //超过14天就要重置计时
                    if(CommonUtils.instance().getCurrentDay() > touristInfo.getLoginTime() + 14 * 24 * 60 * 60){
                        touristInfo.resetOnlineTime();
                    }

                    // The tourist record goes to the shareUserInfo file, not to mKV as the account
                    // record does.
                    saveTouristLoginInfo();
                }
            }
            super.handleMessage(msg);
        };
    };

    public static UserManager instance() {
        if (sharedUserManager == null) {
            sharedUserManager = new UserManager();
        }
        return sharedUserManager;
    }

    public void init(Context context) {
        mContext = context;

        //记录游戏环节、sdk环节数据
        mKV = context.getSharedPreferences(allUserInfo, Context.MODE_PRIVATE);
        mEditor = mKV.edit();
        Map<String, ?> map = mKV.getAll();
        if (map.containsKey(GAME_STAGE)) {
            // Stages are saved with putInt, so the map value unboxes as Integer. A stage key
            // holding another type would throw here.
            gameStage = (int)map.get(GAME_STAGE);
        }
        if (map.containsKey(SDK_STAGE)) {
            sdkStage = (int)map.get(SDK_STAGE);
        }

        //用户列表
        mUserKV = context.getSharedPreferences(userList, Context.MODE_PRIVATE);
        mUserEditor = mUserKV.edit();
        // Entries are written only by put(String, String) as JSON strings. A non-string value
        // would throw ClassCastException inside the loop.
        Map<String, String> userMap = (Map<String, String>) mUserKV.getAll();
        for (String jsonStr : userMap.values()) {
            try {
                JSONObject obj = new JSONObject(jsonStr);
                String username = aes_decode(obj.getString("username"));
                String password = aes_decode(obj.getString("password"));
                long logintime = obj.getLong("logintime");

                UserInfo userInfo = new UserInfo(username, password,logintime);
                userInfoMap.put(username, userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Snapshot of the current login record. From here on user is non-null, and the save
        // methods keep it in step with the file.
        user = getUserInfo();
    }

    public void addHoliday(long day) {
        holidays.add(day);
    }

    public boolean isHoliday() {
        long curDay = CommonUtils.instance().getCurrentDay();
        return holidays.contains(curDay);
    }

    public String getDefaultUser() {
        String defaultUser = "";
        try {
            // Before init, user is null and this returns "" without touching AES.
            defaultUser = user != null ? aes_decode(user.getString("username")) : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defaultUser;
    }

    public String getPassword() {
        String password = "";
        try {
            password = user != null ? aes_decode(user.getString("password")) : "";
        } catch (JSONException e) {
            e.printStackTrace();
            password = "";
        }
        return password;
    }

    public String getTouristUser() {
        String touristUser = "";
        try {
            touristUser = this.user != null ? aes_decode(this.user.getString("tourist_user")) : "";
        } catch (JSONException e) {
            e.printStackTrace();
            touristUser = "";
        }
        return touristUser;
    }

    public String getTouristPassword() {
        String password = "";
        try {
            password = this.user != null ? aes_decode(this.user.getString("tourist_pass")) : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return password;
    }

    /**
     * Holds System.currentTimeMillis() from the most recent save method, and 0 before init.
     */
    public long getLoginTime(){
        long time = 0L;
        try {
            time = this.user != null ? this.user.getLong("logintime") : 0L;
        } catch (JSONException e) {
            e.printStackTrace();
            time = 0L;
        }
        return time;
    }

    /**
     * Returns -1 before init or when no login type has been saved, since that is the default
     * getUserInfo uses.
     */
    public int getLoginType() {
        int loginType = -1;
        try {
            loginType = this.user != null ? this.user.getInt("logintype") : -1;
        } catch (JSONException e) {
            loginType = -1;
            e.printStackTrace();
        }
        return loginType;
    }

    /**
     * Changes only the in-memory cache, so the next process start reads the last saved type back
     * from preferences. A JSONException is silently ignored.
     */
    public void setLoginType(int loginType) {
        if (this.user != null) {
            try {
                this.user.put("logintype", loginType);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Token, uid and nickname are stored without encoding, so these getters return them unchanged.
     */
    public String getToken() {
        String token = "";
        try {
            token = user != null ? user.getString("token") : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }

    public String getUid() {
        String uid = "";
        try {
            uid = user != null ? user.getString("uid") : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uid;
    }

    //获取昵称
    public String getNickname(){
        String nickname = "";
        try {
            nickname = user != null ? user.getString("nickname") : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nickname;
    }

    //获取已存储用户列表
    public List<UserInfo> getUserInfoList(){
        // Returns a fresh list on each call, but its elements are the same UserInfo objects held
        // in userInfoMap. The order comes from UserInfo's own compareTo.
        List<UserInfo> userInfoList = new ArrayList<>();

        for (UserInfo userInfo : userInfoMap.values()) {
            userInfoList.add(userInfo);
        }

        Collections.sort(userInfoList);

        return userInfoList;
    }

    public boolean isAuthened() {
        return authen;
    }

    public void setAuthen(boolean isAuthen) {
        this.authen = isAuthen;
    }

    public void setTourist(boolean isTourist) {
        this.tourist = isTourist;
    }

    public boolean isTourist() {
        return tourist;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getPhoneNumber(){
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber){
        this.phoneNumber = phoneNumber;
    }

    /**
     * 0 before startTimer or after stopTimer or clearSession nulls the record.
     */
    public int getOnlineTime() {
        if (loginInfo == null) {
            return 0;
        }
        return loginInfo.getOnlineTime();
    }

    public int getTouristOnlineTime(){
        if (touristInfo == null){
            return 0;
        }

        return touristInfo.getOnlineTime();
    }

    //获取游戏环节
    public int getGameStage() {
        return gameStage;
    }

    //获取sdk环节
    public int getSdkStage() {
        return sdkStage;
    }

    /**
     * Updates the field and commits at once, so init restores the value on the next start.
     */
    public void setGameStage(int stage) {
        gameStage = stage;
        mEditor.putInt(GAME_STAGE, stage);
        commit();
    }

    public void setSdkStage(int stage) {
        sdkStage = stage;
        mEditor.putInt(SDK_STAGE, stage);
        commit();
    }

    private JSONObject user;
    /**
     * Rebuilds the record from preferences with fixed defaults for each key. Encoded fields are
     * copied as stored, and the getters decode them.
     */
    private JSONObject getUserInfo(){
        SharedPreferences userPrefs = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);

        JSONObject user = new JSONObject();
        try {
            user.put("username", userPrefs.getString("username", ""));
            user.put("password", userPrefs.getString("password", ""));
            user.put("logintime", userPrefs.getLong("logintime", 0L));
            user.put("tourist_user", userPrefs.getString("tourist_user", ""));
            user.put("tourist_pass", userPrefs.getString("tourist_pass", ""));
            user.put("logintype", userPrefs.getInt("logintype", -1));
            user.put("token", userPrefs.getString("token", ""));
            user.put("uid", userPrefs.getString("uid", ""));
            user.put("nickname", userPrefs.getString("nickname", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Each save method updates the cached JSONObject and the preference file with the same values
     * and the same timestamp, so getters and the next init agree.
     */
    public void saveUserInfo(String username, String password, int loginType, String nickname){
        long time = System.currentTimeMillis();
        if(user != null){
            try {
                user.put("username", aes_encode(username));
                user.put("password", aes_encode(password));
                user.put("logintime", time);
                user.put("logintype", loginType);
                user.put("nickname", nickname);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SharedPreferences userPrefs = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString("username", aes_encode(username));
        editor.putString("password", aes_encode(password));
        editor.putLong("logintime", time);
        editor.putInt("logintype", loginType);
        // The nickname is stored plain, while the username and password are encoded.
        editor.putString("nickname", nickname);
        editor.commit();
    }

    /**
     * Leaves the username, password and tourist fields as they are, and refreshes the login time
     * and type alongside the token.
     */
    public void saveToken(int loginType, String token, String uid, String nickname){
        long time = System.currentTimeMillis();
        if(user != null){
            try {
                user.put("token", token);
                user.put("uid", uid);
                user.put("logintime", time);
                user.put("logintype", loginType);
                user.put("nickname", nickname);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SharedPreferences userPrefs = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString("token", token);
        editor.putString("uid", uid);
        editor.putLong("logintime", time);
        editor.putInt("logintype", loginType);
        editor.putString("nickname", nickname);
        editor.commit();
    }

    /**
     * Blanks only the login type, username, password and nickname. Token, uid and the tourist
     * credentials stay in the record.
     */
    public void clearSession() {
        if (user != null) {
            try {
                user.put("logintype", -1);
                user.put("username", aes_encode(""));
                user.put("password", aes_encode(""));
                user.put("nickname", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SharedPreferences userPrefs = mContext.getSharedPreferences(shareUserInfo,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putInt("logintype", -1);
        editor.putString("username", aes_encode(""));
        editor.putString("password", aes_encode(""));
        editor.putString("nickname", "");
        editor.commit();

        // Nulling the records makes any running timers do nothing on later ticks, because
        // handleMessage checks for null. The timers stay scheduled.
        loginInfo = null;
        touristInfo = null;
        age = 0;
        this.phoneNumber = "";
        // After logout the session is treated as a tourist one, with age 0 and no phone number.
        tourist = true;
    }

    /**
     * Replaces only the password and leaves the login time and type untouched.
     */
    public void saveUserPassword(String password) {
        if (user != null) {
            try {
                user.put("password", aes_encode(password));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SharedPreferences userPrefs = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString("password", aes_encode(password));
        editor.commit();
    }

    /**
     * The login type is fixed to the tourist value from Constants, whatever type was saved before.
     */
    public void saveTouristInfo(String username, String password, String nickname) {
        long logintime = System.currentTimeMillis();
        if (user != null) {
            try {
                user.put("tourist_user", aes_encode(username));
                user.put("tourist_pass", aes_encode(password));
                user.put("logintime", logintime);
                user.put("logintype", Constants.LOGIN_TYPE.TOURIST.getValue());
                user.put("nickname", nickname);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SharedPreferences userPrefs = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString("tourist_user", aes_encode(username));
        editor.putString("tourist_pass", aes_encode(password));
        editor.putLong("logintime", logintime);
        editor.putInt("logintype", Constants.LOGIN_TYPE.TOURIST.getValue());
        editor.putString("nickname", nickname);
        editor.commit();
    }

    public void saveTouristInfo(String nickname){
        long logintime = System.currentTimeMillis();
        // Tourist credentials stay as they are; a non-null nickname replaces the stored one.
        if (user != null){
            try{
                user.put("logintime", logintime);
                user.put("logintype", Constants.LOGIN_TYPE.TOURIST.getValue());
                if (nickname != null){
                    user.put("nickname", nickname);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        // Written in the same order as the cache, so a null nickname leaves the stored nickname
        // unchanged in both places.
        SharedPreferences userPrefs = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putLong("logintime", logintime);
        editor.putInt("logintype", Constants.LOGIN_TYPE.TOURIST.getValue());
        if (nickname != null){
            editor.putString("nickname", nickname);
        }

        editor.commit();
    }

    /**
     * Stores the record as JSON under its own id. startTouristTimer reads the key "tourist_info",
     * which matches the id it gives a new record.
     */
    public void saveTouristLoginInfo(){
        if (touristInfo != null){
            JSONObject obj = new JSONObject();
            try{
                obj.put("id", touristInfo.getId());
                obj.put("onlineTime", touristInfo.getOnlineTime());
                obj.put("loginTime", touristInfo.getLoginTime());
            }catch (JSONException e){
                e.printStackTrace();
            }

            SharedPreferences sharedPreferences = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(touristInfo.getId(), obj.toString());
            editor.commit();
        }
    }

    /**
     * Both the account counter and the tourist counter check this flag before adding time.
     */
    public void onlinePause() {
        onlinePause = true;
    }

    public void onlineResume() {
        onlinePause = false;
    }

    /**
     * Loads the record stored under key in mKV, or creates and saves a new one. For example, a
     * record whose loginTime is behind the current day is reset and saved at once. onlinePause is
     * cleared so counting resumes.
     */
    public void startTimer(final String key) {
        Map<String, ?> map = mKV.getAll();
        if (map.containsKey(key)) {
            String value = (String)map.get(key);
            try {
                JSONObject obj = new JSONObject(value);
                String id = obj.getString("id");
                int onlineTime = obj.getInt("onlineTime");
                long loginTime = obj.getLong("loginTime");
                loginInfo = new LoginInfo(id, onlineTime, loginTime);

                //判断是否过了一天
                if(CommonUtils.instance().getCurrentDay() > loginInfo.getLoginTime()){
                    loginInfo.resetOnlineTime();

                    put(loginInfo);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loginInfo = new LoginInfo(key);
            put(loginInfo);
        }

        onlinePause = false;
        // Only one timer is ever created, so calling again with another key swaps the record but
        // keeps the first TimerTask. That task puts the original key in message.obj, which
        // handleMessage does not read.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = key;
                    handler.sendMessage(message);
                }
            }, 1000, 5 * 60 * 1000);
        }
    }

    /**
     * Same flow as startTimer, but for the single tourist record kept in the shareUserInfo file.
     */
    public void startTouristTimer(){
        SharedPreferences userPrefs = mContext.getSharedPreferences(shareUserInfo, Context.MODE_PRIVATE);
        try{
            String touristInfoStr = userPrefs.getString("tourist_info", "");

            if(touristInfoStr != null && !touristInfoStr.equals("")){
                JSONObject touristObj = new JSONObject(touristInfoStr);

                String id = touristObj.getString("id");
                int touristOnlineTime = touristObj.getInt("onlineTime");
                long loginTime = touristObj.getLong("loginTime");
                touristInfo = new LoginInfo(id, touristOnlineTime, loginTime);

                //判断是否到了过期时间
                if(CommonUtils.instance().getCurrentDay() > touristInfo.getLoginTime() + 14 * 24 * 60 * 60){
                    // An expired record is reset here but is only saved on the next timer tick.
                    touristInfo.resetOnlineTime();
                }
            }else{//第一次初始化
                // The first run creates the record under the id "tourist_info" and saves it, so
                // later runs take the branch above.
                touristInfo = new LoginInfo("tourist_info");
                saveTouristLoginInfo();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        if(touristTimer == null){
            touristTimer = new Timer();
            touristTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }, 1000, 5 * 60 * 1000);
        }
    }

    /**
     * Adds time only to the in-memory record, which the next five-minute tick or saveLoginInfo
     * writes to preferences.
     */
    public void excuteTimer() {
        if (onlinePause) {
            return;
        }
        if (loginInfo != null) {
            loginInfo.increaseOnlineTime();
        }
    }

    public void excuteTouristTimer(){
        if (onlinePause){
            return;
        }
        if (touristInfo != null){
            touristInfo.increaseOnlineTime();
        }
    }

    /**
     * Does not cancel the Timer; ticks keep arriving but see a null record. A later startTimer
     * reuses the existing timer.
     */
    public void stopTimer() {
        loginInfo = null;
    }

    public void stopTouristTimer(){
        touristInfo = null;
    }

    public void saveLoginInfo() {
        if (loginInfo != null) {
            put(loginInfo);
        }
    }

    /**
     * The record's id is both the preference key and the "id" field, which is how startTimer finds
     * it again.
     */
    public void put(LoginInfo loginInfo) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", loginInfo.getId());
            obj.put("onlineTime", loginInfo.getOnlineTime());
            obj.put("loginTime", loginInfo.getLoginTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mEditor.putString(loginInfo.getId(), obj.toString());
        commit();
    }

    /**
     * Deletes one online-time record or stage key from the allUserInfo file.
     */
    public void remove(String key) {
        mEditor.remove(key);
        mEditor.commit();
    }

    public void commit() {
        mEditor.commit();
    }

    /**
     * Adds or refreshes a saved account, then caps the list at five. When a sixth entry appears,
     * the element at index 5 of the sorted list is dropped from both the map and preferences.
     */
    public void put(String username, String password) {
        long logintime = System.currentTimeMillis();

        JSONObject obj = new JSONObject();
        try {
            obj.put("username", aes_encode(username));
            obj.put("password", aes_encode(password));
            obj.put("logintime", logintime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An existing entry is updated in place, so the list keeps one item per username.
        UserInfo userInfo = userInfoMap.get(username);
        if(userInfo == null){
            userInfo = new UserInfo(username, password, logintime);
            userInfoMap.put(username, userInfo);
        }else{
            userInfo.setPassword(password);
            userInfo.setLogintime(logintime);
        }

        //最多保留5个用户数据
        List<UserInfo> userInfoList = getUserInfoList();
        // Checked after the insert, so the cap applies with at most one extra entry present. For
        // example, a sixth account makes the size 6, and index 5 is removed.
        if(userInfoList.size() > 5){
            UserInfo delUser = userInfoList.get(5);
            if(delUser != null){
                mUserEditor.remove(delUser.getUsername());
                userInfoMap.remove(delUser.getUsername());
            }
        }

        // Written after the removal. If the entry just added is the one at index 5, it is removed
        // from the map but written back to preferences here, so it reloads on the next init.
        mUserEditor.putString(username, obj.toString());
        mUserEditor.commit();
    }
}
