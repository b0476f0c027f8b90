/*
 * Shared helpers for the Robolectric tests of the SDK and its host game. host() gives each test a
 * start like a fresh process: the gateway server, cleared singletons, a set-up GameActivity and
 * the SDK parameters; endTest() belongs in @After. In between, tests drive screens by resource
 * name through type, click and text, follow started activities with openNext, and use waitFor and
 * waitForReplies to let OkHttp answers reach the main looper. registerAccount and post talk to the
 * gateway directly, while phoneLogin and realName go through the SDK's screens.
 */
package com.brinefen.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.brinefen.gateway.GatewayServer;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.HttpUtils;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.socket.SocketManager;
import com.brinefen.sdk.utils.CommonUtils;
import com.dorvafen.unisdk.SDKParams;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.xsanguo.GameActivity;
import com.dorvafen.xsanguo.task.YhtService;
import com.u8.sdk.YouFeiSDK;
import com.u8.sdk.YouFeiUser;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/** Shared set-up for the Robolectric tests: the gateway stand-in, the host, fresh singletons. */
public final class SdkTestSupport {
    /**
     * Started on first use and kept for the rest of the JVM, so all tests share it.
     */
    private static GatewayServer gateway;
    /**
     * Example: a nanoTime remainder of 42 seeds 13800004200, and newPhone() then returns
     * 13800004201, 13800004202 and so on.
     */
    private static final AtomicLong PHONES = new AtomicLong(13800000000L + (System.nanoTime() % 1000000) * 100);

    private SdkTestSupport() {
    }

    /** Starts the gateway stand-in once per JVM and points the SDK at it. */
    public static GatewayServer gateway() {
        if (gateway == null) {
            gateway = GatewayServer.start();
        }
        // Set on every call, not only at start, so the property always names this server even
        // after a test has changed it.
        System.setProperty("yofi.gateway.url", gateway.baseUrl());
        return gateway;
    }

