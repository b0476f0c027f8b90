/*
 * Checks how SocketManager parses binary frames from its WebSocket. Each frame has a 16-byte
 * header of four big-endian ints (total length, cmd, and two ints the test leaves at zero)
 * followed by a protobuf body. Decoded messages reach the test through a main-looper Handler that
 * records each message's what and obj. The test connects to the gateway's WebSocket, waits for the
 * entry replies, then feeds hand-built frames straight into the client's onMessage.
 */
package com.brinefen.sdk.socket;

import static com.brinefen.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import com.brinefen.gateway.GatewayServer;
import com.brinefen.sdk.imp.middle.data.Chat;
import com.brinefen.sdk.imp.middle.data.User;
import com.dorvafen.xsanguo.GameActivity;
import com.logic.proto.ChatProto;
import com.u8.sdk.YouFeiUser;

import org.java_websocket.client.WebSocketClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {
    @After
    public void tearDown() throws Exception {
        endTest();
    }

    /** The 16-byte frame header: short frames, a totalLen outside 16..remaining and unknown cmds are dropped. */
    @Test
    public void badFramesAreDropped() throws Exception {
        GatewayServer gateway = gateway();
        GameActivity game = host();
        new YouFeiUser(game);
        // Copy-on-write, so waitFor can scan the list while the handler adds to it.
        List<Object[]> got = new CopyOnWriteArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                got.add(new Object[]{msg.what, msg.obj});
            }
        };
        SocketManager sm = SocketManager.getInstance();
        sm.init(gateway.wsUrl() + "?gameId=10001&accessToken=t", handler,
                new User(77L, "p", "m", "15", "2.1.2", "", 10001, "", ""));
        // Entered: the chat list (3) and the keep-alive answer (4) come back.
        waitFor(() -> got.stream().anyMatch(o -> (int) o[0] == 3) && got.stream().anyMatch(o -> (int) o[0] == 4));
        // Cleared so that only replies to the frames below are counted.
        got.clear();

        byte[] body = ChatProto.S2C_NotifyChat.newBuilder()
                .setChat(ChatProto.Chat.newBuilder().setContent("ok").setMsgType(1)).build().toByteArray();
        WebSocketClient client = sm.mWebSocketClient;
        // 15 bytes, one short of a header.
        client.onMessage(ByteBuffer.wrap(new byte[15]));
        // With body length N the buffer holds 16+N bytes here, while the frame claims N+17, one
        // more than arrived.
        client.onMessage(frame(body.length + 17, 90008, body, 0));   // longer than what arrived
        client.onMessage(frame(15, 90008, body, 0));                 // shorter than the header
        client.onMessage(frame(body.length + 16, 90005, body, 0));   // unknown cmd
        // Buffer of 16+N+3 bytes claiming N+16: it fits, and the three trailing zero bytes are
        // never read.
        client.onMessage(frame(body.length + 16, 90008, body, 3));   // good; bytes past totalLen ignored
        // The handler only runs once the main looper is idled.
        ShadowLooper.idleMainLooper();

        // Only the last of the five frames gets through, as what 2 with a Chat object holding the
        // body's content.
        assertEquals(1, got.size());
        assertEquals(2, got.get(0)[0]);
        assertEquals("ok", ((Chat) got.get(0)[1]).getContent());
        sm.clear();
    }

    private static ByteBuffer frame(int totalLen, int cmd, byte[] body, int pad) {
        // totalLen is written separately from the buffer's real size, so each call can claim a
        // length that disagrees with what is sent.
        ByteBuffer b = ByteBuffer.allocate(16 + body.length + pad);
        b.putInt(totalLen).putInt(cmd).putInt(0).putInt(0).put(body);
        // Rewinding resets the position to 0; without it onMessage would see only the zero padding
        // bytes as remaining.
        b.rewind();
        return b;
    }
}
