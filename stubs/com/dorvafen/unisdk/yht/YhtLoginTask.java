// Stand-in for the game's login task (com.dorvafen.unisdk.yht.YhtLoginTask) that takes the
// channel login result to the game server; here it only hands the result to UniSDK.
package com.dorvafen.unisdk.yht;

import android.app.Activity;

import com.dorvafen.unisdk.LoginResult;
import com.dorvafen.unisdk.UniSDK;

public class YhtLoginTask {

    public static void login(Activity activity, LoginResult result) {
        UniSDK.getInstance().onLoginResult(result);
    }
}
