package com.u8.sdk;

import static com.brinefen.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.brinefen.gateway.GatewayServer;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.unisdk.UserExtraData;
import com.dorvafen.xsanguo.GameActivity;
import com.dorvafen.xsanguo.task.YhtService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** U8 plug-in login when offline, logout / switchLogin and submitExtraData, as the host calls them. */
@RunWith(RobolectricTestRunner.class)
public class YouFeiSessionTest {
    @After
    public void tearDown() throws Exception {
        endTest();
    }

    @Test
    public void loginOfflineReports100001AndOpensNoScreen() throws Exception {
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        drainStarted(game);
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        user.login();

        assertEquals(100001, UniSDK.getInstance().getLastResultCode());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void switchLoginAndLogoutReachTheHostOnlyOnLogoutOrExpiredToken() throws Exception {
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        String token = login(game, user);
        GatewayServer gateway = gateway();

        user.switchLogin();
        waitFor(() -> UniSDK.getInstance().getLogoutCount() == 1);
        assertEquals(token, gateway.lastParams("playerCenter/loginOut").get("accessToken"));
        // The gateway ended the session: the token is refused now.
        assertEquals(111, new JSONObject(post("playerCenter/heartbeat", Map.of("accessToken", token))).getInt("code"));

        // A failure other than 111 gives the host no logout.
        gateway.failNext("playerCenter/loginOut", 500, "busy");
        user.logout();
        waitForReplies();
        assertEquals(1, UniSDK.getInstance().getLogoutCount());

        // The gateway no longer knows the token, as with an expired one: 111 is reported as a
        // type "2" logout, which still reaches the host.
        user.logout();
        waitFor(() -> UniSDK.getInstance().getLogoutCount() == 2);
    }

    @Test
    public void submitExtraDataReportsTypes1To3AndNothingElse() throws Exception {
        GameActivity game = host();
        YouFeiUser user = new YouFeiUser(game);
        String token = login(game, user);
        String roleId = "role" + System.nanoTime();

        for (int type : new int[]{4, 1, 2, 3}) {
            UserExtraData data = new UserExtraData();
            data.setDataType(type);
            data.setRoleID(roleId);
            data.setRoleName("关羽");
            data.setRoleLevel("12");
            data.setVip("3");
            data.setRoleCreateTime("1700000000");
            data.setServerID(7);
            data.setServerName("S7");
            user.submitExtraData(data);
        }

        assertEquals(List.of(1, 2, 3), YhtService.getSubmittedData().stream()
                .map(UserExtraData::getDataType).collect(Collectors.toList()));
        waitForReplies();
        assertEquals(3, reportsFor(roleId).size());
        Set<String> paths = reportsFor(roleId).stream().map(c -> c.path).collect(Collectors.toSet());
        assertEquals(Set.of("report/createRole", "report/roleLogin", "report/roleLevel"), paths);
        for (GatewayServer.Call c : reportsFor(roleId)) {
            assertEquals(token, c.params.get("accessToken"));
            assertEquals("12", c.params.get("roleLevel"));
            assertEquals("3", c.params.get("vipLevel"));
            assertEquals("7", c.params.get("serverId"));
            assertEquals("1700000000", c.params.get("roleCreateTime"));
        }
    }

    private static List<GatewayServer.Call> reportsFor(String roleId) {
        return gateway().reports().stream().filter(c -> roleId.equals(c.params.get("roleId")))
                .collect(Collectors.toList());
    }

    /** {@link com.brinefen.sdk.SdkTestSupport#phoneLogin} with no activity left pending before or after it; returns the token. */
    static String login(GameActivity game, YouFeiUser user) throws Exception {
        drainStarted(game);
        String token = phoneLogin(game, user);
        drainStarted(game);
        return token;
    }

    static void drainStarted(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
            // forget activities started so far
        }
    }
}
