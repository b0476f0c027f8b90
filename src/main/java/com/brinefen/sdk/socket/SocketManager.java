/*
 * Keeps one process-wide WebSocket connection to a chat server, wraps protobuf requests in binary
 * frames for it, and turns server replies into Android Handler messages. init clears any earlier
 * state, then connects on a single background thread. On open the client sends an enter-chat
 * request, and the reply to that triggers a chat-list request and a keep-alive. Every frame in
 * both directions is a 16-byte header of four big-endian ints (total length, command, two ids)
 * followed by the protobuf body. Abnormal closes and errors start a 2-second retry timer that runs
 * until onOpen or clear cancels it.
 */
package com.brinefen.sdk.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.logic.proto.ChatProto;
import com.logic.proto.ProtoMessage;
import com.brinefen.sdk.imp.middle.data.Chat;
import com.brinefen.sdk.imp.middle.data.User;
import com.brinefen.sdk.utils.CommonUtils;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

public class SocketManager {
    /**
     * Created lazily by getInstance and shared by every caller; init and clear reset its state
     * rather than replacing the object.
     */
    private static SocketManager sharedSocketManager = null;
    /**
     * Set to 0 on open and on each binary frame, and to 1 by onClose and onError; the value is
     * passed to the handler as the obj of the what 5 and what 6 messages.
     */
    int socketManagerStatus; // 0:连接中 1:断开
    String mIp;
    int mPort;
    /**
     * Receives all results as Message objects: what 1 is a send result, 2 a pushed chat, 3 the
     * chat list, 4 the keep-alive time, 5 the status before a reconnect and 6 the status after
     * entering. It is null before init and after clear, and the handlers then drop their results.
     */
    Handler mHandler;
    WebSocketClient mWebSocketClient;
    ExecutorService mExecutorService;
    /**
     * Non-null only while a reconnect loop is running; onClose and onError test it so a second
     * loop is not started.
     */
    Timer mTimer;
    long mLastCheckTime = 0;
    long mReconnectTime = 0;
    String mWsUrl;
    User mUser;

    public static SocketManager getInstance(){
        if(sharedSocketManager == null){
            sharedSocketManager = new SocketManager();
        }
        return sharedSocketManager;
    }

    public int getSocketManagerStatus(){
        return this.socketManagerStatus;
    }

    public void setSocketManagerStatus(int socketManagerStatus){
        this.socketManagerStatus = socketManagerStatus;
    }

