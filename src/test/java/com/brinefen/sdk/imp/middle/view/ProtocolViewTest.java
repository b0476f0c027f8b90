/*
 * Checks that the agreement screen (function code 11) loads its page into the wv_protocol WebView.
 * The first test reaches it through the login screen's profile button, and the second starts
 * ContainerActivity directly for every PROFILE_TYPE value. The direct start passes the same
 * FUNCTION_CODE and PROFILE extras that the button sends.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.brinefen.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.dorvafen.xsanguo.GameActivity;
import com.u8.sdk.YouFeiUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Agreement pages. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolViewTest {
    @After
    public void tearDown() throws Exception {
        endTest();
    }

    @Test
    public void loginScreenProfileButtonLoadsTheLicencePage() throws Exception {
        GameActivity game = host();
        new YouFeiUser(game).login();
        ContainerActivity login = openNext(game);
        login.findViewById(id(login, "btn_profile")).performClick();
        // The intent the button starts names the YOFI agreement through its PROFILE extra.
        assertEquals(Constants.PROFILE_TYPE.YOFI.getValue(), shadowOf(login).peekNextStartedActivity().getIntExtra("PROFILE", 0));

        ContainerActivity page = openNext(login);
        assertEquals(11, page.getFunctionCode());
        WebView web = page.findViewById(id(page, "wv_protocol"));
        // The page address carries the client id and the host's package name, so it changes with
        // the app's package.
        assertEquals("https://sdk.gateway.sdkvendor.example/sdk/api/v1/h5/licenseServiceAgreement.html?clientId=10001&packageName="
                + game.getPackageName(), shadowOf(web).getLastLoadedUrl());
    }

    /** Every agreement page loads from the live host over https. */
    @Test
    public void everyAgreementPageLoadsOverHttps() throws Exception {
        GameActivity game = host();
        // Constructing the plug-in is enough; no login happens before the agreement pages open.
        new YouFeiUser(game);
        for (Constants.PROFILE_TYPE type : Constants.PROFILE_TYPE.values()) {
            Intent intent = new Intent(game, ContainerActivity.class).putExtra("FUNCTION_CODE", 11)
                    .putExtra("PROFILE", type.getValue());
            // setup() runs create, start and resume, so the page has been loaded before the
            // WebView is read.
            ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
            String url = shadowOf((WebView) page.findViewById(id(page, "wv_protocol"))).getLastLoadedUrl();
            // The address is the assertion message, so a failure shows which page broke.
            assertTrue(url, url.startsWith("https://sdk.gateway.sdkvendor.example/sdk/api/v1/h5/"));
        }
    }
}
