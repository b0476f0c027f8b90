package com.u8.sdk;

import static com.brinefen.sdk.SdkTestSupport.*;
import static com.u8.sdk.YouFeiSessionTest.drainStarted;
import static com.u8.sdk.YouFeiSessionTest.id;
import static com.u8.sdk.YouFeiSessionTest.login;
import static com.u8.sdk.YouFeiSessionTest.waitForReplies;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.dorvafen.unisdk.PayParams;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.xsanguo.GameActivity;
import com.dorvafen.xsanguo.task.YhtService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** U8 plug-in job 5: YouFeiPay.pay as the host calls it. */
@RunWith(RobolectricTestRunner.class)
public class YouFeiPayTest {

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
        assertEquals("6.00", ((TextView) screen.findViewById(id(screen, "tx_amount"))).getText().toString());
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
            String expected = game.getString(game.getResources().getIdentifier((String) row[1], "string", game.getPackageName()));
            assertEquals("code " + code, expected,
                    ((TextView) alert.findViewById(id(alert, "tv_content"))).getText().toString());
        }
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
