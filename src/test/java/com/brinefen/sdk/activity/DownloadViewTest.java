/*
 * Drives the app-update flow against the test gateway. An update type set on the gateway makes the
 * host activity open the update screen, and its confirm button opens DownloadView on the given
 * URL. The WebView's download listener then fetches the APK and starts an install through a
 * content URI. The file also checks that a failed fetch only toasts and closes, and that
 * cancelling an optional update lets login go on. All tests share the gateway from SdkTestSupport,
 * so the teardown clears its update offer before ending the test.
 */
package com.brinefen.sdk.activity;

import static com.brinefen.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.brinefen.sdk.imp.middle.common.Constants;
import com.dorvafen.xsanguo.GameActivity;
import com.u8.sdk.YouFeiUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadViewTest {

    @After
    public void noUpdate() throws Exception {
        // Without this reset, a later test in the same process would meet an update screen as soon
        // as its host starts.
        gateway().setUpdate(Constants.UPDATE_TYPE.NONE.getValue(), "");
        endTest();
    }

    @Test
    public void possibleUpdateDownloadsTheApkAndStartsTheInstall() throws Exception {
        String url = gateway().baseUrl() + "/files/app.apk";
        gateway().setUpdate(Constants.UPDATE_TYPE.POSSIBLE.getValue(), url);
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        // Creating YouFeiUser starts the update check off the test thread, so the test waits for
        // the started activity instead of assuming timing.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        ContainerActivity update = openNext(game);
        // 17 is the function code the update screen is expected to carry.
        assertEquals(17, update.getFunctionCode());
        // The check sends the app's versionName.
        assertEquals("1.0", gateway().lastParams("gameConfig/update").get("version"));

        // While the update screen is up, login opens nothing.
        user.login();
        // An always-true condition only gives queued work a turn, so the next assertion still
        // catches a login screen posted a little later.
        waitFor(() -> true);
        assertNull(shadowOf(game).getNextStartedActivity());

        // For the POSSIBLE type btn_ok stays hidden, while type 2 in the cancel test shows it.
        assertEquals(View.GONE, update.findViewById(id(update, "btn_ok")).getVisibility());
        update.findViewById(id(update, "btn_sure")).performClick();
        // openNext builds the activity from the intent the update screen just started.
        DownloadView download = openNext(update);
        WebView web = download.findViewById(id(download, "wv_download"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // As on a device, the public Download folder lies under external storage (FileProvider's root).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The page hands the APK link to the WebView's download listener.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "test", null,
                "application/vnd.android.package-archive", 15);
        // The fetch runs off the test thread, and the install intent is the only sign that it has
        // finished.
        waitFor(() -> shadowOf(download).peekNextStartedActivity() != null);
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        // The saved bytes must equal what the gateway serves at /files/app.apk, so the file was
        // written and not just named.
        assertEquals("PK stand-in apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.US_ASCII));
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name comes from the URL's last segment, and the public Download folder appears
        // under the provider's "download" path.
        assertEquals("content://com.brinefen.sdk.fileprovider/download/app.apk", install.getData().toString());
        // DownloadView closes itself once it has handed the install off.
        assertTrue(download.isFinishing());
    }

    @Test
    public void aFailedDownloadIsToldAndNotInstalled() throws Exception {
        String url = gateway().baseUrl() + "/files/missing.apk";
        // Built straight from a DOWNLOAD_URL extra, skipping the update screen, because only the
        // failure path is under test.
        DownloadView download = Robolectric.buildActivity(DownloadView.class,
                new Intent().putExtra("DOWNLOAD_URL", url)).setup().get();
        WebView web = download.findViewById(id(download, "wv_download"));
        // The server answers 404: back to the update screen with a message, nothing opened.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "test", null,
                "application/vnd.android.package-archive", -1);
        // Finishing is the signal that the failed fetch has been handled.
        waitFor(download::isFinishing);
        assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(download).getNextStartedActivity());
    }

    @Test
    public void cancellingTheUpdateLetsLoginGoOn() throws Exception {
        // Type 2 is given as a raw number; for it the update screen shows btn_ok and can be
        // cancelled.
        gateway().setUpdate(2, gateway().baseUrl() + "/files/app.apk");
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        ContainerActivity update = openNext(game);
        assertEquals(View.VISIBLE, update.findViewById(id(update, "btn_ok")).getVisibility());
        update.findViewById(id(update, "btn_cancel")).performClick();
        // The cancel button closes the update screen at once, with no wait.
        assertTrue(update.isFinishing());

        user.login();
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        ContainerActivity login = openNext(game);
        // Function code 1 marks the login screen, so login was no longer held back.
        assertEquals(1, login.getFunctionCode());
    }
}
