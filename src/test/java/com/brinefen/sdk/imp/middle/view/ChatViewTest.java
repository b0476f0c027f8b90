/*
 * Exercises the support chat end to end: the chat screen (function code 20) opens the socket,
 * pages chat.db history into its list and sends the player's texts as protobuf chats to the
 * gateway. Pushed supporter messages are stored in chat.db and rendered as text, picture or END
 * rows, and the END row leads to the rating screen, which removes the closed conversation. Further
 * tests cover unread polling while the chat is closed and the activity lifecycle that keeps or
 * closes the socket. All tests share the gateway and SDK singletons that endTest resets after each
 * test.
 */
package com.brinefen.sdk.imp.middle.view;

import static com.brinefen.sdk.SdkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinefen.gateway.GatewayServer;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.dialog.ServiceDialog;
import com.brinefen.sdk.imp.middle.manager.DBManager;
import com.brinefen.sdk.socket.SocketManager;
import com.dorvafen.xsanguo.GameActivity;
import com.logic.proto.ChatProto;
import com.u8.sdk.YouFeiUser;

import org.junit.After;
import org.junit.Test;
import org.java_websocket.client.WebSocketClient;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/** The support chat through ChatView, SocketManager and chat.db against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatViewTest {
    @After
    public void tearDown() throws Exception {
        endTest();
    }

    /**
     * Supporter id used both for seeded history and for pushed messages. A sent chat's receiver is
     * taken from the last received row, so matching this id shows where the value came from.
     */
    private static final long SUPPORTER = 900;

    /** Opening the chat, older pages on refresh, an empty text refused, a text sent to the gateway. */
    @Test
    public void sendTextReachesGatewayDbAndList() throws Exception {
        GatewayServer gateway = gateway();
        GameActivity game = host();
        phoneLogin(game, new YouFeiUser(game));
        waitFor(() -> YoFiSdkImp.instance().getSocketUrl() != null);
        String uuid = YoFiSdkImp.instance().getUuid();
        long userId = Long.parseLong(YoFiSdkImp.instance().getUserId());
        // Twelve rows with increasing createTime values from 1001 to 1012 let the paging order be
        // read from the content alone.
        for (int i = 1; i <= 12; i++) {     // history from an earlier session with supporter 900
            Message m = new Message("h" + i, 1, 1, 0L, SUPPORTER, 1000L + i);
            SQLFunction.insertChat(game, new Object[]{m.getId(), uuid, 0L, m.getContent(), null, null,
                    m.getType(), m.getMsgType(), 0L, SUPPORTER, m.getCreateTime(), 0, 0L, 0, null});
        }

        VerticalContainerActivity chat = openChat(game);
        assertEquals(20, chat.getFunctionCode());
        // The socket URL carries the app id (it was built before gameId was assigned: gameId=0).
        String token = YoFiSdkImp.instance().getAccessToken();
        // Waits for the socket connection of this session: the enter path must contain the current
        // token, not only be non-null.
        waitFor(() -> gateway.lastEnterPath() != null && gateway.lastEnterPath().contains(token));
        assertTrue(gateway.lastEnterPath(), gateway.lastEnterPath().contains("?gameId=10001&accessToken="));

        // First page: the newest 10 rows, oldest first; a refresh puts the older rows on top.
        ListView list = chat.findViewById(id(chat, "lv_chat"));
        // With 12 rows and a page of 10, the first page holds h3 to h12 in ascending order.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("h3", item(list, 0).getContent());
        assertEquals("h12", item(list, 9).getContent());
        SwipeRefreshLayout swipe = chat.findViewById(id(chat, "chat_swipe_refresh_layout"));
        // The first refresh loads the remaining two rows, h1 and h2, and puts them on top. The
        // second refresh finds nothing older, so the count stays at 12.
        refresh(swipe);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("h1 h2 h3", item(list, 0).getContent() + " " + item(list, 1).getContent()
                + " " + item(list, 2).getContent());
        refresh(swipe);
        assertEquals(12, list.getAdapter().getCount());

        // An empty (blank) text only shows the toast.
        EditText edit = chat.findViewById(id(chat, "edit_content"));
        // Whitespace only counts as empty, so the text is checked after trimming.
        edit.setText("   ");
        chat.findViewById(id(chat, "btn_send")).performClick();
        assertEquals(string(chat, "content_empty"), toastText());
        assertEquals(12, list.getAdapter().getCount());

        edit.setText("订单没到账");
        chat.findViewById(id(chat, "btn_send")).performClick();
        // The input is cleared as soon as the send starts, before the gateway has answered.
        assertEquals("", edit.getText().toString());
        waitFor(() -> !chatsOf(gateway, userId).isEmpty());
        List<ChatProto.Chat> sent = chatsOf(gateway, userId);
        assertEquals(1, sent.size());
        ChatProto.Chat c = sent.get(0);
        assertEquals("订单没到账", c.getContent());
        assertEquals(userId, c.getSenderId());
        assertEquals(SUPPORTER, c.getReceiverId());   // the supporter of the last received row
        assertEquals(1, c.getMsgType());
        // The same game id appears in the socket path checked above.
        assertEquals(10001, c.getGameId());
        // These values are the role and server passed to showContact by openChat.
        assertEquals("r1 role1 s1 server1", c.getRoleId() + " " + c.getRoleName() + " " + c.getServerId()
                + " " + c.getServerName());

        // Twelve seeded rows plus the sent one give 13, with the new row last. Type 0 marks a row
        // the player sent, while received rows carry type 1.
        List<Message> rows = SQLFunction.queryChat(game, uuid);
        assertEquals(13, rows.size());
        Message last = rows.get(12);
        assertEquals("订单没到账", last.getContent());
        assertEquals(0, last.getType());
        assertEquals(1, last.getMsgType());
        assertEquals(13, list.getAdapter().getCount());
        // Sent rows render in the tv_send view, and received rows use tv_receive.
        View row = list.getAdapter().getView(12, null, list);
        assertEquals("订单没到账", ((TextView) row.findViewById(id(chat, "tv_send"))).getText().toString());
        leave(chat);
    }

    /** chat.db's manager stays open after a write: the same manager reads the row back, then deletes it. */
    @Test
    public void managerGoesOnAfterAWrite() {
        // Uses chat.db's manager directly, without the chat screen. createMessage must run first
        // so the content1 table exists.
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.createMessage();
        assertTrue(db.updateSQLite("insert into content1 (id, flag, uuid) values (?, ?, ?)", new Object[]{7L, 1, "u7"}));
        // querySQLite returns each column as a string, so the flag stored as the int 1 reads back
        // as "1".
        assertEquals("1", db.querySQLite("select flag from content1 where uuid = ?", new String[]{"u7"}).get(0).get("flag"));
        assertTrue(db.updateSQLite("delete from content1 where id = ?", new Object[]{7L}));
        assertTrue(db.querySQLite("select * from content1 where uuid = ?", new String[]{"u7"}).isEmpty());
        db.close();
    }

    /** Pushed text and picture rows, the picture viewer, and the END row's rating that removes it. */
    @Test
    public void receiveAndRateTheClosedConversation() throws Exception {
        GatewayServer gateway = gateway();
        GameActivity game = host();
        phoneLogin(game, new YouFeiUser(game));
        waitFor(() -> YoFiSdkImp.instance().getSocketUrl() != null);
        String uuid = YoFiSdkImp.instance().getUuid();
        long userId = Long.parseLong(YoFiSdkImp.instance().getUserId());
        String token = YoFiSdkImp.instance().getAccessToken();
        VerticalContainerActivity chat = openChat(game);
        waitFor(() -> gateway.lastEnterPath() != null && gateway.lastEnterPath().contains(token));
        ListView list = chat.findViewById(id(chat, "lv_chat"));

        // A pushed text is stored with type 1. Its receiverId holds the supporter id, which is why
        // a later send can read the supporter from the last received row.
        gateway.sendToPlayer(fromSupporter(userId, 1).setContent("您好，请问有什么可以帮您").build());
        waitFor(() -> list.getAdapter().getCount() == 1);
        Message text = SQLFunction.queryChat(game, uuid).get(0);
        assertEquals("您好，请问有什么可以帮您", text.getContent());
        assertEquals(1, text.getType());
        assertEquals(1, text.getMsgType());
        assertEquals(SUPPORTER, text.getReceiverId());

        // A picture row opens the viewer (21) on its image URL.
        String url = gateway.baseUrl() + "/files/contact.png";
        // The image URL points at the gateway's own file path, so the viewer can fetch it during
        // the test.
        gateway.sendToPlayer(fromSupporter(userId, 2).setImgUrl(url).build());
        waitFor(() -> list.getAdapter().getCount() == 2);
        View picRow = list.getAdapter().getView(1, null, list);
        View image = picRow.findViewById(id(chat, "iv_receive"));
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        VerticalContainerActivity pop = openNext(chat);
        assertEquals(21, pop.getFunctionCode());
        assertEquals(url, pop.getIntent().getStringExtra("path"));

        // END (msg_type 3): a system row whose link opens the rating screen (22).
        gateway.sendToPlayer(fromSupporter(userId, 3).setCreateTime(1700000000L).build());
        waitFor(() -> list.getAdapter().getCount() == 3);
        Message end = SQLFunction.queryChat(game, uuid).get(2);
        assertEquals(3, end.getType());
        assertEquals(3, end.getMsgType());
        assertEquals(1700000000L, end.getCreateTime());
        TextView endText = list.getAdapter().getView(2, null, list).findViewById(id(chat, "tv_receive"));
        Spanned shown = (Spanned) endText.getText();
        // The END row shows the service_btn text as one clickable span instead of message content.
        assertEquals(string(chat, "service_btn"), shown.toString());
        ClickableSpan[] links = shown.getSpans(0, shown.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // Calling the span directly mimics a tap on the link.
        links[0].onClick(endText);

        VerticalContainerActivity rate = openNext(chat);
        assertEquals(22, rate.getFunctionCode());
        View commit = rate.findViewById(id(rate, "btn_commit"));
        // radio_2 becomes score "2" and rb_no becomes isOk "0" in the evaluation. Commit stays
        // disabled until both are chosen.
        rate.findViewById(id(rate, "radio_2")).performClick();
        assertFalse(commit.isEnabled());      // one of the two questions answered
        rate.findViewById(id(rate, "rb_no")).performClick();
        assertTrue(commit.isEnabled());
        ((EditText) rate.findViewById(id(rate, "et_content"))).setText("太慢");
        commit.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ServiceDialog);
        // The evaluation is matched by this session's token, since the gateway keeps every
        // evaluation it has received.
        Map<String, String> eval = gateway.evaluations().stream()
                .filter(e -> token.equals(e.get("accessToken"))).findFirst().orElseThrow();
        assertEquals("1700000000", eval.get("closeTime"));
        assertEquals("2", eval.get("score"));
        assertEquals("0", eval.get("isOk"));
        assertEquals("太慢", eval.get("message"));

        Dialog done = ShadowDialog.getLatestDialog();
        // The confirmation dialog has its own btn_commit. Pressing it finishes the rating screen
        // with result 101.
        done.findViewById(id(rate, "btn_commit")).performClick();
        assertEquals(101, shadowOf(rate).getResultCode());
        assertTrue(rate.isFinishing());
        // The result is handed to the chat by hand. On 101 the chat finishes itself, and the END
        // row is deleted from chat.db, leaving the two earlier rows.
        shadowOf(chat).receiveResult(rate.getIntent(), 101, null);
        assertTrue(chat.isFinishing());
        List<Message> rows = SQLFunction.queryChat(game, uuid);
        assertEquals(2, rows.size());
        assertTrue(rows.stream().noneMatch(m -> m.getMsgType() == 3));
        leave(chat);
    }

    /** Messages sent while the chat is closed: polling tells the game, opening the chat shows them. */
    @Test
    public void unreadWhileClosedIsPolledAndShownOnOpen() throws Exception {
        GatewayServer gateway = gateway();
        GameActivity game = host();
        new YouFeiUser(game);
        String phone = newPhone();
        registerAccount(phone, "abc123", "110101199001011234");
        // Both messages are pushed before the player logs in, so the gateway holds them as unread
        // for that account.
        long userId = gateway.account(phone).userId;
        gateway.sendToPlayer(fromSupporter(userId, 1).setContent("您的问题已处理").build());
        gateway.sendToPlayer(fromSupporter(userId, 3).build());

        AtomicInteger loggedIn = new AtomicInteger();
        AtomicInteger newMessages = new AtomicInteger();
        // onHaveNewMessages is the only signal counted here. It comes from polling after login,
        // with no chat screen open.
        YoFiSDK.login(game, new OnLoginCallback() {
            public void onLoginSuccess(String result) {
                loggedIn.incrementAndGet();
            }

            public void onLoginFailed(int errorCode) {
            }

            public void onLogoutSuccess(String msg) {
            }

            public void onHaveNewMessages() {
                newMessages.incrementAndGet();
            }
        });
        submitLogin(openNext(game), phone, "abc123");
        waitFor(() -> newMessages.get() > 0);
        // Polling reports new messages without repeating the login callback.
        assertEquals(1, loggedIn.get());

        // On entering, the unread list is stored; the END item is stored but not shown.
        VerticalContainerActivity chat = openChat(game);
        ListView list = chat.findViewById(id(chat, "lv_chat"));
        // Only the text row is listed, because the END row is stored but never shown. chat.db
        // therefore holds two rows while the list holds one.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("您的问题已处理", item(list, 0).getContent());
        List<Message> rows = SQLFunction.queryChat(game, YoFiSdkImp.instance().getUuid());
        assertEquals(2, rows.size());
        assertEquals(1, rows.get(0).getMsgType());
        assertEquals(SUPPORTER, rows.get(0).getReceiverId());
        assertEquals(3, rows.get(1).getMsgType());
        leave(chat);
    }

    /** The picker lists the gallery; a pause keeps the chat; the system back key leaves it as btn_back does. */
    @Test
    public void pickerPauseAndSystemBackKey() throws Exception {
        GatewayServer gateway = gateway();
        GameActivity game = host();
        phoneLogin(game, new YouFeiUser(game));
        waitFor(() -> YoFiSdkImp.instance().getSocketUrl() != null);
        long userId = Long.parseLong(YoFiSdkImp.instance().getUserId());
        String token = YoFiSdkImp.instance().getAccessToken();
        YoFiSdkImp.instance().showContact("r1", "role1", "s1", "server1");
        // The activity is built through a controller so the test can drive pause, stop, restart
        // and destroy itself.
        ActivityController<VerticalContainerActivity> controller = Robolectric.buildActivity(
                VerticalContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        VerticalContainerActivity chat = controller.get();
        waitFor(() -> gateway.lastEnterPath() != null && gateway.lastEnterPath().contains(token));
        ListView list = chat.findViewById(id(chat, "lv_chat"));

        // The picker is asked for the external (gallery) images, not the internal ones.
        shadowOf(chat.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        chat.findViewById(id(chat, "btn_select")).performClick();
        // The picker is started for a result. The data URI selects external storage images, which
        // requires the storage permissions granted above.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // While the picker covers the chat, the chat stays in: a message arrives after it returns.
        controller.pause().stop();
        controller.restart().resume();
        gateway.sendToPlayer(fromSupporter(userId, 1).setContent("在的").build());
        waitFor(() -> list.getAdapter().getCount() == 1);

        // The system back key and the destroy that follows leave the chat and close the socket, so
        // a later message is kept unread for the poll.
        Field f = SocketManager.class.getDeclaredField("mWebSocketClient");
        f.setAccessible(true);
        WebSocketClient socket = (WebSocketClient) f.get(SocketManager.getInstance());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        // Destroy is driven explicitly after the back key. The wait then confirms that the socket
        // closes as a result.
        controller.pause().stop().destroy();
        waitFor(socket::isClosed);
        gateway.sendToPlayer(fromSupporter(userId, 1).setContent("还有问题吗").build());
        // With no open socket, the message is never delivered, so the session reports readFlag 0.
        JSONObject session = new JSONObject(post("playerCenter/chat/querySession", Map.of("accessToken", token)));
        assertEquals(0, session.getJSONObject("data").getInt("readFlag"));
    }

    // ---- helpers ----

    private static VerticalContainerActivity openChat(GameActivity game) throws Exception {
        // The role and server values given here are copied into every chat the player sends.
        YoFiSdkImp.instance().showContact("r1", "role1", "s1", "server1");
        return openNext(game);
    }

    private static void leave(Activity chat) {
        // Leaving through btn_back ends the chat screen and its connection, so the next test
        // starts clean.
        chat.findViewById(id(chat, "btn_back")).performClick();
    }

    /**
     * Builds a supporter-to-player chat with type 1. Callers choose msgType (1 text, 2 picture, 3
     * END) and add content, an image URL or a createTime.
     */
    private static ChatProto.Chat.Builder fromSupporter(long userId, int msgType) {
        return ChatProto.Chat.newBuilder().setSenderId(SUPPORTER).setReceiverId(userId).setType(1)
                .setMsgType(msgType).setSenderName("客服");
    }

    private static List<ChatProto.Chat> chatsOf(GatewayServer gateway, long userId) {
        // Keeps only the chats the player sent, since the gateway's log also contains the ones
        // pushed to the player.
        return gateway.chats().stream().filter(c -> c.getSenderId() == userId).collect(Collectors.toList());
    }

    /** Runs the refresh listener ChatView set, as a pull-down would. */
    private static void refresh(SwipeRefreshLayout swipe) throws Exception {
        // SwipeRefreshLayout has no public getter for its listener, so the private field is read
        // by reflection.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    private static Message item(ListView list, int position) {
        // The chat adapter's items are Message rows, so the cast is expected to hold.
        return (Message) list.getAdapter().getItem(position);
    }
}
