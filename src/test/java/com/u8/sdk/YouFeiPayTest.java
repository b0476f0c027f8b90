package com.u8.sdk;

import static com.brinefen.sdk.SdkTestSupport.*;
import static com.u8.sdk.YouFeiSessionTest.drainStarted;
import static com.u8.sdk.YouFeiSessionTest.login;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.WebPayView;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.imp.middle.view.FloatViewTest;
import com.dorvafen.unisdk.PayParams;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.xsanguo.GameActivity;
import com.dorvafen.xsanguo.task.YhtService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** U8 plug-in: YouFeiPay.pay as the host calls it. */
@RunWith(RobolectricTestRunner.class)
public class YouFeiPayTest {
    @After
    public void tearDown() throws Exception {
        endTest();
    }

    @Test
    public void payCreatesTheOrderAndOpensThePayScreen() throws Exception {
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        YouFeiPay pay = new YouFeiPay(game);
        String token = login(game, user);
        int before = gateway().orders().size();

        pay.pay(params("gold60"));

        ContainerActivity screen = awaitScreen(game);
        assertEquals(3, screen.getFunctionCode());
        List<Map<String, String>> orders = gateway().orders();
        assertEquals(before + 1, orders.size());
        Map<String, String> order = orders.get(before);
        assertEquals(YhtService.getLastOrderNumber(), order.get("cpOrderId"));
        assertEquals("6.00", order.get("amount"));
        assertEquals(token, order.get("accessToken"));
        assertEquals("gold60", order.get("goodsId"));
        assertEquals("6.00", text(screen, "tx_amount"));
    }

    @Test
    public void payErrorsShowTheMatchingNoticeOrNothing() throws Exception {
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        YouFeiPay pay = new YouFeiPay(game);
        login(game, user);

        // No product id: the game server gives no order number, the host hears 101, nothing is sent.
        int before = gateway().orders().size();
        pay.pay(params(""));
        assertEquals(101, UniSDK.getInstance().getLastResultCode());
        assertEquals(before, gateway().orders().size());

        // Minors' payment limits: server code -> text of the PAY notice (screen 15).
        Object[][] table = {
                {900, "addiction_alert_5"}, {901, "addiction_alert_1"}, {902, "addiction_alert_2"},
                {905, "addiction_alert_4"}, {906, "addiction_alert_4"}, {907, "addiction_alert_14"},
                {908, "addiction_alert_15"}, {903, null}, {904, null},
        };
        for (Object[] row : table) {
            int code = (Integer) row[0];
            gateway().failNext("pay/createOrder", code, "limit " + code);
            pay.pay(params("gold60"));
            if (row[1] == null) {
                // Not a payment limit: only the server's message is toasted, no screen opens.
                waitForReplies();
                assertNull("code " + code, shadowOf(game).getNextStartedActivity());
                continue;
            }
            ContainerActivity alert = awaitScreen(game);
            assertEquals("code " + code, 15, alert.getFunctionCode());
            assertEquals(Constants.ADDICITION_TYPE.PAY.getValue(), alert.getIntent().getIntExtra("ADDICITION", -1));
            assertEquals("code " + code, string(game, (String) row[1]), text(alert, "tv_content"));
        }
    }

    @Test
    public void sandboxScreenSendsWechatToTheH5CashierAndItsResultToTheGame() throws Exception {
        GameActivity game = host();
        login(game, new YouFeiUser(game));
        List<String> results = new ArrayList<>();
        int before = gateway().orders().size();
        gateway().setPayMode(0, 1);
        ContainerActivity screen;
        try {
            YoFiSDK.pay(game, payInfo(), callback(results));
            screen = awaitScreen(game);
        } finally {
            gateway().setPayMode(0, 0);
        }
        String orderId = gateway().orders().get(before).get("orderId");
        assertEquals(View.VISIBLE, screen.findViewById(id(screen, "layout_sandbox")).getVisibility());

        // Any key on the pay screen reports "not paid"; the screen stays.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("failed 0"), results);

        screen.findViewById(id(screen, "radio_wechat")).performClick();
        screen.findViewById(id(screen, "btn_pay")).performClick();
        assertTrue(screen.isFinishing());
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebPayView.class.getName(), intent.getComponent().getClassName());
        assertEquals(orderId, intent.getStringExtra("APP_ORDER_ID"));
        assertFalse(intent.getBooleanExtra("BOTH_H5", true));
        int wechat = Constants.PAY_TYPE.WECHAT.getValue();
        assertEquals(wechat, intent.getIntExtra("PAY_TYPE", -1));

        // Closed before the page reports anything: "not paid".
        WebPayView page = Robolectric.buildActivity(WebPayView.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(id(page, "wv_pay"))).getLastLoadedUrl();
        assertTrue(url, url.matches("https://(test\\.)?sdk\\.gateway\\.example/sdk/api/v1/pay/h5\\?orderId="
                + orderId + "&payChannelId=" + wechat));
        page.findViewById(id(page, "btn_close")).performClick();
        assertEquals(List.of("failed 0", "failed 0"), results);

