/*
 * Drives one host-side login under Robolectric. It starts a local GatewayServer and points
 * HttpUtils at it, builds the host GameActivity, gives UniSDK its context and params, then creates
 * the YouFei user and pay objects and calls login. It then builds the ContainerActivity that login
 * started and prints what it shows, together with UniSDK's recorded state.
 */
package com.brinefen.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;

import com.brinefen.gateway.GatewayServer;
import com.dorvafen.unisdk.SDKParams;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.xsanguo.GameActivity;
import com.u8.sdk.YouFeiPay;
import com.u8.sdk.YouFeiUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host's part only: what the game's SDK framework does to load the plug-in and ask for a login. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void hostLoadsThePluginAndAsksForALogin() {
        GatewayServer gateway = GatewayServer.start();
        // HttpUtils reads this property on every request. Setting it here, before any plug-in code
        // runs, sends every gateway call to the local server.
        System.setProperty("yofi.gateway.url", gateway.baseUrl());
        System.out.println("gateway stand-in at " + gateway.baseUrl());

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        SDKParams params = new SDKParams();
        params.put("YouFei_AppID", "10001");
        params.put("YouFei_AppKey", "key10001");
        params.put("orderKey", "order-key");
        UniSDK.getInstance().setContext(game);
        UniSDK.getInstance().setSDKParams(params);

        YouFeiUser user = new YouFeiUser(game);
        new YouFeiPay(game);
        user.login();

        // Robolectric records activities started from game, and null means login started none.
        Intent next = shadowOf(game).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("the plug-in opened no screen for login");
        }
        // Building from the captured Intent lets ContainerActivity.onCreate read the same
        // FUNCTION_CODE extra that the plug-in put there.
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        // Looks the button up by resource name in the screen's own package instead of through a
        // compiled id.
        int loginButton = screen.getResources().getIdentifier("btn_login", "id", screen.getPackageName());
        System.out.println("screen opened for login: " + next.getComponent().getClassName()
                + " FUNCTION_CODE=" + screen.getFunctionCode()
                + ", login button: " + ((TextView) screen.findViewById(loginButton)).getText());
        System.out.println("UniSDK results: " + UniSDK.getInstance().getResults()
                + ", logouts: " + UniSDK.getInstance().getLogoutCount()
                + ", login result: " + (UniSDK.getInstance().getLoginResult() == null ? "none yet (the player signs in on that screen)"
                : UniSDK.getInstance().getLoginResult().getExtension()));
        gateway.stop();
    }
}
