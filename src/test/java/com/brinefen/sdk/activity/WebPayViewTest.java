/*
 * Checks WebPayView's key handling: a volume-up press, which the screen does not handle itself,
 * must pass to the default Activity handling and return false without re-entering onKeyDown.
 * YouFeiUser is created on a host first so the SDK is set up before the pay screen starts.
 */
package com.brinefen.sdk.activity;

import static com.brinefen.sdk.SdkTestSupport.endTest;
import static com.brinefen.sdk.SdkTestSupport.host;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;

import com.u8.sdk.YouFeiUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPayViewTest {
    @After
    public void tearDown() throws Exception {
        endTest();
    }

    @Test
    public void keysOtherThanBackGoToTheActivityDefault() throws Exception {
        new YouFeiUser(host());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPayView.class)
                .putExtra("APP_ORDER_ID", "order-1").putExtra("BOTH_H5", true);
        WebPayView pay = Robolectric.buildActivity(WebPayView.class, intent).setup().get();

        // An unhandled key must not re-enter onKeyDown.
        KeyEvent volumeUp = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // A call that re-entered onKeyDown would recurse until the stack overflowed instead of
        // returning false.
        assertFalse(pay.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volumeUp));
    }
}
