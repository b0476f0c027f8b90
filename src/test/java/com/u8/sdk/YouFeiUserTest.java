package com.u8.sdk;

import static com.brinefen.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.xsanguo.GameActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class YouFeiUserTest {
    @After
    public void tearDown() throws Exception {
        endTest();
    }

    @Test
    public void initCopiesConfigAndLoginHandsTheTokenToTheHost() throws Exception {
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        assertTrue(YoFiSdkImp.instance().isInitialized());
        assertEquals("10001", game.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE).getString("YOFI_APPID", ""));

        String phone = newPhone();
        registerAccount(phone, "abc123", "110101199001011234");
        user.login();
        ContainerActivity login = openNext(game);
        assertEquals(1, login.getFunctionCode());
        submitLogin(login, phone, "abc123");

        waitFor(() -> UniSDK.getInstance().getLoginResult() != null);
        JSONObject ext = new JSONObject(UniSDK.getInstance().getLoginResult().getExtension());
        assertEquals(YoFiSdkImp.instance().getAccessToken(), ext.getString("accessToken"));
        assertEquals("10001", ext.getString("clientId"));
        assertTrue(login.isFinishing());
    }

    /** The first launch, before the channel is stored, gives the analytics SDK the configured channel 1. */
    @Test
    public void firstInitGivesAppLogTheConfiguredChannel() throws Exception {
        new YouFeiUser(host());
        assertTrue(ShadowLog.getLogsForTag("AppLog").stream().anyMatch(l -> l.msg.equals("init aid=100001 channel=1")));
    }
}
