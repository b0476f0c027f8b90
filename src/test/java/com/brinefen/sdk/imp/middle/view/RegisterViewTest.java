/*
 * Covers phone registration from the login screen. The register screen (function code 2) asks the
 * gateway for an SMS code, submits it with a password, and on success finishes so that the
 * real-name screen (12) opens. openRegister and submitRegister share these steps between the adult
 * test and the minor test. captureLoginJson wraps the plug-in's login callback so the JSON the
 * game receives can be checked, while every call still passes through to the plug-in.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.brinefen.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.brinefen.gateway.GatewayServer;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.xsanguo.GameActivity;
import com.u8.sdk.YouFeiUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RegisterViewTest {
    @After
    public void tearDown() throws Exception {
        endTest();
    }

    /** Register from the login screen, refuse a wrong SMS code, then real-name and the host's login. */
    @Test
    public void registerThenRealNameLogsTheHostIn() throws Exception {
        GatewayServer gateway = gateway();
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        user.login();
        ContainerActivity login = openNext(game);
        // Installed before any login can complete, so the success JSON cannot be missed.
        AtomicReference<String> json = captureLoginJson();

        String phone = newPhone();
        ContainerActivity reg = openRegister(login, phone);
        String code = gateway.smsCode(phone);

        // A wrong SMS code: the gateway refuses, no account is made, the screen stays.
        type(reg, "edit_verify", code.equals("000000") ? "111111" : "000000");
        type(reg, "edit_pwd", "abc123");
        reg.findViewById(id(reg, "btn_register")).performClick();
        // The gateway's wrong-code error appears as a toast.
        waitFor(() -> "验证码错误".equals(toastText()));
        assertNull(gateway.account(phone));
        // The failure leaves the register screen open, so the correct code can be retried on it.
        assertFalse(reg.isFinishing());

        ContainerActivity cert = submitRegister(reg, code);
        // A successful registration finishes the register screen with result 2.
        assertEquals(2, shadowOf(reg).getResultCode());
        GatewayServer.Account account = gateway.account(phone);
        assertNotNull(account);
        // The reply's user id is handed on (chat and the user centre need it).
        assertEquals(String.valueOf(account.userId), YoFiSdkImp.instance().getUserId());
        // SQLFunction.content is filled in by the registration.
        assertNotNull(SQLFunction.content);
        // The new session's heartbeat runs with the reply's token.
        String token = YoFiSdkImp.instance().getAccessToken();
        // An earlier heartbeat may have carried another token, so the wait holds until one arrives
        // with the new session's token.
        waitFor(() -> gateway.lastParams("playerCenter/heartbeat") != null
                && token.equals(gateway.lastParams("playerCenter/heartbeat").get("accessToken")));

        realName(cert, "110101199001011234");
        // The gateway stored the submitted ID on the account.
        assertEquals("110101199001011234", account.idCard);
        assertEquals(1201, shadowOf(cert).getResultCode());
        JSONObject ext = new JSONObject(UniSDK.getInstance().getLoginResult().getExtension());
        assertEquals(YoFiSdkImp.instance().getAccessToken(), ext.getString("accessToken"));
        JSONObject result = new JSONObject(json.get());
        // After real-name the game's JSON reports authened as true, along with the new account's
        // userId and phone.
        assertTrue(result.getBoolean("authened"));
        assertEquals(String.valueOf(account.userId), result.getString("userId"));
        assertEquals(phone, result.getString("phone"));

        // The login screen closes on the register result.
        shadowOf(login).receiveResult(reg.getIntent(), 2, null);
        assertTrue(login.isFinishing());
    }

    /** A minor (8-17) who registers is told the minors' rules on screen 15 and is logged in all the same. */
    @Test
    public void registeringAMinorShowsTheNoticeAndLogsIn() throws Exception {
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        user.login();
        ContainerActivity login = openNext(game);
        String phone = newPhone();
        ContainerActivity reg = openRegister(login, phone);
        ContainerActivity cert = submitRegister(reg, gateway().smsCode(phone));
        // The birth date is twelve years before today, inside the 8-17 range named above; because
        // it is computed from today, the age never drifts out of range.
        String minorId = "110101" + LocalDate.now().minusYears(12).format(DateTimeFormatter.BASIC_ISO_DATE) + "0011";
        realName(cert, minorId);

        ContainerActivity notice = openNext(cert);
        assertEquals(15, notice.getFunctionCode());
        // The notice opens in its PRELOGIN mode, read from the ADDICITION extra.
        assertEquals(Constants.ADDICITION_TYPE.PRELOGIN.getValue(), notice.getIntent().getIntExtra("ADDICITION", -1));
        assertEquals(string(game, "addiction_alert_11"), text(notice, "tv_content"));
        // The login has already completed while the notice is showing.
        assertEquals(YoFiSdkImp.instance().getAccessToken(),
                new JSONObject(UniSDK.getInstance().getLoginResult().getExtension()).getString("accessToken"));
        // OK only closes the notice.
        click(notice, "btn_ok");
        assertTrue(notice.isFinishing());
    }

    /** From the login screen to the register screen, with an SMS code sent to the phone. */
    private static ContainerActivity openRegister(ContainerActivity login, String phone) throws Exception {
        // The register button is the one labelled no_guest on the login screen.
        login.findViewById(id(login, "btn_register_no_guest")).performClick();
        ContainerActivity reg = openNext(login);
        assertEquals(2, reg.getFunctionCode());
        type(reg, "edit_user", phone);
        reg.findViewById(id(reg, "btn_verify")).performClick();
        // Returns only after the gateway has recorded a code for this phone, so callers can read
        // it straight away.
        waitFor(() -> gateway().smsCode(phone) != null);
        return reg;
    }

    /** Registers with the code and opens the real-name screen that follows. */
    private static ContainerActivity submitRegister(ContainerActivity reg, String code) throws Exception {
        type(reg, "edit_verify", code);
        type(reg, "edit_pwd", "abc123");
        reg.findViewById(id(reg, "btn_register")).performClick();
        // The register screen finishes on success, and only then is the real-name screen it
        // started opened.
        waitFor(reg::isFinishing);
        ContainerActivity cert = openNext(reg);
        assertEquals(12, cert.getFunctionCode());
        return cert;
    }

    /** Records the game's login JSON on the way to the plug-in's own callback. */
    static AtomicReference<String> captureLoginJson() {
        AtomicReference<String> json = new AtomicReference<>();
        // The plug-in's own callback is kept and every event is forwarded to it; without
        // forwarding, the host would never be logged in.
        OnLoginCallback plugin = YoFiSdkImp.instance().getLoginCallback();
        YoFiSdkImp.instance().setLoginCallback(new OnLoginCallback() {
            @Override
            public void onLoginSuccess(String result) {
                // Recorded before forwarding, so the JSON is already set by the time the plug-in
                // acts on the login.
                json.set(result);
                plugin.onLoginSuccess(result);
            }

            @Override
            public void onLoginFailed(int code) {
                plugin.onLoginFailed(code);
            }

            @Override
            public void onLogoutSuccess(String result) {
                plugin.onLogoutSuccess(result);
            }

            @Override
            public void onHaveNewMessages() {
                plugin.onHaveNewMessages();
            }
        });
        return json;
    }
}