        // The cashier page reports code 0 through window.android.payResult, then the player closes it.
        page = Robolectric.buildActivity(WebPayView.class, intent).setup().get();
        WebView web = page.findViewById(id(page, "wv_pay"));
        ((WebPayView) shadowOf(web).getJavascriptInterface("android"))
                .payResult("{\"code\":0,\"data\":{\"amount\":\"6.00\"}}");
        ShadowLooper.idleMainLooper();
        page.findViewById(id(page, "btn_close")).performClick();
        assertEquals(List.of("failed 0", "failed 0", "ok pay success"), results);
    }

    @Test
    public void alipayWithoutTheAppOnlyWarnsAndAlipayH5OpensTheCashierDirectly() throws Exception {
        GameActivity game = host();
        login(game, new YouFeiUser(game));
        List<String> results = new ArrayList<>();
        YoFiSDK.pay(game, payInfo(), callback(results));
        ContainerActivity screen = awaitScreen(game);

        // Alipay is the default choice; no Alipay app here: the install notice, no request, no screen.
        Map<String, String> lastAlipay = gateway().lastParams("pay/alipayApp");
        screen.findViewById(id(screen, "btn_pay")).performClick();
        waitForReplies();
        assertEquals(string(game, "alipay_app_install"), toastText());
        assertSame(lastAlipay, gateway().lastParams("pay/alipayApp"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(id(screen, "wypay_bt_close")).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(List.of("failed 0"), results);

        // alipayH5 1: no pay screen, the H5 cashier's index page for the order.
        int before = gateway().orders().size();
        gateway().setPayMode(1, 0);
        try {
            YoFiSDK.pay(game, payInfo(), callback(results));
            waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        } finally {
            gateway().setPayMode(0, 0);
        }
        String orderId = gateway().orders().get(before).get("orderId");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebPayView.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("BOTH_H5", false));
        WebPayView page = Robolectric.buildActivity(WebPayView.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(id(page, "wv_pay"))).getLastLoadedUrl();
        assertTrue(url, url.endsWith("sdk.gateway.example/sdk/api/v1/pay/h5/index?orderId=" + orderId));
    }

    /** The game's FORCE_AUTHEN (stored at init) sends an unverified tourist's payment to real-name (12), no order. */
    @Test
    public void forcedRealNameStopsAnUnverifiedTouristsPayment() throws Exception {
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        UserManager.instance().saveTouristInfo("");      // a saved tourist session, re-entered at login
        FloatViewTest.touristLogin(game, user);
        waitFor(() -> UniSDK.getInstance().getLoginResult() != null);
        waitForReplies();
        drainStarted(game);
        int before = gateway().orders().size();

        YoFiSDK.pay(game, payInfo(), callback(new ArrayList<>()));
        Intent real = shadowOf(game).getNextStartedActivity();
        assertEquals(12, real.getIntExtra("FUNCTION_CODE", 0));
        assertTrue(real.getBooleanExtra("SHOW_BACK", false));
        assertFalse(real.getBooleanExtra("DIRECT_LOGIN", true));
        waitForReplies();
        assertEquals(before, gateway().orders().size());
    }

    private static PayInfo payInfo() {
        PayInfo p = new PayInfo();
        p.setCpOrderId("cp-" + System.nanoTime());
        p.setAmount("6.00");
        p.setProductId("gold60");
        p.setProductName("60 元宝");
        p.setServerId("7");
        p.setServerName("S7");
        p.setRoleId("r1");
        p.setRoleName("关羽");
        p.setRoleLevel("12");
        p.setExtraParam("{}");
        return p;
    }

    /** The game's pay callback, recording "ok <text>" or "failed <code>". */
    private static IFlashCallback callback(List<String> results) {
        return new IFlashCallback() {
            @Override
            public void onSuccess(String result) {
                results.add("ok " + result);
            }

            @Override
            public void onFailed(int code) {
                results.add("failed " + code);
            }
        };
    }

    private static PayParams params(String productId) {
        PayParams p = new PayParams();
        p.setProductId(productId);
        p.setProductName("60 元宝");
        p.setPrice(600);
        p.setServerId("7");
        p.setServerName("S7");
        p.setRoleId("r1");
        p.setRoleName("关羽");
        p.setRoleLevel("12");
        p.setExtension("{\"k\":\"v\"}");
        return p;
    }

    /** Waits for the next screen the pay flow starts and creates it. */
    private static ContainerActivity awaitScreen(GameActivity game) throws Exception {
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        ContainerActivity screen = openNext(game);
        drainStarted(game);
        return screen;
    }
}
