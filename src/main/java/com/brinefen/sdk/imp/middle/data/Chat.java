/*
 * Carries one support-chat message between app code and the ChatProto.Chat protobuf message. Two
 * constructors build a message from local values, with or without picture bytes, and a third
 * copies a received proto field by field. flush writes the set fields into a
 * ChatProto.Chat.Builder, so the usual path is to construct and then flush into a builder the
 * caller builds and sends.
 */
package com.brinefen.sdk.imp.middle.data;

import com.google.protobuf.ByteString;
import com.logic.proto.ChatProto;

/**
 * Mutable holder mirroring ChatProto.Chat, copied to and from the wire message one field at a
 * time like User. Fields the local side does not know (role or server absent, no picture) stay
 * null and are left unset on the wire.
 */
public class Chat {

    /**
     * Fields are boxed so that null can mark a value the local side never set; flush skips those
     * fields.
     */
    private Long senderId;
    private Long receiverId;
    private Integer type;
    private String content;
    private ByteString pic;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private Integer msgType;
    private String imgUrl;
    private Integer gameId;
    private Long createTime;
    private String senderName;

    /**
     * A text message (msgType 1) or any message without picture bytes.
     */
    public Chat(long senderId, long receiverId, int type, String content, String serverId,
                String serverName, String roleId, String roleName, int msgType, String imgUrl,
                int gameId, long createTime, String senderName) {
        // The long and int parameters are autoboxed, so after either value constructor the numeric
        // fields are never null; only the string fields and pic can be.
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.type = type;
        this.content = content;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.msgType = msgType;
        this.imgUrl = imgUrl;
        this.gameId = gameId;
        this.createTime = createTime;
        this.senderName = senderName;
    }

    /**
     * A picture message (msgType 2): content is the image file name, pic its bytes.
     */
    public Chat(long senderId, long receiverId, int type, String content, ByteString pic, String serverId,
                String serverName, String roleId, String roleName, int msgType, String imgUrl,
                int gameId, long createTime, String senderName) {
        // Delegates so picture and text messages share the same field assignment; pic is the only
        // extra field.
        this(senderId, receiverId, type, content, serverId, serverName, roleId, roleName, msgType,
                imgUrl, gameId, createTime, senderName);
        // The other value constructor never sets pic, so there it stays null and flush leaves the
        // proto's pic unset.
        this.pic = pic;
    }

    /**
     * Protobuf getters return defaults instead of null, so every field is non-null after this
     * (unset strings empty, numbers 0, pic empty).
     */
    public Chat(ChatProto.Chat protoChat) {
        // Round trip example: a Chat built with roleId null and then flushed leaves the role id
        // unset. Reading that proto back here gives roleId "" and a non-null, empty pic, so null
        // checks on such a copy never fire.
        this.senderId = protoChat.getSenderId();
        this.receiverId = protoChat.getReceiverId();
        this.type = protoChat.getType();
        this.content = protoChat.getContent();
        this.pic = protoChat.getPic();
        this.serverId = protoChat.getServerId();
        this.serverName = protoChat.getServerName();
        this.roleId = protoChat.getRoleId();
        this.roleName = protoChat.getRoleName();
        this.msgType = protoChat.getMsgType();
        this.imgUrl = protoChat.getImgUrl();
        this.gameId = protoChat.getGameId();
        this.createTime = protoChat.getCreateTime();
        this.senderName = protoChat.getSenderName();
    }

    /**
     * Copies every non-null field into the builder; null fields are skipped because protobuf
     * setters reject null.
     */
    public void flush(ChatProto.Chat.Builder protoChat) {
        // Each field is tested on its own, so any mix of set and unset fields can be written;
        // builder values for skipped fields are left as they were.
        if (senderId != null) {
            protoChat.setSenderId(senderId);
        }
        if (receiverId != null) {
            protoChat.setReceiverId(receiverId);
        }
        if (type != null) {
            protoChat.setType(type);
        }
        if (content != null) {
            protoChat.setContent(content);
        }
        if (pic != null) {
            protoChat.setPic(pic);
        }
        if (serverId != null) {
            protoChat.setServerId(serverId);
        }
        if (serverName != null) {
            protoChat.setServerName(serverName);
        }
        if (roleId != null) {
            protoChat.setRoleId(roleId);
        }
        if (roleName != null) {
            protoChat.setRoleName(roleName);
        }
        if (msgType != null) {
            protoChat.setMsgType(msgType);
        }
        if (imgUrl != null) {
            protoChat.setImgUrl(imgUrl);
        }
        if (gameId != null) {
            protoChat.setGameId(gameId);
        }
        if (createTime != null) {
            protoChat.setCreateTime(createTime);
        }
        if (senderName != null) {
            protoChat.setSenderName(senderName);
        }
    }

    /**
     * For a Chat built from values, getPic() and the string getters may return null; for one built
     * from a proto they never do.
     */
    public Long getSenderId() {
        return senderId;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public ByteString getPic() {
        return pic;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
