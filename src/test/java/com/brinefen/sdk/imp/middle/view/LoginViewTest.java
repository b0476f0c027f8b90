/*
 * Drives the login screens end to end under Robolectric against the local gateway. Each test
 * starts the host game, calls login() on the YouFeiUser plug-in and follows each ContainerActivity
 * that the previous one launched, using openNext. Screens report back through result codes, and
 * the test hands those codes to the calling screen with receiveResult. The checks read three
 * things: the gateway's last request parameters, the login result held by UniSDK, and the access
 * token held by YoFiSdkImp. The two forced-binding tests share forcedBinding, which always resets
 * the gateway's force flags, even when a step inside it fails.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.brinefen.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinefen.gateway.GatewayServer;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.dorvafen.unisdk.LoginResult;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.xsanguo.GameActivity;
import com.u8.sdk.YouFeiUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {
    /**
     * JUnit runs the shared endTest cleanup after every test, whether the test passed or failed.
     */
    @After
    public void tearDown() throws Exception {
        endTest();
    }

    /** A saved phone login shows the wait screen, then logs in again; "switch account" shows the form. */
    @Test
    public void savedPhoneLoginWaitsThenLogsInAgainOrSwitches() throws Exception {
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        String phone = newPhone();
        registerAccount(phone, "abc123", "110101199001011234");
        // Registering and then logging in by phone leaves a saved phone session, which the login()
        // calls below re-enter.
        phoneLogin(game, user, phone, "abc123");
        // Kept so later waits can tell, by object identity, when a new login result replaces this
        // one.
        LoginResult firstResult = UniSDK.getInstance().getLoginResult();

        user.login();
        ContainerActivity login = openNext(game);
        // With a saved session the login screen hides its main form and opens the wait screen at
        // once.
        assertEquals(View.GONE, login.findViewById(id(login, "layout_main")).getVisibility());
        ContainerActivity loging = openNext(login);
        assertEquals(18, loging.getFunctionCode());
        // The wait screen (function code 18) finishes by itself; waitFor polls until it is
        // finishing, and only then is its result code 1801 read.
        waitFor(loging::isFinishing);
        assertEquals(1801, shadowOf(loging).getResultCode());
        // Without this hand-back the login screen never sees the wait screen finish, so no
        // re-login request is sent and the wait below times out.
        shadowOf(login).receiveResult(loging.getIntent(), 1801, shadowOf(loging).getResultIntent());
        waitFor(() -> UniSDK.getInstance().getLoginResult() != firstResult);
        // The re-login sends the saved phone with the +86 prefix, so the stored login name
        // includes the country code.
        assertEquals("+86" + phone, gateway().lastParams("player/login").get("loginName"));
        // The new result's extension JSON carries the same access token that YoFiSdkImp now holds
        // for the session.
        JSONObject ext = new JSONObject(UniSDK.getInstance().getLoginResult().getExtension());
        assertEquals(YoFiSdkImp.instance().getAccessToken(), ext.getString("accessToken"));
        // Once the re-login succeeds, the login screen closes itself.
        assertTrue(login.isFinishing());

        user.login();
        ContainerActivity again = openNext(game);
        ContainerActivity wait = openNext(again);
        // Same saved session again, but this time the user presses the wait screen's switch button
        // instead of waiting.
        wait.findViewById(id(wait, "btn_switch")).performClick();
        assertEquals(18, shadowOf(wait).getResultCode());
        // Switching finishes the wait screen with result 18 and no data; handing that back makes
        // the login screen show its form.
        shadowOf(again).receiveResult(wait.getIntent(), 18, null);
        assertEquals(View.VISIBLE, again.findViewById(id(again, "layout_main")).getVisibility());
        again.findViewById(id(again, "btn_dropdown")).performClick();
        // Runs 500 ms of virtual time on the main looper, so that any work the dropdown click
        // posted has run before the list is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView list = again.findViewById(id(again, "lv_default"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        TextView item = (TextView) list.getAdapter().getView(0, null, list).findViewById(id(again, "accountinfo"));
        // Exactly one saved account, the phone from above; endsWith allows the +86 prefix to
        // appear before the number in the item text.
        assertTrue(item.getText().toString().endsWith(phone));
    }

    /** The TapTap button shows; its token logs in, and a later login() re-logs by token. */
    @Test
    public void tapTapTokenLogsInThenReLogsByToken() throws Exception {
        GatewayServer gateway = gateway();
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        user.login();
        ContainerActivity login = openNext(game);
        View tap = login.findViewById(id(login, "btn_taptap"));
        // No saved session exists here, so the full login form shows, including the TapTap button.
        assertEquals(View.VISIBLE, tap.getVisibility());
        tap.performClick();
        // A new TapTap account is not real-named yet: the real-name screen comes first.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // TapTap logins are sent with loginType 5.
        assertEquals("5", gateway.lastParams("player/login").get("loginType"));
        // The accessToken parameter is a JSON object holding an access_token field, not a bare
        // token string.
        assertTrue(new JSONObject(gateway.lastParams("player/login").get("accessToken")).has("access_token"));
        ContainerActivity cert = openNext(login);
        // Function code 12 is the real-name screen; realName fills in the ID and submits it.
        assertEquals(12, cert.getFunctionCode());
        realName(cert, "110101199001011234");
        LoginResult firstResult = UniSDK.getInstance().getLoginResult();
        String token = YoFiSdkImp.instance().getAccessToken();
        // The host receives its login result only after real-name, and that result carries the
        // session's token.
        assertEquals(token, new JSONObject(firstResult.getExtension()).getString("accessToken"));
        // Handing back the real-name screen's 1201 result is what closes the login screen.
        shadowOf(login).receiveResult(cert.getIntent(), 1201, null);
        assertTrue(login.isFinishing());

        user.login();
        ContainerActivity next = openNext(game);
        ContainerActivity loging = openNext(next);
        waitFor(loging::isFinishing);
        // The wait screen's result carries LOGIN_TYPE 5, so the login screen re-logs through the
        // token route rather than the phone route.
        assertEquals(5, shadowOf(loging).getResultIntent().getIntExtra("LOGIN_TYPE", 0));
        shadowOf(next).receiveResult(loging.getIntent(), 1801, shadowOf(loging).getResultIntent());
        waitFor(() -> UniSDK.getInstance().getLoginResult() != firstResult);
        // The saved token is sent to player/tokenLogin, and the new login result still carries
        // that same token.
        assertEquals(token, gateway.lastParams("player/tokenLogin").get("accessToken"));
        assertEquals(token, new JSONObject(UniSDK.getInstance().getLoginResult().getExtension()).getString("accessToken"));
    }

    /** Forced phone binding: a tourist's login opens bind phone (9), then real-name, and the host gets the bound phone. */
    @Test
    public void forcedPhoneBindingBindsBeforeTheHostLogsIn() throws Exception {
        String phone = newPhone();
        // false means the tourist is not real-named, so submitting the bind screen launches one
        // more screen.
        ContainerActivity bind = forcedBinding(phone, false);
        waitFor(() -> shadowOf(bind).peekNextStartedActivity() != null);

        ContainerActivity cert = openNext(bind);
        assertEquals(12, cert.getFunctionCode());
        realName(cert, "110101199001011234");
        // After binding, the SDK reports the bound phone in +86 form.
        assertEquals("+86" + phone, YoFiSdkImp.instance().getPhone());
        assertEquals(YoFiSdkImp.instance().getAccessToken(),
                new JSONObject(UniSDK.getInstance().getLoginResult().getExtension()).getString("accessToken"));
        // The phone update is sent with the session's current access token.
        assertEquals(YoFiSdkImp.instance().getAccessToken(), gateway().lastParams("playerCenter/updatePhone").get("accessToken"));
    }

    /** Forced phone binding of a tourist that is already real-named: the bind itself finishes the login. */
    @Test
    public void forcedPhoneBindingOfARealNamedTouristFinishesTheLogin() throws Exception {
        String phone = newPhone();
        forcedBinding(phone, true);
        // No real-name screen is needed here; the host's login result arrives straight after the
        // bind.
        waitFor(() -> UniSDK.getInstance().getLoginResult() != null);
        assertEquals("+86" + phone, YoFiSdkImp.instance().getPhone());
        assertEquals(YoFiSdkImp.instance().getAccessToken(),
                new JSONObject(UniSDK.getInstance().getLoginResult().getExtension()).getString("accessToken"));
        // The floating dialog also comes up once this login has finished.
        waitFor(() -> FloatViewTest.floatDialog() != null);
    }

    /** The loading dialog shown while logging in ends its progress timer when it is dismissed. */
    @Test
    public void loadingDialogEndsItsTimerWhenDismissed() throws Exception {
        // Empty message text; only the timer's lifecycle is under test.
        LoadingDialog dialog = new LoadingDialog(host(), "");
        dialog.show();
        dialog.dismiss();
        // Read by field name through reflection, so renaming progressTimer breaks this test.
        Timer timer = ReflectionHelpers.getField(dialog, "progressTimer");
        try {
            // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled,
            // so reaching fail means dismiss left the timer alive.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("a dismissed dialog's timer takes no more ticks");
        } catch (IllegalStateException cancelled) {
        }
    }

    /** A saved tourist logs in while the gateway forces phone binding; screen 9 is filled in and sent. */
    private static ContainerActivity forcedBinding(String phone, boolean realNamed) throws Exception {
        GatewayServer gateway = gateway();
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        UserManager.instance().saveTouristInfo("");      // a saved tourist session, re-entered at login
        // Makes the gateway demand phone binding for this login; the finally block resets the
        // flags so later tests do not inherit the forced state.
        gateway.setForce(0, 1);
        ContainerActivity bind;
        try {
            ContainerActivity login = FloatViewTest.touristLogin(game, user);
            waitFor(login::isFinishing);
            // The tourist login screen finishes, and the screen it started is the bind screen.
            bind = openNext(login);
        } finally {
            gateway.setForce(0, 0);
        }
        assertEquals(9, bind.getFunctionCode());
        // The host has no login result yet; it waits until binding is done.
        assertNull(UniSDK.getInstance().getLoginResult());
        if (realNamed) {
            // For realNamed, the tourist is real-named directly through the gateway, using the
            // bind screen's ACCESS_TOKEN extra, so the later bind meets an already real-named
            // account.
            post("playerCenter/verification/idCard", Map.of("name", "测试", "idCard", "110101199001011234",
                    "accessToken", bind.getIntent().getStringExtra("ACCESS_TOKEN")));
        }
        type(bind, "edit_user", phone);
        click(bind, "btn_verify");
        // btn_verify asks the gateway to send a code; the code is read back from the gateway's
        // record once it exists.
        waitFor(() -> gateway.smsCode(phone) != null);
        type(bind, "edit_verify", gateway.smsCode(phone));
        // Masking and then revealing the password gives the field back its text input type.
        click(bind, "btn_password_visible");
        click(bind, "btn_password_visible");
        // After two taps the field must be a visible-password text field again.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) bind.findViewById(id(bind, "edit_pwd"))).getInputType());
        type(bind, "edit_pwd", "abc123");
        click(bind, "btn_ok");
        // Returned just after btn_ok is tapped, before the gateway has replied, so callers wait
        // for the outcome themselves.
        return bind;
    }
}
