/*
 * Checks CommonUtils' request signing and password hashing, the AES helper's round trip, and the
 * value getCurrentDay returns for local midnight. The signing test constructs a YouFeiUser first
 * so that CommonUtils holds the app key it signs with. The day test switches the default time zone
 * and always restores it afterwards.
 */
package com.brinefen.sdk.utils;

import static com.brinefen.sdk.SdkTestSupport.endTest;
import static com.brinefen.sdk.SdkTestSupport.host;
import static org.junit.Assert.*;

import com.dorvafen.xsanguo.GameActivity;
import com.u8.sdk.YouFeiUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    @After
    public void tearDown() throws Exception {
        endTest();
    }

    @Test
    public void signCoversEveryValueAndPasswordIsOneWay() throws Exception {
        GameActivity game = host();
        new YouFeiUser(game);   // the sign uses the app key copied at init
        CommonUtils utils = CommonUtils.instance();

        Map<String, String> form = new HashMap<>();
        form.put("accessToken", "tok");
        form.put("phone", "13800000000");
        form.put("timestamp", "1700000000000");
        String sign = utils.getSign(form);

        Map<String, String> reordered = new LinkedHashMap<>();
        reordered.put("timestamp", "1700000000000");
        reordered.put("phone", "13800000000");
        reordered.put("accessToken", "tok");
        // Same entries in a different insertion order give the same sign, so the sign does not
        // depend on map iteration order.
        assertEquals(sign, utils.getSign(reordered));
        reordered.put("mac", null);
        // A key whose value is null leaves the sign unchanged.
        assertEquals(sign, utils.getSign(reordered));

        Map<String, String> changed = new HashMap<>(form);
        changed.put("phone", "13800000001");
        // Changing one value, or adding one key, changes the sign.
        assertNotEquals(sign, utils.getSign(changed));
        Map<String, String> added = new HashMap<>(form);
        added.put("oaid", "x");
        assertNotEquals(sign, utils.getSign(added));

        // The JSONObject overload signs the same entries to the same result.
        assertEquals(sign, utils.getSign(new JSONObject(form)));

        String pw = utils.getPassword("abc123");
        assertNotEquals("abc123", pw);
        assertFalse(pw.isEmpty());
        // Hashing is deterministic and sensitive to a single character; an empty password maps to
        // an empty string.
        assertEquals(pw, utils.getPassword("abc123"));
        assertNotEquals(pw, utils.getPassword("abc124"));
        assertEquals("", utils.getPassword(""));
    }

    @Test
    public void aesRoundTripsAndCurrentDayIsLocalMidnightInSeconds() {
        AES aes = new AES("AES_KEY_PLACEHOLDER");
        for (String text : new String[]{"13800000000", "测试玩家 abc"}) {
            String sealed = aes.Cipher(text);
            assertNotEquals(text, sealed);
            assertEquals(text, aes.InvCipher(sealed));
        }
        // Decrypting an empty string gives back an empty string.
        assertEquals("", aes.InvCipher(""));

        // getCurrentDay depends on the default zone, so the zone is restored afterwards to keep
        // later tests out of Los Angeles time.
        TimeZone saved = TimeZone.getDefault();
        try {
            for (String zone : new String[]{"Asia/Shanghai", "America/Los_Angeles"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                long expected;
                long day;
                // Retries if midnight passes between working out the expected value and the call:
                // for example, expected is computed at 23:59:59.999 and getCurrentDay runs just
                // after midnight.
                do {
                    // Epoch seconds at the start of today in the chosen zone.
                    expected = LocalDate.now(ZoneId.of(zone)).atStartOfDay(ZoneId.of(zone)).toEpochSecond();
                    day = CommonUtils.instance().getCurrentDay();
                } while (expected != LocalDate.now(ZoneId.of(zone)).atStartOfDay(ZoneId.of(zone)).toEpochSecond());
                assertEquals(expected, day);
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
