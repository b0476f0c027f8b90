package com.u8.sdk;

import static com.brinefen.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.widget.EditText;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.xsanguo.GameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YouFeiUserTest {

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
        EditText name = login.findViewById(id(login, "edit_user"));
        EditText pwd = login.findViewById(id(login, "edit_pwd"));
        name.setText(phone);
        pwd.setText("abc123");
        login.findViewById(id(login, "btn_login")).performClick();

        waitFor(() -> UniSDK.getInstance().getLoginResult() != null);
        JSONObject ext = new JSONObject(UniSDK.getInstance().getLoginResult().getExtension());
        assertEquals(YoFiSdkImp.instance().getAccessToken(), ext.getString("accessToken"));
        assertEquals("10001", ext.getString("clientId"));
        assertTrue(login.isFinishing());
    }

    private static int id(android.app.Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }
}
