/*
 * Runs a customer-service chat screen inside a container activity. A handler turns socket pushes
 * into Message rows, and a send button and an image picker add outgoing rows. Every new row goes
 * through the same steps: it is appended to msgList, written to the local database through
 * SQLFunction.insertChat, and shown by calling adujstListView and then notifyDataSetChanged.
 * Pull-to-refresh pages older rows from the database in steps of REFRESH_NUM and puts them ahead
 * of the current rows. A Timer started on handler code 6 sends keep-alives and marks the socket
 * status once the last server time is older than 30 seconds. Picked images come back through
 * onResult, are downsampled, encoded as PNG and sent as bytes over the socket.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.protobuf.ByteString;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.brinefen.sdk.R;
import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.data.Chat;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.data.User;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.socket.SocketManager;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.utils.UploadUtil;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class registers itself with UploadUtil in the constructor, so upload results for any Message
 * arrive in onUploadDone. The container activity calls onResult, onDestory and the event methods
 * through IContainerView.
 */
public class ChatView implements IContainerView, UploadUtil.OnUploadProcessListener {
    private Activity containerActivity;
    private Handler chatHandler;
    private String url;
    /**
     * Set only by handler code 4. While it is 0 the heartbeat task skips its staleness check.
     * keepAlive compares it with System.currentTimeMillis(), so it is treated as milliseconds.
     */
    private long serverTime;

    private String roleName;
    private String serverId;
    private String roleId;
    private String serverName;
    private String senderName;
    private int gameId;
    /**
     * Peer id used as the receiver of outgoing chats. queryMessage loads it from the database,
     * each pushed chat replaces it with its sender, and an END message in an unread batch resets
     * it to 0.
     */
    private long receiveId;

    private ProgressBar loading;
    private EditText editContent;
    private ListView lvChat;
    private Button btnSend, btnSelect;
    private MyAdapter myAdapter;
    private ArrayList<Message> dataList;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Replaced as a whole by each code 3 batch, not merged with earlier ones.
     */
    private List<Chat> unReadMsgList = new ArrayList<>();

    /**
     * Offset of the last database page loaded. queryMessage sets it to 0 and each refresh adds
     * REFRESH_NUM before querying, so pages start at 0, 10, 20 and so on.
     */
    private int start;
    private final int REFRESH_NUM = 10;

    /**
     * Outgoing picture messages whose uploaded flag is still 0. queryMessage fills it from the
     * database and onResult adds each newly picked image.
     */
    private Queue<Message> msgQueue;
    /**
     * Backing list for MyAdapter, oldest first after sorting. New messages are appended and
     * refreshed pages are inserted at the head.
     */
    private List<Message> msgList;