    /** Singletons outlive a Robolectric test: clear them so each test starts as a fresh process. */
    public static void resetSingletons() throws Exception {
        // Stale answers must run while the old singletons still exist, so this comes before any
        // field is cleared.
        dropLateReplies();
        // Each name must match the declared static field exactly; a renamed field makes
        // getDeclaredField throw, and every test then fails in set-up.
        clear(YouFeiSDK.class, "instance");
        clear(YoFiSdkImp.class, "imp");
        clear(SDKLoader.class, "loader");
        clear(UserManager.class, "sharedUserManager");
        clear(CommonUtils.class, "sInstance");
        clear(SocketManager.class, "sharedSocketManager");
        clear(UniSDK.class, "instance");
        // Static state that is not a singleton field is reset directly.
        SQLFunction.content = null;
        YhtService.reset();
        // FileProvider keeps each authority's roots, which lie in a test's own storage folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Requests a previous test left in flight answer on the main looper of the next one: end them and
     * run their answers while that test's singletons still stand; what they throw is no concern here.
     */
    private static void dropLateReplies() throws Exception {
        // Runs at most 10 rounds. Running an old answer on the main looper can start new requests,
        // so the check repeats, but not forever.
        Dispatcher d = httpDispatcher();
        for (int i = 0; i < 10 && (d.runningCallsCount() > 0 || d.queuedCallsCount() > 0
                || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            // cancelAll drops queued calls and ends running ones, which then finish with a
            // failure.
            d.cancelAll();
            // Waits with no time limit for the dispatcher to empty.
            while (d.runningCallsCount() > 0 || d.queuedCallsCount() > 0) {
                Thread.sleep(10);
            }
            try {
                // Runs whatever the old answers posted. An exception from them is swallowed,
                // because it belongs to the test that has already finished.
                ShadowLooper.idleMainLooper();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Call from each test's @After: what a test leaves running on other threads (gateway replies, the
     * float button's timers) must not post into the main looper while the next test is set up.
     */
    public static void endTest() throws Exception {
        dropLateReplies();
        // Reads the private floatWindow field of the SDK implementation, if an instance exists.
        Object floatWindow = YoFiSdkImp.instance() == null ? null : read(YoFiSdkImp.instance(), "floatWindow");
        if (floatWindow != null) {
            // The three Timer field names must match the float window's class; a missing one
            // throws NoSuchFieldException.
            for (String timer : new String[]{"timer", "userTimer", "touristTimer"}) {
                Timer t = (Timer) read(floatWindow, timer);
                if (t != null) {
                    // cancel() stops future runs; a task that is already running still completes.
                    t.cancel();
                }
            }
        }
    }

    private static Object read(Object owner, String field) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses.
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static Dispatcher httpDispatcher() throws Exception {
        // This is the SDK's own HttpUtils client, so its dispatcher counts every gateway request
        // the SDK makes.
        Field f = HttpUtils.class.getDeclaredField("client");
        f.setAccessible(true);
        return ((OkHttpClient) f.get(HttpUtils.getInstance())).dispatcher();
    }

    /** Waits until every gateway request, and each one their answers send, has run on the main thread. */
    public static void waitForReplies() throws Exception {
        Dispatcher d = httpDispatcher();
        // All three must hold at once, because an answer posts to the looper and looper work may
        // start a new call. The 15-second limit of waitFor applies.
        waitFor(() -> d.runningCallsCount() == 0 && d.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static void clear(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        // A null receiver works only for static fields.
        f.set(null, null);
    }

    /** Does the host's part: the game activity as UniSDK's context, and the plug-in's SDKParams. */
    public static GameActivity host() throws Exception {
        // Order matters: the gateway URL is set first, the singletons are cleared next, and only
        // then is the activity built, so it starts with fresh state.
        gateway();
        resetSingletons();
        // setup() takes the activity through create, start and resume.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        SDKParams params = new SDKParams();
        params.put("YouFei_AppID", "10001");
        params.put("YouFei_AppKey", "key10001");
        params.put("orderKey", "order-key");
        UniSDK.getInstance().setContext(activity);
        UniSDK.getInstance().setSDKParams(params);
        return activity;
    }

    /** Idles the main looper until the condition holds (HTTP answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles first, so a condition that pending main-thread work already satisfies returns
            // at once.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep lets OkHttp threads deliver before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }

    /** Creates the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started activity is opened
        // only once; null means nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        // The class comes from the intent's explicit component; an intent without one makes
        // getComponent() null, and this line throws.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // The original intent is passed on, so its extras, such as FUNCTION_CODE, reach the new
        // activity.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static String newPhone() {
        // Atomic, so parallel callers never get the same number.
        return String.valueOf(PHONES.incrementAndGet());
    }

    /** A test's own call to the gateway: form POST to a path under /sdk/api/v1/, the reply body. */
    public static String post(String path, Map<String, String> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            // '&' goes only between pairs. Keys are written as given, and only values are
            // URL-encoded as UTF-8. Map.of has no fixed order, which a form does not need.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(gateway().baseUrl() + "/sdk/api/v1/" + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes the whole reply one token, and an empty body gives "". For an
        // HTTP error status, getInputStream throws IOException, which fails the test.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** An account made on the gateway the way the SDK would make it; authenticated when idCard is given. */
    public static String registerAccount(String phone, String password, String idCard) throws Exception {
        // An SMS code must exist before registering; smsCode reads the one the gateway issued for
        // this phone.
        post("sms/send", Map.of("phone", phone, "type", "1"));
        // The password is sent in the same hashed form the SDK uses, and getPassword needs no
        // init.
        String reply = post("player/register", Map.of("phone", phone, "smsCode", gateway().smsCode(phone),
                "password", CommonUtils.instance().getPassword(password)));
        // Throws JSONException if the reply has no data.accessToken, so a refused registration
        // fails here.
        String token = new org.json.JSONObject(reply).getJSONObject("data").getString("accessToken");
        // When idCard is null, the verification request is never sent.
        if (idCard != null) {
            post("playerCenter/verification/idCard", Map.of("name", "测试", "idCard", idCard, "accessToken", token));
        }
        return token;
    }

    /** Registers a new adult, authenticated account and logs it in through the login screen; returns its token. */
    public static String phoneLogin(GameActivity game, YouFeiUser user) throws Exception {
        String phone = newPhone();
        // abc123 holds only letters and digits, as isValidPassword requires.
        registerAccount(phone, "abc123", "110101199001011234");
        return phoneLogin(game, user, phone, "abc123");
    }

    /** The host's login(), then the login screen's form, until the host has its result; returns the token. */
    public static String phoneLogin(GameActivity game, YouFeiUser user, String phone, String password)
            throws Exception {
        // The host's login starts the login activity, which openNext then creates.
        user.login();
        submitLogin(openNext(game), phone, password);
        // Waits first for the host's login result, then for any requests that result set off.
        waitFor(() -> UniSDK.getInstance().getLoginResult() != null);
        waitForReplies();
        // Returns the token the SDK now holds, not the one registerAccount returned.
        return YoFiSdkImp.instance().getAccessToken();
    }

    /** Fills the open login screen's phone and password and presses login. */
    public static void submitLogin(Activity login, String phone, String password) {
        type(login, "edit_user", phone);
        type(login, "edit_pwd", password);
        click(login, "btn_login");
    }

    /** Real-names on the screen the game enforces (no skipping), until the host has its login result. */
    public static void realName(Activity cert, String idCard) {
        // The skip button must be GONE; a button that is merely INVISIBLE still counts as
        // skippable.
        if (cert.findViewById(id(cert, "btn_cancel")).getVisibility() != View.GONE) {
            throw new AssertionError("real-name can be skipped");
        }
        type(cert, "edit_user", "测试");
        type(cert, "edit_id", idCard);
        click(cert, "btn_ok");
        waitFor(() -> UniSDK.getInstance().getLoginResult() != null);
    }

    /** A view id of the SDK's resources, looked up by name as the SDK does. */
    public static int id(Context c, String name) {
        // getIdentifier returns 0 for an unknown name. findViewById(0) then gives null, and the
        // helpers below throw NullPointerException.
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /** A string of the SDK's resources, by name. */
    public static String string(Context c, String name) {
        return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
    }

    /**
     * Fails with ClassCastException if the view is not an EditText.
     */
    public static void type(Activity a, String name, String text) {
        ((EditText) a.findViewById(id(a, name))).setText(text);
    }

    public static void click(Activity a, String name) {
        // performClick runs the click listener synchronously; anything the listener posts still
        // needs waitFor.
        a.findViewById(id(a, name)).performClick();
    }

    public static String text(Activity a, String name) {
        return ((TextView) a.findViewById(id(a, name))).getText().toString();
    }

    /** Text of the latest toast (XToast shows a dialog holding message_text), or null. */
    public static String toastText() {
        // Takes the latest dialog of any kind; a dialog without message_text yields null.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(id(d.getContext(), "message_text"));
        return t == null ? null : t.getText().toString();
    }
}
