/*
 * Checks SplashActivity. With an ANDROID_ID set, it shows its image, passes that ID to YoFiSdkImp
 * as the OAID, and after at least two seconds starts the game activity and finishes. With the
 * activity's meta-data removed, it shows a toast and stays open. resetSingletons runs first so the
 * SDK instance does not carry an OAID from an earlier test.
 */
package com.brinefen.sdk.activity;

import static com.brinefen.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.dorvafen.xsanguo.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashTakesTheOaidAndStartsTheGameAfterTwoSeconds() throws Exception {
        resetSingletons();
        // The value written here is the one getOaid must later return.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "oaid-1234");
        // Taken before setup, so the measured gap spans the whole splash delay.
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        ImageView image = splash.findViewById(id(splash, "splash_imageview"));
        assertNotNull(image.getDrawable());
        assertEquals("oaid-1234", YoFiSdkImp.instance().getOaid());

        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The game must not start before two seconds of wall-clock time have passed.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        Intent game = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutTheGameActivityMetaDataTheSplashShowsItsToast() throws Exception {
        resetSingletons();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo info = pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(),
                SplashActivity.class), PackageManager.GET_META_DATA);
        // Dropping the meta-data takes away the game activity's name; the package manager is
        // updated so the splash reads the edited info.
        info.metaData = null;
        shadowOf(pm).addOrUpdateActivity(info);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The toast shows up as a dialog, so the wait watches ShadowDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(string(splash, "splash"), toastText());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // With no target the splash neither starts anything nor closes.
        assertFalse(splash.isFinishing());
    }
}