    private String jgKey = "";
    /**
     * Height given to the list in the constructor, and the threshold at which adujstListView
     * switches the list to bottom-anchored scrolling.
     */
    private int mListViewHeight;
    /**
     * The END message whose link was tapped most recently. A result code of 101 deletes this row
     * from the database.
     */
    private Message message;
    /**
     * At most one heartbeat Timer is kept here. keepAlive replaces it; the back button, onDestory
     * and the timeout branch of the task cancel it.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    // 聊天界面
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public ChatView(final VerticalContainerActivity activity, Bundle bundle) {
        this.containerActivity = activity;

        // The no-argument Handler binds to the Looper of the thread running this constructor,
        // which is the thread that also calls setContentView, so every case may touch views
        // directly.
        this.chatHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull android.os.Message msg) {
                // Codes handled: 2 is one pushed Chat, 3 is a List of unread Chats, 4 is a server
                // time as a Long, 5 shows the spinner and 6 starts the heartbeat. Any other code
                // is ignored.
                switch (msg.what) {
                    // 服务端返回消息推送
                    case 2:
                        Chat chat = (Chat) msg.obj;

                        // 生成消息
                        Message message;
                        // Local clock in seconds, the same unit used for the created time of every
                        // other locally built message.
                        long ts = System.currentTimeMillis() / 1000;
                        // The sender of the latest push becomes the receiver of the next outgoing
                        // message, so replies go to whoever wrote last.
                        receiveId = chat.getSenderId();
                        if (chat.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue()) {
                            message = new Message(chat.getContent(), Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue(), 0L, receiveId, ts);
                            // The content id is read from shared state in SQLFunction at the
                            // moment the message is built, so every message created here is
                            // stamped with the current conversation.
                            message.setContentId(SQLFunction.content.getId());

                            // 添加显示消息
                            msgList.add(message);

                            // 插入消息数据库
                            Object[] objects = new Object[]{message.getId(), YoFiSdkImp.instance().getUuid(), message.getContentId(), message.getContent(), message.getData(), message.getPath(), message.getType(), message.getMsgType(), message.getSenderId(), message.getReceiverId(), message.getCreateTime(), message.getFlag(), message.getMsgId(), message.getUploaded()};
                            // This row array has 14 values and carries no imgUrl. The picture,
                            // unread and send paths append imgUrl as a 15th value.
                            SQLFunction.insertChat(activity, objects);

                            adujstListView();
                            myAdapter.notifyDataSetChanged();
                        } else if (chat.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.PIC.getValue()) {
                            message = new Message("", Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.PIC.getValue(), 0L, receiveId, ts, "", chat.getImgUrl());
                            message.setContentId(SQLFunction.content.getId());
                            // The protobuf ByteString is copied into a byte array so it can be
                            // stored with the row. The list itself still draws received pictures
                            // from imgUrl through Glide.
                            message.setData(chat.getPic().toByteArray());

                            message.setFlag(1);

                            // 添加显示消息
                            msgList.add(message);
                            adujstListView();
                            myAdapter.notifyDataSetChanged();

                            // 插入消息数据库
                            Object[] objects = new Object[]{message.getId(), YoFiSdkImp.instance().getUuid(), message.getContentId(), message.getContent(), message.getData(), message.getPath(), message.getType(), message.getMsgType(), message.getSenderId(), message.getReceiverId(), message.getCreateTime(), message.getFlag(), message.getMsgId(), message.getUploaded(), message.getImgUrl()};
                            SQLFunction.insertChat(containerActivity, objects);
                        } else {
                            // For a closing message the server's created time is used instead of
                            // the local clock. The shown text is the localized service_btn string,
                            // not the chat content.
                            Long time = chat.getCreateTime();
                            String detial = activity.getResources().getString(R.string.service_btn);
                            message = new Message(detial, Constants.MESSAGE_TYPE.END.getValue(), Constants.MESSAGE_CONTENT_TYPE.END.getValue(), 0L, receiveId, time);
                            message.setContentId(SQLFunction.content.getId());
                            message.setFlag(1);

                            // 插入消息数据库
                            Object[] objectPj = new Object[]{message.getId(), YoFiSdkImp.instance().getUuid(), message.getContentId(), message.getContent(), message.getData(), message.getPath(), message.getType(), message.getMsgType(), message.getSenderId(), message.getReceiverId(), message.getCreateTime(), message.getFlag(), message.getMsgId(), message.getUploaded()};
                            SQLFunction.insertChat(containerActivity, objectPj);

                            // 添加显示消息
                            msgList.add(message);
                            adujstListView();
                            myAdapter.notifyDataSetChanged();
                        }
                        // Hides the spinner that code 5 shows, whichever branch ran.
                        loading.setVisibility(View.GONE);

                        break;
                    // 发送聊天 - 收到未读消息
                    case 3:
                        Message msgNotRead = null;

                        // 生成消息
                        unReadMsgList = (List<Chat>) msg.obj;
                        // Each unread chat maps to a TEXT, PIC or END message by its type. Any
                        // type other than TEXT or PIC is treated as END.
                        for (int i = 0; i < unReadMsgList.size(); i++) {
                            if (unReadMsgList.get(i).getMsgType() == Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue()) {
                                msgNotRead = new Message(unReadMsgList.get(i).getContent(), Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue(), 0L, unReadMsgList.get(i).getSenderId(), System.currentTimeMillis() / 1000);
                            } else if (unReadMsgList.get(i).getMsgType() == Constants.MESSAGE_CONTENT_TYPE.PIC.getValue()) {
                                msgNotRead = new Message(unReadMsgList.get(i).getContent(), Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.PIC.getValue(), 0L, unReadMsgList.get(i).getSenderId(), System.currentTimeMillis() / 1000, "", unReadMsgList.get(i).getImgUrl());
                            } else {
                                msgNotRead = new Message(unReadMsgList.get(i).getContent(), Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.END.getValue(), 0L, unReadMsgList.get(i).getSenderId(), System.currentTimeMillis() / 1000, "", unReadMsgList.get(i).getImgUrl());
                            }
                            msgNotRead.setContentId(SQLFunction.content.getId());
                            // receiveId ends up following the last message in the batch, unless an
                            // END message resets it to 0. A later non-END message in the same
                            // batch sets it again.
                            receiveId = msgNotRead.getReceiverId();

                            // END messages are saved to the database but not shown, and they clear
                            // receiveId so that the next send goes to receiver 0.
                            if (msgNotRead.getMsgType() != Constants.MESSAGE_CONTENT_TYPE.END.getValue()) {
                                // 添加显示消息
                                msgList.add(msgNotRead);

                                adujstListView();
                                myAdapter.notifyDataSetChanged();
                            } else {
                                receiveId = 0;
                            }

                            // 插入消息数据库
                            Object[] objects = new Object[]{msgNotRead.getId(), YoFiSdkImp.instance().getUuid(), msgNotRead.getContentId(), msgNotRead.getContent(), msgNotRead.getData(), msgNotRead.getPath(), msgNotRead.getType(), msgNotRead.getMsgType(), msgNotRead.getSenderId(), msgNotRead.getReceiverId(), msgNotRead.getCreateTime(), msgNotRead.getFlag(), msgNotRead.getMsgId(), msgNotRead.getUploaded(), msgNotRead.getImgUrl()};
                            // Every message in the batch is inserted, shown or not. An empty list
                            // inserts nothing and only hides the spinner.
                            SQLFunction.insertChat(activity, objects);
                        }
                        loading.setVisibility(View.GONE);
                        break;
                    case 4:
                        // msg.obj must be a Long here, otherwise the cast throws on the handler
                        // thread.
                        serverTime = (Long) msg.obj;
                        break;
                    case 5:
                        // Code 5 only shows the spinner; codes 2 and 3 hide it again.
                        Integer imgSize = (Integer) msg.obj;
                        loading.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        // Each code 6 cancels the Timer in mTimer and stores a new one, which the
                        // back button and onDestory cancel.
                        keepAlive();
                        break;
                }
            }
        };

        // The app id must parse as an int, otherwise NumberFormatException escapes the constructor
        // before any view is set up.
        gameId = Integer.parseInt(YoFiSdkImp.instance().getAppId());
        String token = YoFiSdkImp.instance().getAccessToken();
        url = YoFiSdkImp.instance().getSocketUrl() + "?gameId=" + gameId + "&accessToken=" + token;
        User userInfo = new User(
                Long.parseLong(YoFiSdkImp.instance().getUserId()),
                YoFiSdkImp.instance().getNickname(),
                YoFiSdkImp.instance().getModel(),
                YoFiSdkImp.instance().getOS(),
                YoFiSdkImp.instance().getVersion(),
                YoFiSdkImp.instance().getPhoneNum(),
                Integer.parseInt(YoFiSdkImp.instance().getAppId()),
                "", "");
        // The handler passed here is where the codes handled above must arrive, so init must run
        // after chatHandler is assigned.
        SocketManager.getInstance().init(url, chatHandler, userInfo);

        // Layouts, ids and strings are looked up by name at run time. A name that does not exist
        // resolves to 0, so the matching view lookup finds nothing.
        activity.setContentView(activity.getResources().getIdentifier("yofi_chat", "layout", activity.getPackageName()));
        loading = activity.findViewById(activity.getResources().getIdentifier("loading", "id", activity.getPackageName()));

        // 返回按钮
        Button btnBack = activity.findViewById(activity.getResources().getIdentifier("btn_back", "id", activity.getPackageName()));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // leaveChat runs before clear, the same order onDestory uses.
                activity.finish();
                if (mTimer != null) {
                    mTimer.cancel();
                }

                SocketManager.getInstance().leaveChat();
                SocketManager.getInstance().clear();
            }
        });

        // 选择图片按钮
        btnSelect = activity.findViewById(activity.getResources().getIdentifier("btn_select", "id", activity.getPackageName()));
        btnSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Storage permissions are requested on each tap. Only a grant opens the picker; a
                // denial does nothing.
                RxPermissions rxPermissions = new RxPermissions(activity);
                rxPermissions.request(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            getImage();
                        }
                    }
                });
            }
        });

        // The bundle must be non-null. serverName alone falls back to "" because it is
        // concatenated into the row label and sent with every Chat.
        Bundle bundleList = bundle;
        roleName = bundleList.getString("roleName");
        serverId = bundleList.getString("serverId");
        roleId = bundleList.getString("roleId");
        serverName = bundleList.getString("serverName");
        if (serverName == null) {
            serverName = "";
        }
        senderName = YoFiSdkImp.instance().getNickname();

        // 输入框
        editContent = activity.findViewById(activity.getResources().getIdentifier("edit_content", "id", activity.getPackageName()));

        // 标题
        TextView tvTitle = activity.findViewById(activity.getResources().getIdentifier("tv_title", "id", activity.getPackageName()));
        tvTitle.setText(activity.getResources().getString(activity.getResources().getIdentifier("title_chat", "string", activity.getPackageName())));

        // 发送按钮
        btnSend = activity.findViewById(activity.getResources().getIdentifier("btn_send", "id", activity.getPackageName()));
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only whitespace count as empty, which shows the
                // content_empty toast instead of sending.
                String content = editContent.getText().toString().trim();
                if (content.length() == 0) {
                    ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("content_empty", "string", activity.getPackageName())));
                } else {
                    // 显示消息
                    long ts = System.currentTimeMillis() / 1000;
                    // The row is shown and stored before the socket send, with no server
                    // acknowledgement. The receiver is whatever receiveId holds now, 0 if no peer
                    // is known yet.
                    Message msg = new Message(content, Constants.MESSAGE_TYPE.SEND.getValue(), Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue(), 0L, receiveId, ts, "", "");
                    msg.setContentId(SQLFunction.content.getId());

                    // 添加显示消息
                    msgList.add(msg);

                    adujstListView();
                    myAdapter.notifyDataSetChanged();

                    // 插入消息数据库
                    Object[] objects = new Object[]{msg.getId(), YoFiSdkImp.instance().getUuid(), msg.getContentId(), msg.getContent(), msg.getData(), msg.getPath(), msg.getType(), msg.getMsgType(), msg.getSenderId(), msg.getReceiverId(), msg.getCreateTime(), msg.getFlag(), msg.getMsgId(), msg.getUploaded(), msg.getImgUrl()};
                    SQLFunction.insertChat(activity, objects);

                    // 发送消息到服务端
                    Chat chat = new Chat(Long.parseLong(YoFiSdkImp.instance().getUserId()), receiveId, msg.getType(), msg.getContent(), serverId, serverName, roleId, roleName, Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue(), "", gameId, 0L, senderName);
                    SocketManager.getInstance().chat(chat);
                    editContent.setText("");
                }
            }
        });

        // 下拉刷新
        swipeRefreshLayout = activity.findViewById(activity.getResources().getIdentifier("chat_swipe_refresh_layout", "id", activity.getPackageName()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                String uuid = YoFiSdkImp.instance().getUuid();
                // The offset is advanced before the query. The first refresh therefore reads rows
                // 10 to 19, after the initial page of 0 to 9.
                start = start + REFRESH_NUM;

                dataList = SQLFunction.queryChatPage(containerActivity, uuid, start, REFRESH_NUM);

                if (dataList.size() == 0) {
                    // An empty page only stops the spinner, but start has already been advanced.
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    // The page is sorted by Message's natural order and then inserted at indexes 0
                    // to n-1, which keeps that order ahead of existing rows. Existing [e] plus
                    // page [a, b] gives [a, b, e].
                    Collections.sort(dataList);
                    for (int i = 0; i < dataList.size(); i++) {
                        msgList.add(i, dataList.get(i));
                        myAdapter.notifyDataSetChanged();
                        lvChat.smoothScrollToPosition(0);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        lvChat = activity.findViewById(activity.getResources().getIdentifier("lv_chat", "id", activity.getPackageName()));

        long start = System.currentTimeMillis() / 1000;
        msgList = new ArrayList<Message>();
        msgQueue = new LinkedBlockingDeque<Message>();
        // Must run after msgList and msgQueue are created, since it fills both, and before the
        // adapter is attached so that the first layout shows the loaded page.
        queryMessage();


        myAdapter = new MyAdapter();
        lvChat.setAdapter(myAdapter);

        // 发送按钮和选择图片按钮初始化
        btnSend.setClickable(true);
        btnSelect.setClickable(true);

        // list高度为屏幕高度减去480
        final int decreaseHeight = 480;
        ViewGroup.LayoutParams params = lvChat.getLayoutParams();
        final Rect outSize = new Rect();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            activity.getWindowManager().getDefaultDisplay().getRectSize(outSize);
        }
        mListViewHeight = outSize.bottom - decreaseHeight;
        params.height = mListViewHeight;
        lvChat.setLayoutParams(params);
        // Runs after the height is known, because adujstListView compares the measured rows
        // against mListViewHeight.
        adujstListView();

        // UploadUtil is a shared instance, so this replaces any listener registered before.
        UploadUtil.getInstance().setOnUploadProcessListener(this);

        final View activityRootView = activity.getWindow().getDecorView();
        final View contentView = activity.findViewById(android.R.id.content);
    }

    // 从手机相册中选择图片
    private void getImage() {
        // Uses request code 0, the same code the END link uses. onResult tells them apart only by
        // result code: RESULT_OK for a picked image, 100 or 101 from the container screen.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        containerActivity.startActivityForResult(intent, 0);
    }

    // keep-live，按心跳间隔检查是否超过30秒没有收到keep-live消息
    private void keepAlive() {
        // After a reconnect the new heartbeat replaces the old one, so only one runs.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // No check and no ping happen until the first code 4 has arrived.
                if (serverTime == 0) {
                    return;
                }

                // If more than 30000 ms have passed since serverTime, the socket status is set to
                // 1 and the timer stops itself. Pings resume only when code 6 starts a new timer.
                if (System.currentTimeMillis() - serverTime > 30000) {

                    SocketManager.getInstance().setSocketManagerStatus(1);
                    mTimer.cancel();
                } else {
                    // While server time is fresh, each tick re-enables both buttons and sends a
                    // keep-alive.
                    btnSend.setClickable(true);
                    btnSelect.setClickable(true);

                    SocketManager.getInstance().keepAlive();
                }
            }
        };
        // The first tick comes after 1000 ms, then one every heartbeat interval. An interval of 10
        // seconds gives a 10000 ms period.
        mTimer.schedule(mTimerTask, 1000, YoFiSdkImp.instance().getWsHeartbeatIntervalSecond() * 1000);
    }

    // List刷新
    private void listResfresh() {
        // Invalidating, rather than notifying a change, makes the list rebuild every visible row
        // from msgList.
        MyAdapter ad = (MyAdapter) lvChat.getAdapter();
        ad.notifyDataSetInvalidated();
    }

    /**
     * Returns false for every back press, leaving it unconsumed.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.DONUT)
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                // 获取Uri
                Uri uri = data.getData();
                String path;
                String[] proj = {MediaStore.Images.Media.DATA};
                // Resolves the picked content URI to a file path through the DATA column of the
                // media store.
                Cursor cursor = containerActivity.getContentResolver().query(uri, proj, null, null, null);
                try {
                    // Assumes the picker URI yields at least one row with a DATA column holding a
                    // file path; otherwise the read throws and the cursor is still closed.
                    cursor.moveToFirst();

                    // 图片路径列的索引
                    int column_index = cursor.getColumnIndex(proj[0]);

                    // 获取图片的路径，赋值给String
                    path = cursor.getString(column_index);
                } finally {
                    cursor.close();
                }

                // 读取图片到bitmap
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                // A bounds-only decode fills outHeight and outWidth without allocating pixels.
                BitmapFactory.decodeFile(path, options);

                // Raw height and width of image
                final int height = options.outHeight;
                final int width = options.outWidth;

                // Calculate inSampleSize
                int minLen = Math.min(height, width);
                int inSampleSize = 2;
                if (minLen > 100) {
                    float ratio = (float) minLen / 300.0f;
                    inSampleSize = (int) ratio;
                }

                // 解码到bitmap
                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);

                // 转byte数组
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 80 has no effect on the output
                // bytes.
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
                byte[] imageInByte = baos.toByteArray();

                // 显示图片
                long ts = System.currentTimeMillis() / 1000;
                // A picture message has empty content. Its bytes are kept for the list row and its
                // path for the full-size preview in popPic.
                Message msg = new Message("", Constants.MESSAGE_TYPE.SEND.getValue(), Constants.MESSAGE_CONTENT_TYPE.PIC.getValue(), 0L, receiveId, ts);
                msg.setContentId(SQLFunction.content.getId());

                msg.setData(imageInByte);
                msg.setPath(path);
                // The picker intent's flags are stored as the message flag.
                msg.setFlag(data.getFlags());

                // 添加显示消息
                msgList.add(msg);
                adujstListView();
                myAdapter.notifyDataSetChanged();

                // 插入消息数据库
                Object[] objects = new Object[]{msg.getId(), YoFiSdkImp.instance().getUuid(), msg.getContentId(), msg.getContent(), msg.getData(), msg.getPath(), msg.getType(), msg.getMsgType(), msg.getSenderId(), msg.getReceiverId(), msg.getCreateTime(), msg.getFlag(), msg.getMsgId(), msg.getUploaded()};
                SQLFunction.insertChat(containerActivity, objects);

                // Queued as not yet uploaded, just as queryMessage queues such rows on startup.
                msgQueue.offer(msg);

                // 发送消息到服务端
                String imgName = path.substring(path.lastIndexOf("/") + 1);
                Chat chat = new Chat(Long.parseLong(YoFiSdkImp.instance().getUserId()), receiveId, msg.getType(), imgName, ByteString.copyFrom(imageInByte), serverId, serverName, roleId, roleName, Constants.MESSAGE_CONTENT_TYPE.PIC.getValue(), "", gameId, 0L, senderName);
                SocketManager.getInstance().chat(chat);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("YoFiSdk", "chat view send pic exception:" + e.toString());
                ToastUtils.show(containerActivity, containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("send_pic_failed", "string", containerActivity.getPackageName())));
            }
        } else if (resultCode == 100) {
            containerActivity.finish();
        } else if (resultCode == 101) {
            // 从本地消息DB删除该消息
            Object[] objects = new Object[]{message.getId()};
            SQLFunction.deleteChat(containerActivity, objects);

            containerActivity.finish();
        }
    }

    @Override
    public void onDestory() {
        // Leaving by the system back key or any other finish releases the heartbeat and the
        // socket as the back button does.
        if (mTimer != null) {
            mTimer.cancel();
        }

        SocketManager.getInstance().leaveChat();
        SocketManager.getInstance().clear();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onUploadDone(int responseCode, String message, Message msg) {
        // Only a response code of 1 marks the message as uploaded. The array order of contentId,
        // flag, uploaded and id must match the statement SQLFunction.update runs.
        if (responseCode == 1) {
            msg.setUploaded(1);

            Object[] objects = new Object[]{msg.getContentId(), msg.getFlag(), msg.getUploaded(), msg.getId()};

            SQLFunction.update(containerActivity, objects);
        }
    }

    @Override
    public void onUploadProcess(int uploadSize) {
    }

    @Override
    public void initUpload(int fileSize) {
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    class CompressTask extends AsyncTask<Integer, Integer, String> {

        Context mContext = null;
        Message message;

        public CompressTask(Context context, Message msg) {
            mContext = context;
            message = msg;
        }

        /*
         * 这个方法中的integer参数，就是execute()传过来的参数。
         */
        @Override
        protected String doInBackground(Integer... integers) {
            // 压缩图片
            Bitmap bitmap = BitmapFactory.decodeFile(message.getPath());
            File file = CommonUtils.instance().getFile(bitmap);

            String url;
            boolean isDebug = YoFiSdkImp.instance().getIsDebug();
            // The debug flag picks the test host; otherwise the production host is used.
            if (isDebug) {
                url = "https://test.sdk.gateway.example/sdk/api/v1/playerCenter/message/send";
            } else {
                url = "https://sdk.gateway.example/sdk/api/v1/playerCenter/message/send";
            }

            // Milliseconds here, unlike the seconds used for message created times.
            long timestamp = System.currentTimeMillis();

            JSONObject json = new JSONObject();
            try {
                json.put("accessToken", YoFiSdkImp.instance().getAccessToken());
                json.put("contentId", String.valueOf(message.getContentId()));
                json.put("msgType", String.valueOf(message.getMsgType()));
                json.put("timestamp", String.valueOf(timestamp));
                // The sign is computed over the four fields already in the JSON.
                json.put("sign", CommonUtils.instance().getSign(json));
            } catch (JSONException e) {
            }

            // The form fields repeat the JSON values and add sign, so the server receives the same
            // token, content id, type and timestamp that were signed.
            Map<String, String> params = new HashMap<>();

            params.put("accessToken", YoFiSdkImp.instance().getAccessToken());
            params.put("contentId", String.valueOf(message.getContentId()));
            params.put("msgType", String.valueOf(message.getMsgType()));
            params.put("timestamp", String.valueOf(timestamp));
            params.put("sign", CommonUtils.instance().getSign(json));

            // Runs on the worker thread, so the upload blocks there rather than the UI.
            UploadUtil.getInstance().uploadFile(file, "data", url, params, message);

            return null;
        }

