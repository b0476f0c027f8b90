/*
 * Covers the forgot-password screen (function code 6) reached from the login screen: the SMS code
 * request, the local length check, the show and hide toggle on the password field, and the gateway
 * update. The test ends by logging in with the new password on the same login screen.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.brinefen.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.widget.EditText;

import com.brinefen.gateway.GatewayServer;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.utils.CommonUtils;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.xsanguo.GameActivity;
import com.u8.sdk.YouFeiUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordViewTest {
    @After
    public void tearDown() throws Exception {
        endTest();
    }

    /** Forgot password from the login screen: SMS code + new password, then the new password logs in. */
    @Test
    public void forgotPasswordSetsTheNewPasswordAndItLogsIn() throws Exception {
        GatewayServer gateway = gateway();
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        String phone = newPhone();
        registerAccount(phone, "abc123", "110101199001011234");
        user.login();
        ContainerActivity login = openNext(game);
        // This is the forget button of the login layout without a guest entry, since a phone
        // account is registered and no tourist is saved.
        login.findViewById(id(login, "btn_forget_no_guest")).performClick();
        ContainerActivity forgot = openNext(login);
        assertEquals(6, forgot.getFunctionCode());

        type(forgot, "edit_user", phone);
        forgot.findViewById(id(forgot, "btn_verify")).performClick();
        // Waits for the SMS request of type "2" sent from this screen. The phone is matched with
        // endsWith because the sent value may carry a prefix before the number.
        waitFor(() -> {
            Map<String, String> sent = gateway.lastParams("sms/send");
            return sent != null && "2".equals(sent.get("type")) && sent.get("phone").endsWith(phone);
        });
        type(forgot, "edit_verify", gateway.smsCode(phone));

        // A password shorter than 6 is refused on the screen: nothing reaches the gateway.
        type(forgot, "edit_pwd", "ab1");
        forgot.findViewById(id(forgot, "btn_ok")).performClick();
        // The refusal happens before any request, so the stored hash still matches the original
        // password.
        assertEquals(string(forgot, "yofi_password_length_too_short"), toastText());
        assertEquals(CommonUtils.instance().getPassword("abc123"), gateway.account(phone).password);

        // Masking and then revealing the password gives the field back its text input type.
        EditText pwd = forgot.findViewById(id(forgot, "edit_pwd"));
        // Pressing twice hides and then shows the text again. The check confirms the field returns
        // to a visible-password text input rather than keeping the masked type.
        click(forgot, "btn_password_visible");
        click(forgot, "btn_password_visible");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        type(forgot, "edit_pwd", "xyz789");
        forgot.findViewById(id(forgot, "btn_ok")).performClick();
        // The gateway stores the password through CommonUtils.getPassword, so the test compares
        // hashes, not plain text.
        waitFor(() -> CommonUtils.instance().getPassword("xyz789").equals(gateway.account(phone).password));
        // Result code 6 equals the screen's function code, and it is what the login screen
        // receives when the reset finishes.
        waitFor(() -> shadowOf(forgot).getResultCode() == 6);

        // The login screen stayed open underneath the reset screen, so it accepts the new password
        // directly.
        submitLogin(login, phone, "xyz789");
        waitFor(() -> UniSDK.getInstance().getLoginResult() != null);
        assertTrue(login.isFinishing());
    }
}
