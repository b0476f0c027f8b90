/*
 * Tests the floating button that login puts over the game and the user center (function code 8)
 * that it opens. The user center's buttons start each target screen for a result with request code
 * 0, and their intents carry the session token. Some screens are then built from those intents to
 * follow the change-password, phone rebind, contact info and switch-account flows against the test
 * gateway. The static helpers stand in for the taps and result deliveries that Robolectric does
 * not perform by itself, and touristLogin is shared with other tests.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.brinefen.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brinefen.gateway.GatewayServer;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.dialog.FloatDialog;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.utils.CommonUtils;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.xsanguo.GameActivity;
import com.u8.sdk.YouFeiUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Float button and the user center it opens, with contact info. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    @After
    public void tearDown() throws Exception {
        endTest();
    }

    /**
     * An ID for an adult, so the anti-addiction checks never stop these logins.
     */
    private static final String ADULT_ID = "110101199001011234";

    @Test
    public void floatButtonShowsHidesAndOpensTheUserCenterOnTheSecondPress() throws Exception {
        GameActivity game = host();
        String phone = newPhone();
        registerAccount(phone, "abc123", ADULT_ID);
        String token = phoneLogin(game, new YouFeiUser(game), phone, "abc123");
        assertNotNull("login shows the float button", floatDialog());

        // Function code 5 hides the float button and 4 shows it again. The effect is observed only
        // through floatDialog.
        execute(game, 5, token);
        assertNull(floatDialog());
        execute(game, 4, token);
        FloatDialog dialog = floatDialog();
        assertNotNull(dialog);

        View button = dialog.findViewById(id(game, "btn_float"));
        tap(button);
        assertNull("the first press only slides the button out", shadowOf(game).peekNextStartedActivity());
        // The button is already slid out, so this second press opens the user center.
        tap(button);
        Intent center = shadowOf(game).getNextStartedActivity();
        assertEquals(8, center.getIntExtra("FUNCTION_CODE", 0));
        assertEquals(token, center.getStringExtra("ACCESS_TOKEN"));
        // The switch button is shown in the user center of a phone account.
        assertTrue(open(center).findViewById(id(game, "btn_switch")).isShown());
    }

    @Test
    public void userCenterButtonsOpenTheirScreensAndSwitchAccountLogsOut() throws Exception {
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        UserManager.instance().saveTouristInfo("");      // a saved tourist session, re-entered at login
        touristLogin(game, user);
        waitFor(() -> UniSDK.getInstance().getLoginResult() != null);
        String token = YoFiSdkImp.instance().getAccessToken();
        ContainerActivity center = openUserCenter(game);

        // a tourist has no phone: both phone and password lead to bind phone
        for (String button : new String[]{"btn_phone", "btn_pass"}) {
            click(center, button);
            Bundle b = opened(center, 9).getExtras();
            assertEquals(-1, b.getInt("ADDICITION"));
            assertTrue(b.getBoolean("SHOW_BACK"));
            assertFalse(b.getBoolean("DIRECT_LOGIN"));
            assertEquals(token, b.getString("ACCESS_TOKEN"));
        }
        click(center, "btn_real");
        // Code 12 opens the real-name screen with the same back button and token extras as the
        // binding screen.
        Bundle real = opened(center, 12).getExtras();
        assertTrue(real.getBoolean("SHOW_BACK"));
        assertFalse(real.getBoolean("DIRECT_LOGIN"));
        assertEquals(token, real.getString("ACCESS_TOKEN"));

        click(center, "btn_service");
        ContainerActivity contact = open(opened(center, 16));
        // The contact texts arrive from the gateway after the screen opens, so the first one is
        // awaited and the rest are then checked directly.
        waitFor(() -> "客服工作时间：每天 9:00-21:00".equals(text(contact, "content")));
        assertEquals("客服QQ：800000001", text(contact, "contact_textview1"));
        assertEquals("客服电话：400-000-0000", text(contact, "contact_textview2"));
        assertEquals("客服邮箱：service@gateway.example", text(contact, "contact_textview3"));

        // Switching account opens screen 10. Its OK logs the user out through the game's logout
        // callback, and the float button goes away with the session.
        click(center, "btn_switch");
        Intent sw = opened(center, 10);
        assertEquals(token, sw.getStringExtra("ACCESS_TOKEN"));
        ContainerActivity account = open(sw);
        click(account, "btn_ok");
        waitFor(() -> UniSDK.getInstance().getLogoutCount() == 1);
        assertNull("the float button goes with the session", floatDialog());
        assertEquals(10, shadowOf(account).getResultCode());
        // Result 10 handed back to the user center makes it finish as well.
        shadowOf(center).receiveResult(sw, 10, null);
        assertTrue(center.isFinishing());
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordThenChangesIt() throws Exception {
        GameActivity game = host();
        String phone = newPhone();
        registerAccount(phone, "abc123", ADULT_ID);
        phoneLogin(game, new YouFeiUser(game), phone, "abc123");
        ContainerActivity center = openUserCenter(game);
        click(center, "btn_pass");
        // Code 13 is the change-password screen of a phone account, which a tourist never reaches
        // from btn_pass.
        Intent intent = opened(center, 13);
        assertEquals(YoFiSdkImp.instance().getAccessToken(), intent.getStringExtra("ACCESS_TOKEN"));
        ContainerActivity modify = open(intent);
        GatewayServer gateway = gateway();

        type(modify, "edit_old_pass", "wrong999");
        type(modify, "edit_new_pass", "new456");
        type(modify, "edit_renew_pass", "new456");
        click(modify, "btn_ok");
        // The old password is compared before any change is sent, so the stored hash keeps the
        // original value.
        assertEquals(string(modify, "old_password_error"), toastText());
        assertEquals(CommonUtils.instance().getPassword("abc123"), gateway.account(phone).password);

        type(modify, "edit_old_pass", "abc123");
        click(modify, "btn_ok");
        waitFor(() -> CommonUtils.instance().getPassword("new456").equals(gateway.account(phone).password));
        // Result 13 matches the screen's code. The password kept by UserManager is updated in
        // plain text as well.
        waitFor(() -> shadowOf(modify).getResultCode() == 13);
        assertEquals("new456", UserManager.instance().getPassword());
    }

    @Test
    public void changeBoundPhoneVerifiesTheOldPhoneThenBindsTheNewOne() throws Exception {
        GameActivity game = host();
        String phone = newPhone();
        registerAccount(phone, "abc123", ADULT_ID);
        phoneLogin(game, new YouFeiUser(game), phone, "abc123");
        GatewayServer gateway = gateway();
        long userId = gateway.account(phone).userId;
        ContainerActivity center = openUserCenter(game);
        click(center, "btn_phone");
        // Code 101 is the screen that verifies the old phone before a new one can be bound.
        ContainerActivity verify = open(opened(center, 101));

        click(verify, "btn_verify");
        waitFor(() -> !verify.findViewById(id(verify, "btn_verify")).isEnabled());
        String code = gateway.smsCode(phone);
        type(verify, "edit_idcard", ADULT_ID);
        // Picks a code that differs from the real one: 000000, or 111111 if the gateway happened
        // to send 000000.
        type(verify, "edit_verify", code.equals("000000") ? "111111" : "000000");
        click(verify, "btn_ok");
        // The wrong code is reported by the gateway, so the toast is awaited. No next screen
        // starts.
        waitFor(() -> "验证码错误".equals(toastText()));
        assertNull(shadowOf(verify).peekNextStartedActivity());

        type(verify, "edit_verify", code);
        click(verify, "btn_ok");
        waitFor(verify::isFinishing);
        assertEquals(101, shadowOf(verify).getResultCode());
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals(9, next.getIntExtra("FUNCTION_CODE", 0));
        // The bind screen gets a REQUEST_ID from the verification, which ties the new binding to
        // the checked old phone.
        assertNotNull(next.getStringExtra("REQUEST_ID"));
        ContainerActivity bind = open(next);

        String newPhone = newPhone();
        type(bind, "edit_user", newPhone);
        click(bind, "btn_verify");
        waitFor(() -> !bind.findViewById(id(bind, "btn_verify")).isEnabled());
        type(bind, "edit_verify", gateway.smsCode(newPhone));
        click(bind, "btn_ok");
        waitFor(() -> gateway.account(newPhone) != null);
        // The new phone takes over the same user id, and the old phone no longer has an account.
        assertEquals(userId, gateway.account(newPhone).userId);
        assertNull(gateway.account(phone));
        // UserManager's stored number may carry a prefix, so only its ending is compared.
        waitFor(() -> UserManager.instance().getPhoneNumber().endsWith(newPhone));
    }

    // ---- the program's own steps ----

    /** Login of a saved tourist: LoginView opens LogingView (18), which answers 1801 after 2 s. */
    public static ContainerActivity touristLogin(GameActivity game, YouFeiUser user) throws Exception {
        // LoginView opens LogingView by itself because a tourist session is saved, so two screens
        // are opened in a row.
        user.login();
        ContainerActivity login = openNext(game);
        ContainerActivity loging = openNext(login);
        waitFor(loging::isFinishing);
        // Robolectric does not pass results between activities built separately, so LogingView's
        // result code and intent are handed to LoginView by hand.
        shadowOf(login).receiveResult(loging.getIntent(), shadowOf(loging).getResultCode(),
                shadowOf(loging).getResultIntent());
        return login;
    }

    private static ContainerActivity openUserCenter(GameActivity game) throws Exception {
        // Two taps are needed: the first slides the button out, and the second opens the user
        // center.
        View button = floatDialog().findViewById(id(game, "btn_float"));
        tap(button);
        tap(button);
        return openNext(game);
    }

    private static void execute(Activity game, int code, String token) {
        Bundle b = new Bundle();
        b.putInt("FUNCTION_CODE", code);
        b.putString("ACCESS_TOKEN", token);
        // The GRAVITY value is passed as the screens expect; the float button's position is not
        // checked.
        b.putInt("GRAVITY", 7);
        // Both callbacks are ignored; the effect is read from the shown dialogs.
        YoFiSDK.execute(game, new Intent().putExtras(b), new IFlashCallback() {
            @Override
            public void onSuccess(String info) {
            }

            @Override
            public void onFailed(int code) {
            }
        });
    }

    static FloatDialog floatDialog() {
        // Only a FloatDialog that is still showing counts, since the shown-dialogs list also keeps
        // dialogs that were dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof FloatDialog && d.isShowing()) {
                return (FloatDialog) d;
            }
        }
        return null;
    }

    /**
     * A down then up at the same point, 50 ms apart, so the button sees a tap and not a drag.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The screen the user center started last, with request code 0 and PRE_FUNCTION_CODE 8. */
    private static Intent opened(ContainerActivity center, int code) {
        // A start for a result is also recorded among the plain started intents. Both are consumed
        // here so later peeks do not see this intent again.
        ShadowActivity.IntentForResult r = shadowOf(center).getNextStartedActivityForResult();
        assertSame(r.intent, shadowOf(center).getNextStartedActivity());
        assertEquals(0, r.requestCode);
        assertEquals(code, r.intent.getIntExtra("FUNCTION_CODE", 0));
        // PRE_FUNCTION_CODE 8 records that the screen was started from the user center.
        assertEquals(8, r.intent.getIntExtra("PRE_FUNCTION_CODE", 0));
        return r.intent;
    }

    private static ContainerActivity open(Intent intent) {
        // setup() runs create, start and resume, so the screen's views and first requests are
        // ready once this returns.
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }
}
