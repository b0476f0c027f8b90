/*
 * Checks the minors' play-time rules through login. Two accounts with 12-year-old IDs get stored
 * play times, one at the limit and one 300 s short of it. The first login ends on a pre-login
 * alert; the second succeeds and then gets a warning. Moving the default zone into night hours
 * cuts the session with an alert whose OK logs out. The default time zone sets the hour and is
 * restored in finally.
 */
package com.brinefen.sdk.imp.middle.manager;

import static com.brinefen.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.utils.CommonUtils;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.xsanguo.GameActivity;
import com.u8.sdk.YouFeiUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

/** Minors' online time: daily limit at login, the 5-minute warning and the night cut-off. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    @After
    public void tearDown() throws Exception {
        endTest();
    }

    @Test
    public void minorsAreStoppedAtTheLimitWarnedBeforeItAndCutOffAtNight() throws Exception {
        // Kept so that later tests run in the machine's own zone.
        TimeZone saved = TimeZone.getDefault();
        try {
            // Noon lies outside the night window, so only the time limit applies to the first two
            // logins.
            TimeZone.setDefault(zoneAtHour(12));
            GameActivity game = host();
            YouFeiUser user = new YouFeiUser(game);
            String a = newPhone();
            String b = newPhone();
            String idA = minorId("001");
            String idB = minorId("002");
            registerAccount(a, "abc123", idA);
            registerAccount(b, "abc123", idB);
            // 5400 s fills A's limit; B's 5100 s leaves the 300 s warned about below.
            played(game, idA, 5400);
            played(game, idB, 5100);
            // login() opens the login screen, which openNext builds.
            user.login();
            ContainerActivity login = openNext(game);

            // limit used up: the login ends on the alert
            submitLogin(login, a, "abc123");
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            // The alert is started from the login screen, not the game, and its type is PRELOGIN.
            assertAlert(game, shadowOf(login).getNextStartedActivity(), Constants.ADDICITION_TYPE.PRELOGIN, "addiction_alert_9");
            // No login result reaches UniSDK for the blocked account.
            assertNull(UniSDK.getInstance().getLoginResult());

            // 300 s left: the login goes through and the float button's check warns once
            submitLogin(login, b, "abc123");
            waitFor(() -> UniSDK.getInstance().getLoginResult() != null);
            waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
            // The warning is started from the game activity with type NONE, since the session goes
            // on.
            assertAlert(game, shadowOf(game).getNextStartedActivity(), Constants.ADDICITION_TYPE.NONE, "addiction_alert_7");

            // 22:00-08:00: the session is cut and its alert logs out
            TimeZone.setDefault(zoneAtHour(23));
            waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
            Intent cut = shadowOf(game).getNextStartedActivity();
            assertAlert(game, cut, Constants.ADDICITION_TYPE.ONLINE_TIME_LOGOUT, "addiction_alert_8");
            // The cut intent is built into a real screen so its OK button can be clicked.
            ContainerActivity alert = Robolectric.buildActivity(ContainerActivity.class, cut).setup().get();
            alert.findViewById(id(alert, "btn_ok")).performClick();
            waitFor(() -> UniSDK.getInstance().getLogoutCount() == 1);
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** A zone where it is now hour:xx, so the day/night rules can be met at any time of day. */
    private static TimeZone zoneAtHour(int hour) {
        // floorMod keeps the shift in 0..23; at UTC 03:xx and hour 23, 23 - 3 = 20.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        // Shifts above 12 become negative: 20 turns to -4, giving "GMT-04:00", where the time is
        // 23:xx.
        return TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset));
    }

    /** ID number of a 12-year-old. */
    private static String minorId(String serial) {
        // A fixed six-digit prefix, a birth date 12 years and one month back (so the age is 12 on
        // any day), the serial and a closing X.
        return "110101" + LocalDate.now().minusYears(12).minusMonths(1).format(DateTimeFormatter.BASIC_ISO_DATE)
                + serial + "X";
    }

    /** UserManager's record for this ID: seconds played today. */
    private static void played(Context c, String idCard, int seconds) throws Exception {
        // loginTime is today's value from getCurrentDay, so the stored seconds count as today's
        // play.
        JSONObject info = new JSONObject().put("id", idCard).put("onlineTime", seconds)
                .put("loginTime", CommonUtils.instance().getCurrentDay());
        // commit writes at once, so the record exists before the login reads it.
        c.getSharedPreferences("LittleSDKAllUser", Context.MODE_PRIVATE).edit().putString(idCard, info.toString()).commit();
    }

    private static void assertAlert(Context c, Intent alert, Constants.ADDICITION_TYPE type, String text) {
        // 15 is the alert screen's function code; the defaults 0 and -1 make a missing extra fail.
        assertEquals(15, alert.getIntExtra("FUNCTION_CODE", 0));
        assertEquals(type.getValue(), alert.getIntExtra("ADDICITION", -1));
        assertEquals(string(c, text), alert.getStringExtra("CONTENT"));
    }
}