    /**
     * Must be called before any send. Calling it again first tears down the previous client,
     * executor and timer through clear, so an old reconnect loop cannot keep running against the
     * new URL.
     */
    public void init(String wsurl, final Handler handler, final User user)
    {
        clear();

        mWsUrl = wsurl;
        mUser = user;
        mHandler = handler;
        // The blocking connect runs on this single worker thread so the caller's thread is not
        // held; that is often the UI thread, where Android forbids network I/O.
        mExecutorService = Executors.newSingleThreadExecutor();
        mExecutorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                URI uri = URI.create(mWsUrl);
                mWebSocketClient = new WebSocketClient(uri)
                {
                    @Override
                    public void onOpen(ServerHandshake data)
                    {
                        // A successful open ends recovery: the reconnect timer is cancelled and
                        // cleared so a later failure can start a fresh one.
                        mReconnectTime = 0;
                        socketManagerStatus = 0;
                        if (mTimer != null)
                        {
                            mTimer.cancel();
                            mTimer = null;
                        }

                        // Entering the chat is the first request on every open, including reopens
                        // after a reconnect, so the server session is set up again each time.
                        enterChat(mUser);
                    }

                    @Override
                    public void onMessage(String message)
                    {

                    }

                    @Override
                    public void onMessage(ByteBuffer blob)
                    {
                        // Any binary frame counts as proof of a live connection.
                        socketManagerStatus = 0;

                        // Frames shorter than the 16-byte header cannot be parsed and are dropped.
                        if (blob.remaining() < 16)
                        {
                            Log.e("yofisdk", "invalid frame size: " + blob.remaining());
                            return;
                        }

                        // Absolute reads leave the buffer position untouched. The declared length
                        // includes the header, so a frame with a 10-byte body reads 26. Values
                        // under 16, or beyond the bytes present, are rejected before any body is
                        // copied, which keeps the body read below from underflowing.
                        int len = blob.getInt(0);
                        if (len < 16 || len > blob.remaining())
                        {
                            Log.e("yofisdk", "invalid frame length: " + len);
                            return;
                        }
                        int cmd = blob.getInt(4);
                        int uid = blob.getInt(8);
                        int sid = blob.getInt(12);
                        //跳过header
                        for (int i = 0; i < 16; i++){
                            blob.get();
                        }
                        // Only len - 16 body bytes are taken: with len 26 and 30 bytes remaining,
                        // 10 bytes are copied after the header and the last 4 are ignored.
                        byte[] bodyBuffer = new byte[len - 16];
                        //读取二进制数据
                        blob.get(bodyBuffer, 0, len - 16);

                        ProtoMessage protoMessage = new ProtoMessage(len, cmd, uid, sid, bodyBuffer);

                        // Parse failures in any handler land in the catch below and are only
                        // logged; commands not listed are ignored.
                        try
                        {
                            switch (protoMessage.getCmd())
                            {
                                case 90003:
                                    handleS2CEnterChat(protoMessage);
                                    break;
                                case 90007:
                                    handleS2CChat(protoMessage);
                                    break;
                                case 90008:
                                    handleS2CNotifyChat(protoMessage);
                                    break;
                                case 90010:
                                    handleS2CChatList(protoMessage);
                                    break;
                                case 90001:
                                    handleS2CKeepAlive(protoMessage);
                                    break;

                            }
                        }
                        catch (Exception e)
                        {
                            Log.e("yofisdk",e.toString());
                        }

                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote)
                    {
                        // Only a close with a code other than the normal one starts the reconnect
                        // loop, and only when no loop is already active.
                        socketManagerStatus = 1;
                        if (code != CloseFrame.NORMAL && mTimer == null)
                        {
                            reConnect();
                        }
                    }

                    @Override
                    public void onError(Exception ex)
                    {
                        // Errors restart the loop whenever none is running, whatever caused them.
                        socketManagerStatus = 1;
                        if (mTimer == null)
                        {
                            reConnect();
                        }
                    }
                };

                try
                {
                    mWebSocketClient.connectBlocking();
                }
                catch (Exception e2)
                {
                    Log.e("yofisdk",e2.toString());

                }
            }
        });
    }

    /**
     * Posts the current status to the handler as what 5, then polls every 2000 ms starting at
     * once, calling reconnectBlocking whenever the client is not open. The loop ends only when
     * onOpen or clear cancels the timer.
     */
    public void reConnect()
    {
        checkSocketStatus(socketManagerStatus);

        mTimer = new Timer();
        mTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // After clear the client is null, so a tick that still fires does nothing.
                if(mWebSocketClient == null){
                    return;
                }

                if (!mWebSocketClient.isOpen())
                {
                    try {
                        Log.e("mWebSocketClient", "reConnect");
                        mWebSocketClient.reconnectBlocking();
                    }catch (Exception e){
                        Log.e("yofisdk",e.toString());
                    }
                }
            }
        },0, 2000);
    }

    /**
     * Builds the same 16-byte header the receiver parses, with both id fields sent as 0; for a
     * 10-byte body the first int is 26.
     */
    private void sendData(int cmd, byte[] data)
    {
        ByteBuffer byteBuffer = ByteBuffer.allocate(data.length + 16);
        byteBuffer.putInt(data.length + 16);
        byteBuffer.putInt(cmd);
        byteBuffer.putInt(0);
        byteBuffer.putInt(0);

        byteBuffer.put(data);
        byte[] byteArray = byteBuffer.array();

        // The frame is dropped without any error when the network is down or the socket is missing
        // or closed, so callers are not told that a request was not sent.
        if(CommonUtils.instance().isNetWorkActive() && mWebSocketClient != null && mWebSocketClient.isOpen())
        {
            try {
                mWebSocketClient.send(byteArray);
            }catch (WebsocketNotConnectedException e){
                Log.e("mWebSocketClient", "WebsocketNotConnectedException");
            }
        }
    }

    /**
     * Returns the manager to its state before init; because the handler is nulled, any later
     * server reply or status message is discarded.
     */
    public void clear()
    {
        if (mWebSocketClient != null)
        {
            mWebSocketClient.close();
            mWebSocketClient = null;
        }
        if (mExecutorService != null)
        {
            // shutdown lets a connect already running finish but accepts no new tasks.
            mExecutorService.shutdown();
            mExecutorService = null;
        }
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        mLastCheckTime = 0;
        mReconnectTime = 0;
        mHandler = null;
    }

    /**
     * Sends command 90002 with the user copied into a protobuf User; command 90003 from the server
     * is handled by handleS2CEnterChat.
     */
    public void enterChat(User user){
        ChatProto.User.Builder userBuilder = ChatProto.User.newBuilder();
        user.flush(userBuilder);

        ChatProto.C2S_EnterChat.Builder builder = ChatProto.C2S_EnterChat.newBuilder();
        builder.setUser(userBuilder.build());
        ChatProto.C2S_EnterChat c2sEnterChat = builder.build();

        sendData(90002, c2sEnterChat.toByteArray());
    }

    /**
     * Command 90004 with an empty message, which serializes to no bytes, so the frame is just the
     * 16-byte header with length 16.
     */
    public void leaveChat(){
        ChatProto.C2S_LeaveChat.Builder builder = ChatProto.C2S_LeaveChat.newBuilder();
        ChatProto.C2S_LeaveChat c2sLeaveChat = builder.build();

        sendData(90004, c2sLeaveChat.toByteArray());
    }

    /**
     * Command 90006; handleS2CChat reports command 90007 to the handler as what 1.
     */
    public void chat(Chat chat){
        ChatProto.Chat.Builder chatBuilder = ChatProto.Chat.newBuilder();
        chat.flush(chatBuilder);
        ChatProto.C2S_Chat.Builder builder = ChatProto.C2S_Chat.newBuilder();
        builder.setChat(chatBuilder.build());
        ChatProto.C2S_Chat c2sChat = builder.build();

        sendData(90006, c2sChat.toByteArray());
    }

    /**
     * Command 90009 with an empty body; command 90010 carries the list back and reaches the
     * handler as what 3.
     */
    public void getChatList(){
        ChatProto.C2S_GetChatList.Builder listBuilder = ChatProto.C2S_GetChatList.newBuilder();
        ChatProto.C2S_GetChatList c2sGetChatList = listBuilder.build();

        sendData(90009, c2sGetChatList.toByteArray());
    }

    /**
     * Command 90000 with an empty body; a 90001 reply with an OK code yields a what 4 message.
     */
    public void keepAlive(){
        ChatProto.C2S_KeepAlive.Builder builder = ChatProto.C2S_KeepAlive.newBuilder();
        ChatProto.C2S_KeepAlive c2SKeepAlive = builder.build();

        sendData(90000, c2SKeepAlive.toByteArray());
    }

    /**
     * Runs on the socket's thread. The reply code is only logged, and the list request, the
     * keep-alive and the what 6 notification follow whatever its value is.
     */
    private void handleS2CEnterChat(ProtoMessage protoMessage)
            throws InvalidProtocolBufferException
    {
        ChatProto.S2C_EnterChat s2cEnterChat = ChatProto.S2C_EnterChat.parseFrom(protoMessage.getBodyData());
        Log.i("yofisdk", "s2cEnterChat code:" + s2cEnterChat.getCode());

        getChatList();
        keepAlive();

        notifyChatEntered(socketManagerStatus);

    }

    private void handleS2CChat(ProtoMessage protoMessage)
            throws InvalidProtocolBufferException
    {
        if (mHandler == null){
            return;
        }
        ChatProto.S2C_Chat s2cChat = ChatProto.S2C_Chat.parseFrom(protoMessage.getBodyData());
        // Both outcomes use what 1, so the receiver must check whether obj is the String
        // "sendFailed" or a Chat.
        if(s2cChat.getCode() != ChatProto.CODE.CODE_OK){
            Message msg = new Message();
            msg.obj= "sendFailed";
            msg.what = 1;
            mHandler.sendMessage(msg);
        }else{
            Chat chat = new Chat(s2cChat.getChat());

            Message msg = new Message();
            msg.obj= chat;
            msg.what = 1;
            mHandler.sendMessage(msg);
        }


    }

    private void handleS2CNotifyChat(ProtoMessage protoMessage)
            throws InvalidProtocolBufferException
    {
        if (mHandler == null){
            return;
        }
        ChatProto.S2C_NotifyChat s2cNotifyChat = ChatProto.S2C_NotifyChat.parseFrom(protoMessage.getBodyData());
        Chat chat = new Chat(s2cNotifyChat.getChat());

        Message msg = new Message();
        msg.obj= chat;
        msg.what = 2;
        mHandler.sendMessage(msg);
    }

    private void handleS2CChatList(ProtoMessage protoMessage)
            throws InvalidProtocolBufferException
    {
        if (mHandler == null){
            return;
        }
        ChatProto.S2C_GetChatList s2cChatList = ChatProto.S2C_GetChatList.parseFrom(protoMessage.getBodyData());

        ArrayList<Chat> dataList = new ArrayList<Chat>();
        // An empty list still produces a message, carrying an empty ArrayList.
        for (int i= 0; i < s2cChatList.getChatListCount(); i++){
            Chat chat = new Chat(s2cChatList.getChatList(i));
            dataList.add(chat);
        }

        Message msg = new Message();
        msg.obj= dataList;
        msg.what = 3;
        mHandler.sendMessage(msg);
    }

    private void handleS2CKeepAlive(ProtoMessage protoMessage)
            throws InvalidProtocolBufferException
    {
        if (mHandler == null){
            return;
        }
        // Replies whose code is not OK produce no message.
        ChatProto.S2C_KeepAlive s2cKeepAlive = ChatProto.S2C_KeepAlive.parseFrom(protoMessage.getBodyData());
        if(s2cKeepAlive.getCode() != ChatProto.CODE.CODE_OK){
            return;
        }
        s2cKeepAlive.getTvSec();
        // Only the millisecond field is forwarded, and obj holds it boxed as a Long.
        long timeSecM = s2cKeepAlive.getTvMsec();

        Message msg = new Message();
        msg.obj= timeSecM;
        msg.what = 4;
        mHandler.sendMessage(msg);

    }

    /**
     * obj carries the status passed in, boxed as an Integer.
     */
    private void notifyChatEntered(int socketManagerStatus){

        if (mHandler == null){
            return;
        }

        Message msg = new Message();
        msg.obj= socketManagerStatus;
        msg.what = 6;
        mHandler.sendMessage(msg);

    }

    /**
     * Called at the start of reConnect, so the receiver learns the status before retries begin.
     */
    private void checkSocketStatus(int socketManagerStatus){

        if (mHandler == null){
            return;
        }

        Message msg = new Message();
        msg.obj= socketManagerStatus;
        msg.what = 5;
        mHandler.sendMessage(msg);

    }
}