        /*
         * 这个方法的参数就是doInBackground()方法的返回值。这个方法在doInBackground()完成后于UI线程自动调用。
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    private void queryMessage() {
        String uuid = YoFiSdkImp.instance().getUuid();
        // The receiver is restored from the database so that the first send after reopening goes
        // to the last known peer.
        receiveId = SQLFunction.getReceiveId(containerActivity, uuid);
        start = 0;
        dataList = SQLFunction.queryChatPage(containerActivity, uuid, start, REFRESH_NUM);
        Collections.sort(dataList);

        for (Message msg : dataList) {
            msgList.add(msg);
            // Only outgoing pictures with uploaded equal to 0 are queued; text and received rows
            // are just shown.
            if (msg.getType() == Constants.MESSAGE_TYPE.SEND.getValue() && msg.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.PIC.getValue() && msg.getUploaded() == 0) {
                msgQueue.offer(msg);
            }
        }
    }

    /**
     * Holds the nine views of one row, so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView tvReceiveTime;
        TextView tvReceive;
        TextView tvSend;
        TextView tvSendTime;
        TextView tvServerRole;
        ImageView ivReceive;
        ImageView ivSend;
        ImageView ivContentEnd;
        ImageView ivMsgFailed;
    }

    /**
     * Reads msgList directly, so rows appended before notifyDataSetChanged are already counted.
     * Item ids are just positions.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Message getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 发送消息和接收消息区域的布局转换
        @RequiresApi(api = Build.VERSION_CODES.DONUT)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Message msg = msgList.get(position);
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are inflated with the application context rather than the activity.
                convertView = View.inflate(containerActivity.getApplicationContext(), containerActivity.getResources().getIdentifier("yofi_item", "layout", containerActivity.getPackageName()), null);
                holder.tvReceive = convertView.findViewById(containerActivity.getResources().getIdentifier("tv_receive", "id", containerActivity.getPackageName()));
                holder.tvSend = convertView.findViewById(containerActivity.getResources().getIdentifier("tv_send", "id", containerActivity.getPackageName()));
                holder.tvReceiveTime = convertView.findViewById(containerActivity.getResources().getIdentifier("tv_receive_time", "id", containerActivity.getPackageName()));
                holder.tvSendTime = convertView.findViewById(containerActivity.getResources().getIdentifier("tv_send_time", "id", containerActivity.getPackageName()));
                holder.ivSend = convertView.findViewById(containerActivity.getResources().getIdentifier("iv_send", "id", containerActivity.getPackageName()));
                holder.ivReceive = convertView.findViewById(containerActivity.getResources().getIdentifier("iv_receive", "id", containerActivity.getPackageName()));
                holder.ivContentEnd = convertView.findViewById(containerActivity.getResources().getIdentifier("iv_content_end", "id", containerActivity.getPackageName()));
                holder.ivMsgFailed = convertView.findViewById(containerActivity.getResources().getIdentifier("msg_failed", "id", containerActivity.getPackageName()));
                holder.tvServerRole = convertView.findViewById(containerActivity.getResources().getIdentifier("tv_server_role", "id", containerActivity.getPackageName()));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Listeners are reattached on every bind because a recycled row may now show a
            // different message; each one captures this row's msg.
            holder.ivReceive.setOnClickListener(new View.OnClickListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
                public void onClick(View v) {
                    if (msg.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.PIC.getValue()) {
                        popPic(msg);
                    }
                }
            });
            holder.ivSend.setOnClickListener(new View.OnClickListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
                public void onClick(View v) {
                    if (msg.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.PIC.getValue()) {
                        popPic(msg);
                    }
                }
            });

            holder.ivMsgFailed.setOnClickListener(new View.OnClickListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
                public void onClick(View v) {
                }
            });

            // 发送消息完成（系统抛出的提示语）
            if (msg.getMsgType() == Constants.MESSAGE_TYPE.END.getValue()) {
                // The last four characters of the text become a tappable link. For "abcdefgh" the
                // span covers indexes 4 to 8.
                final String detial = msg.getContent();

                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(detial);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Saves the tapped message so that a result of 101 can delete it. The
                        // container opens with FUNCTION_CODE 22 and this message's created time.
                        message = msg;

                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("FUNCTION_CODE", 22);
                        bundle.putLong("createTime", msg.getCreateTime());
                        intent.putExtras(bundle);
                        intent.setClass(containerActivity, VerticalContainerActivity.class);
                        containerActivity.startActivityForResult(intent, 0);
                    }
                };

                if (!TextUtils.isEmpty(detial)) {
                    ssb.setSpan(clickableSpan, detial.length() - 4, detial.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.tvReceive.setMovementMethod(LinkMovementMethod.getInstance());
                holder.tvReceive.setText(ssb);

                // Every other view is hidden because the row may have been recycled from a message
                // of another kind.
                holder.tvReceive.setVisibility(View.VISIBLE);
                holder.tvReceive.setBackgroundResource(0);
                holder.tvReceiveTime.setVisibility(View.GONE);
                holder.tvSendTime.setVisibility(View.GONE);
                holder.tvSend.setVisibility(View.GONE);
                holder.ivSend.setVisibility(View.GONE);
                holder.ivContentEnd.setVisibility(View.GONE);
                holder.ivMsgFailed.setVisibility(View.GONE);
                holder.tvServerRole.setVisibility(View.GONE);
                holder.ivReceive.setVisibility(View.GONE);
            } else if (msg.getType() == Constants.MESSAGE_TYPE.SEND.getValue()) {
                holder.tvReceive.setVisibility(View.GONE);
                holder.tvReceiveTime.setVisibility(View.GONE);
                holder.ivReceive.setVisibility(View.GONE);

                holder.tvSendTime.setVisibility(View.VISIBLE);
                holder.tvServerRole.setVisibility(View.VISIBLE);
                holder.tvSendTime.setText(msg.getFormatCreateTime());
                holder.tvServerRole.setText(serverName + " " + roleName);

                holder.tvSend.setVisibility(View.GONE);
                holder.ivSend.setVisibility(View.GONE);
                holder.ivContentEnd.setVisibility(View.GONE);
                holder.ivMsgFailed.setVisibility(View.GONE);

                if (msg.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue()) {
                    holder.tvSend.setVisibility(View.VISIBLE);
                    holder.tvSend.setText(msg.getContent());
                } else {
                    holder.ivSend.setVisibility(View.VISIBLE);

                    // The bytes are decoded again on every bind; nothing is cached.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(msg.getData(), 0, msg.getData().length);
                    Drawable drawable = new BitmapDrawable(containerActivity.getResources(), bitmap);

                    // setBackground exists only from API 16, so older devices show no image here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.ivSend.setBackground(drawable);
                    }

                    ViewGroup.LayoutParams para = holder.ivSend.getLayoutParams();
                    // Pictures are forced to 250 px wide and 400 px tall whatever their shape.
                    para.height = 400;
                    para.width = 250;
                    holder.ivSend.setLayoutParams(para);
                }
            } else if (msg.getType() == Constants.MESSAGE_TYPE.RECEIVE.getValue()) {
                holder.tvSend.setVisibility(View.GONE);
                holder.tvSendTime.setVisibility(View.GONE);

                holder.tvReceiveTime.setVisibility(View.VISIBLE);
                holder.tvReceiveTime.setText(msg.getFormatCreateTime());
                holder.ivSend.setVisibility(View.GONE);

                holder.tvReceive.setVisibility(View.GONE);
                holder.ivReceive.setVisibility(View.GONE);
                holder.ivContentEnd.setVisibility(View.GONE);
                holder.ivMsgFailed.setVisibility(View.GONE);
                holder.tvServerRole.setVisibility(View.GONE);

                if (msg.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue()) {
                    holder.tvReceive.setVisibility(View.VISIBLE);
                    holder.tvReceive.setText(msg.getContent());
                } else {
                    holder.ivReceive.setVisibility(View.VISIBLE);

                    Glide.with(containerActivity).load(msg.getImgUrl()).into(holder.ivReceive);

                    ViewGroup.LayoutParams para = holder.ivReceive.getLayoutParams();
                    para.height = 400;
                    para.width = 250;
                    holder.ivReceive.setLayoutParams(para);
                }
            }
            return convertView;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ECLAIR)
    private void popPic(Message msg) {
        // 图片
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // A sent picture previews from its local file path; a received one from its image URL.
        if (msg.getType() == Constants.MESSAGE_TYPE.SEND.getValue()) {
            bundle.putString("path", msg.getPath());
        } else {
            bundle.putString("path", msg.getImgUrl());
        }
        bundle.putInt("FUNCTION_CODE", 21);

        intent.putExtras(bundle);
        intent.setClass(containerActivity, VerticalContainerActivity.class);
        containerActivity.startActivity(intent);

        // Passing 0 for both animations switches off the transition animation for the preview.
        containerActivity.overridePendingTransition(0, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.DONUT)
    private void adujstListView() {
        // Builds a fresh view for every row, with a null convertView, measures it unbounded and
        // sums the heights. The cost grows with the number of messages.
        int totalHeight = 0;

        for (int i = 0; i < myAdapter.getCount(); i++) {
            View listItem = myAdapter.getView(i, null, lvChat);

            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // 叠加高度
            totalHeight += listItem.getMeasuredHeight();
        }

        // Once the total passes the list height the list is pinned to the bottom and always
        // scrolls to the newest row; it is never switched back. Ten rows of 150 px give 1500 >
        // 1440, which turns this on.
        if (totalHeight > mListViewHeight) {
            lvChat.setStackFromBottom(true);
            lvChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
    }
}
