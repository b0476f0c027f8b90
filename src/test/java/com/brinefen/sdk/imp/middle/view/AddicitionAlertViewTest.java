/*
 * Drives the SDK login against the test gateway and checks that anti-addiction refusals end on the
 * alert screen with function code 15 instead of producing a login result. The first test reuses
 * one login screen for four refusals: three that the gateway is told to return and one it returns
 * on its own for a player under eight. The second test prepares a tourist who has already played
 * an hour and walks on from the PRETOURIST alert through the phone binding screen. That binding
 * finally completes the login with the tourist's own account.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.brinefen.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.brinefen.gateway.GatewayServer;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.utils.CommonUtils;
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
import java.util.Map;

/** Anti-addiction at login: the alert screen (15) and its PRETOURIST follow-up. */
@RunWith(RobolectricTestRunner.class)
public class AddicitionAlertViewTest {
    @After
    public void tearDown() throws Exception {
        endTest();
    }

    /**
     * The ADDICITION extra carried by an alert raised at login. It is compared as an int because
     * the screens pass the enum's numeric value, not the enum.
     */
    private static final int PRELOGIN = Constants.ADDICITION_TYPE.PRELOGIN.getValue();

    @Test
    public void serverCodesAndUnderEightEndTheLoginOnTheAlertScreen() throws Exception {
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        GatewayServer gateway = gateway();
        String adult = newPhone();
        registerAccount(adult, "abc123", "110101199001011234");
        String child = newPhone();
        // The birth date is taken relative to the day the test runs, so the holder is always five
        // years and one month old whenever it runs. For a run on the 15th of some month, the date
        // falls on the 15th of the month before, five years back. The resulting 18-character
        // number is rejected by the age rule, not by a server code.
        String childId = "110101" + LocalDate.now().minusYears(5).minusMonths(1)
                .format(DateTimeFormatter.BASIC_ISO_DATE) + "0011";
        registerAccount(child, "abc123", childId);
        user.login();
        ContainerActivity login = openNext(game);

        // {server code (0: none), phone, text the alert shows}
        Object[][] cases = {
                {903, adult, string(game, "addiction_alert_10")},
                {904, adult, string(game, "addiction_alert_6")},
                {909, adult, "防沉迷系统维护中，暂停登录"},
                {0, child, string(game, "addiction_alert_6")},
        };
        // Each case submits on the same login screen. This works only because every refusal leaves
        // that screen open, as the final assertion checks.
        for (Object[] c : cases) {
            // Case 0 arms no failure, so the child login reaches the gateway normally and the
            // refusal comes from the age check alone.
            if ((int) c[0] != 0) {
                gateway.failNext("player/login", (int) c[0], (String) c[2]);
            }
            submitLogin(login, (String) c[1], "abc123");
            // The alert is started for a result with request code 0, which is what lets the login
            // screen stay underneath it.
            waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
            assertEquals(0, shadowOf(login).getNextStartedActivityForResult().requestCode);
            ContainerActivity alert = openNext(login);
            assertEquals(15, alert.getFunctionCode());
            assertEquals(PRELOGIN, alert.getIntent().getIntExtra("ADDICITION", -1));
            // The message carries the server code, so a failing case can be told apart from the
            // other three.
            assertEquals("code " + c[0], c[2], text(alert, "tv_content"));
            // Pressing OK must close the alert so the next case starts again from the login
            // screen.
            click(alert, "btn_ok");
            assertTrue(alert.isFinishing());
        }
        // After all four refusals, no login result may reach the game.
        assertNull(UniSDK.getInstance().getLoginResult());
        assertFalse(login.isFinishing());
    }

    @Test
    public void touristHourEndsTheLoginAndBindingAPhoneThereCompletesIt() throws Exception {
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        GatewayServer gateway = gateway();
        // The game enforces real names; an authenticated tourist from an earlier session has
        // already played an hour.
        JSONObject tourist = new JSONObject(post("player/login", Map.of("loginName", "", "password", "")))
                .getJSONObject("data");
        // The tourist account is verified with an adult ID, so the refusal below comes from the
        // hour already played and not from the age rule.
        post("playerCenter/verification/idCard", Map.of("name", "测试", "idCard", "110101199001011234",
                "accessToken", tourist.getString("accessToken")));
        UserManager.instance().saveTouristInfo(tourist.getString("loginName"), tourist.getString("password"),
                tourist.getString("nickname"));
        // onlineTime is counted in seconds, so 3600 is exactly one hour. loginTime is set to the
        // current day, so the record belongs to today's session.
        JSONObject played = new JSONObject().put("id", "tourist_info").put("onlineTime", 3600)
                .put("loginTime", CommonUtils.instance().getCurrentDay());
        // commit() writes synchronously, so the record is in the shared preferences before the
        // tourist login reads it.
        game.getSharedPreferences("LittleSDKUser", Context.MODE_PRIVATE).edit()
                .putString("tourist_info", played.toString()).commit();

        // This login never yields a result, and the login screen finishes instead of staying open
        // as it does for phone logins.
        ContainerActivity login = FloatViewTest.touristLogin(game, user);
        waitFor(login::isFinishing);
        assertNull(UniSDK.getInstance().getLoginResult());
        ContainerActivity alert = openNext(login);
        assertEquals(15, alert.getFunctionCode());
        assertEquals(Constants.ADDICITION_TYPE.PRETOURIST.getValue(), alert.getIntent().getIntExtra("ADDICITION", -1));
        assertEquals(string(game, "addiction_alert_12"), text(alert, "tv_content"));

        click(alert, "btn_ok");
        // Only peeked here, so openNext can still consume the same intent afterwards.
        Intent next = shadowOf(alert).peekNextStartedActivity();
        // Function code 9 is the bind phone screen. It keeps the PRETOURIST value so that
        // finishing the binding continues the login.
        assertEquals(9, next.getIntExtra("FUNCTION_CODE", 0));
        assertEquals(Constants.ADDICITION_TYPE.PRETOURIST.getValue(), next.getIntExtra("ADDICITION", -1));
        ContainerActivity bind = openNext(alert);
        String phone = newPhone();
        type(bind, "edit_user", phone);
        click(bind, "btn_verify");
        // The verify button turns disabled once the SMS request has gone out. Only then does the
        // gateway hold a code for this phone.
        waitFor(() -> !bind.findViewById(id(bind, "btn_verify")).isEnabled());
        type(bind, "edit_verify", gateway.smsCode(phone));
        type(bind, "edit_pwd", "abc123");
        click(bind, "btn_ok");

        // Binding succeeded, so the login that the alert stopped now completes.
        waitFor(() -> UniSDK.getInstance().getLoginResult() != null);
        String token = new JSONObject(UniSDK.getInstance().getLoginResult().getExtension()).getString("accessToken");
        assertFalse(token.isEmpty());
        assertEquals(YoFiSdkImp.instance().getAccessToken(), token);
        // The phone was bound with the same token the game received, not with a fresh session.
        assertEquals(token, gateway.lastParams("playerCenter/updatePhone").get("accessToken"));
        // The new phone account keeps the tourist's uuid, so binding upgrades the tourist account
        // rather than creating another one.
        assertEquals(tourist.getString("uuid"), gateway.account(phone).uuid);
    }
}
