/*
 * Holds one local chat-history row, either built fresh from values or filled through setters when
 * read back. New rows take their id from SQLFunction.getMessageId() and start with uploaded set to
 * 0. The id decides sort order, and getFormatCreateTime turns the seconds timestamp into display
 * text.
 */
package com.brinefen.sdk.imp.middle.data;

import com.brinefen.sdk.imp.middle.common.SQLFunction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the local chat history (table chat1). Not android.os.Message. createTime is in
 * seconds since the epoch. Messages sort by id, oldest first.
 */
public class Message implements Comparable<Message> {

    /**
     * Local row id. compareTo orders by it, so a list sorted with Collections.sort runs from the
     * smallest id up.
     */
    private long id;
    private long contentId;
    private String content;
    /**
     * The value constructors set path but never data; data is filled only through setData.
     */
    private byte[] data;
    private String path;
    private int type;
    private int msgType;
    private long senderId;
    private long receiverId;
    private long createTime;
    private int flag;
    private long msgId;
    /**
     * 0 right after construction, and changed only through setUploaded.
     */
    private int uploaded;
    private String imgUrl;

    /**
     * For rows read back from the database; the reader sets every field.
     */
    public Message() {
    }

    /**
     * A new message. It takes the next local row id and starts as not uploaded.
     */
    public Message(String content, int type, int msgType, long senderId, long receiverId, long createTime) {
        // Each value-built Message calls SQLFunction.getMessageId() once; the no-arg constructor
        // leaves id at 0 until setId is called.
        this.id = SQLFunction.getMessageId();
        this.content = content;
        this.type = type;
        this.msgType = msgType;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.createTime = createTime;
        this.uploaded = 0;
    }

    public Message(String content, int type, int msgType, long senderId, long receiverId, long createTime,
                   String path, String imgUrl) {
        // contentId, data, flag and msgId keep their defaults, 0 or null, until they are set.
        this(content, type, msgType, senderId, receiverId, createTime);
        this.path = path;
        this.imgUrl = imgUrl;
    }

    /**
     * createTime as local "yyyy-MM-dd HH:mm:ss", e.g. for the time line above a bubble.
     */
    public String getFormatCreateTime() {
        // A new formatter is made on each call, so no SimpleDateFormat state is shared between
        // threads. It uses the device's current default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Seconds times 1000 gives the milliseconds that Date expects, computed in long
        // arithmetic. For example, createTime 90 becomes 90000 ms, a minute and a half after the
        // epoch, printed in local time.
        return format.format(new Date(createTime * 1000));
    }

    @Override
    public int compareTo(Message another) {
        // Long.compare avoids the overflow that subtracting two long ids and casting to int could
        // produce.
        return Long.compare(id, another.getId());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getUploaded() {
        return uploaded;
    }

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
