/*
 * Exercises YoFiSdkImp against the test gateway. The periodic heartbeat carries the token from a
 * phone login; error 111 logs out and closes the user center, other errors keep the heartbeat
 * going, and 909 stops the game with a dialog. getServerState turns success, gateway failure and
 * no network into callback results, gameStage reports only new highs, and eventRecord keeps the
 * registration method. The helpers advance the main looper in 30-s steps, turn the state callback
 * into a return value and collect reported stages.
 */
package com.brinefen.sdk.imp.middle;

import static com.brinefen.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import com.brinefen.gateway.GatewayServer;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.activity.ContainerActivity;
import com.bytedance.applog.GameReportHelper;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.xsanguo.GameActivity;
import com.u8.sdk.YouFeiUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class YoFiSdkImpTest {
    @After
    public void tearDown() throws Exception {
        endTest();
    }

    /**
     * Gateway path of the heartbeat; its last params map also tells one heartbeat from the next.
     */
    private static final String HEARTBEAT = "playerCenter/heartbeat";

    @Test
    public void heartbeatCarriesTheTokenAndAnExpiredTokenForcesLogout() throws Exception {
        GameActivity game = host();
        String token = phoneLogin(game, new YouFeiUser(game));
        GatewayServer gateway = gateway();
        // A heartbeat may have gone out before login, so the wait is for one carrying this token.
        waitFor(() -> gateway.lastParams(HEARTBEAT) != null && token.equals(gateway.lastParams(HEARTBEAT).get("accessToken")));

        YoFiSdkImp.instance().showUserCenter();
        ContainerActivity center = openNext(game);
        // 8 is the user center's function code, and the screen receives the current token.
        assertEquals(8, center.getFunctionCode());
        assertEquals(token, center.getIntent().getStringExtra("ACCESS_TOKEN"));

        gateway.failNext(HEARTBEAT, 111, "token expired");
        // failNext only answers the next call, so the clock is moved on until that heartbeat is
        // sent.
        nextHeartbeat(gateway.lastParams(HEARTBEAT));
        // The chat poll runs on the same 30-s clock and may meet the dropped token, logging out once more.
        waitFor(() -> UniSDK.getInstance().getLogoutCount() >= 1);
        assertTrue(center.isFinishing());
        // The logout call sends the token that expired.
        assertEquals(token, gateway.lastParams("playerCenter/loginOut").get("accessToken"));
        assertEquals("会话已过期，请重新登录。", toastText());
    }

    @Test
    public void heartbeatGoesOnAfterOtherErrorsAndStopsTheGameOn909() throws Exception {
        GameActivity game = host();
        String token = phoneLogin(game, new YouFeiUser(game));
        GatewayServer gateway = gateway();
        waitFor(() -> gateway.lastParams(HEARTBEAT) != null && token.equals(gateway.lastParams(HEARTBEAT).get("accessToken")));

        gateway.failNext(HEARTBEAT, 500, "busy");
        // second is the heartbeat that got the 500; a later one shows the schedule survived the
        // error.
        Map<String, String> second = nextHeartbeat(gateway.lastParams(HEARTBEAT));
        gateway.failNext(HEARTBEAT, 909, "防沉迷：今日游戏时间已用完");
        // A third heartbeat only comes if the 500 answer scheduled it.
        nextHeartbeat(second);
        waitFor(() -> UniSDK.getInstance().getLogoutCount() >= 1);
        // The chat poll's own expired-token toast may come after this one.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> {
            TextView t = d.findViewById(id(d.getContext(), "message_text"));
            return t != null && "防沉迷：今日游戏时间已用完".contentEquals(t.getText());
        }));
    }

    @Test
    public void serverStateIsTheGatewayStateOrZeroAndNeedsNetwork() throws Exception {
        GameActivity game = host();
        new YouFeiUser(game);
        // The gateway's default state, 1, comes back through onSuccess as JSON.
        assertEquals(1, new JSONObject(serverState(game)).getInt("state"));

        gateway().failNext("gameConfig/getState", 500, "busy");
        JSONObject failed = new JSONObject(serverState(game));
        // A gateway error still reaches onSuccess, with code and state both 0, not onFailed.
        assertEquals(0, failed.getInt("code"));
        assertEquals(0, failed.getInt("state"));

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the call ends in onFailed and makes no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("failed 64536", serverState(game));
    }

    @Test
    public void gameStageIsReportedOnlyWhenRising() throws Exception {
        GameActivity game = host();
        new YouFeiUser(game);
        // Earlier reports are skipped by index, so only this test's calls count.
        int start = gateway().reports().size();
        YoFiSdkImp imp = YoFiSdkImp.instance();
        imp.gameStage(5);
        // 3 is below the stored 5 and the second 5 is no higher, so neither is stored or reported;
        // 5 and 7 give exactly two reports.
        imp.gameStage(3);
        imp.gameStage(5);
        assertEquals(5, game.getSharedPreferences("LittleSDKAllUser", Context.MODE_PRIVATE).getInt("GAME_STAGE", 0));
        imp.gameStage(7);
        assertEquals(7, game.getSharedPreferences("LittleSDKAllUser", Context.MODE_PRIVATE).getInt("GAME_STAGE", 0));
        waitFor(() -> gameStages(start).size() == 2);
        // The list is sorted, so the order in which reports arrive does not matter.
        assertEquals(List.of("5", "7"), gameStages(start));
    }

    @Test
    public void registrationEventRecordsTheMethodItIsGiven() {
        GameReportHelper.reset();
        Bundle params = new Bundle();
        params.putString("method", "mobile");
        YoFiSdkImp.instance().eventRecord("Complete_Registration", params);
        // Only Complete_Registration sets the method; Level_Up below leaves "mobile" in place.
        assertEquals("mobile", GameReportHelper.getLastRegisterMethod());

        Bundle other = new Bundle();
        other.putString("method", "wx");
        YoFiSdkImp.instance().eventRecord("Level_Up", other);
        assertEquals("mobile", GameReportHelper.getLastRegisterMethod());
    }

    /** Moves the clock on by the 30-s interval until a heartbeat other than {@code last} arrives. */
    private static Map<String, String> nextHeartbeat(Map<String, String> last) {
        waitFor(() -> {
            // Each pass moves the main looper 30 s, one heartbeat interval.
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
            // Compared by reference, so a new heartbeat counts even if its params equal the last
            // ones.
            return gateway().lastParams(HEARTBEAT) != last;
        });
        return gateway().lastParams(HEARTBEAT);
    }

    private static String serverState(Activity a) {
        // A one-slot array lets the anonymous callback hand its result out.
        String[] out = new String[1];
        YoFiSdkImp.instance().getServerState(a, new IFlashCallback() {
            @Override
            public void onSuccess(String result) {
                out[0] = result;
            }

            @Override
            public void onFailed(int code) {
                out[0] = "failed " + code;
            }
        });
        // Either callback ends the wait: success leaves JSON, failure "failed " and the code.
        waitFor(() -> out[0] != null);
        return out[0];
    }

    private static List<String> gameStages(int from) {
        List<String> stages = new ArrayList<>();
        List<GatewayServer.Call> calls = gateway().reports();
        // Starts at the given index so reports from before the test are left out.
        for (GatewayServer.Call c : calls.subList(from, calls.size())) {
            // Other report paths are ignored.
            if (c.path.equals("report/gameStage")) {
                stages.add(c.params.get("stage"));
            }
        }
        Collections.sort(stages);
        return stages;
    }
}
