/*
 * Holds one chat user's profile as mutable Java fields and converts it to and from the
 * ChatProto.User protocol message. Values enter through the field-by-field constructor, the
 * constructor that reads a message, or the setters. flush then copies every field back into a
 * builder the caller supplies. Reading a message and flushing it again therefore carries the same
 * ten values across.
 */
package com.brinefen.sdk.imp.middle.data;

import com.logic.proto.ChatProto;

public class User {

    /**
     * The fields use boxed types, so each can be null; the no-argument constructor leaves all ten
     * null until the setters fill them.
     */
    private Long id;
    private String nickName;
    private Integer isSupporter;
    private String deviceModel;
    private String systemVersion;
    private String gameVersion;
    private String phone;
    private Integer gameId;
    private String pushAppKey;
    private String pushRegistrationId;

    public User() {
    }

    /**
     * Builds a user from local values. isSupporter is not a parameter and is always set to 0, and
     * the primitive gameId is boxed into the Integer field.
     */
    public User(Long id, String nickName, String deviceModel, String systemVersion,
                String gameVersion, String phone, int gameId, String pushAppKey, String pushRegistrationId) {
        this.id = id;
        this.nickName = nickName;
        this.isSupporter = 0;
        this.deviceModel = deviceModel;
        this.systemVersion = systemVersion;
        this.gameVersion = gameVersion;
        this.phone = phone;
        this.gameId = gameId;
        this.pushAppKey = pushAppKey;
        this.pushRegistrationId = pushRegistrationId;
    }

    /**
     * Copies each of the ten fields from the message's getters. The message is only read, and
     * later changes to this object do not touch it.
     */
    public User(ChatProto.User protoUser) {
        this.id = protoUser.getId();
        this.nickName = protoUser.getNickName();
        this.isSupporter = protoUser.getIsSupporter();
        this.deviceModel = protoUser.getDeviceModel();
        this.systemVersion = protoUser.getSystemVersion();
        this.gameVersion = protoUser.getGameVersion();
        this.phone = protoUser.getPhone();
        this.gameId = protoUser.getGameId();
        this.pushAppKey = protoUser.getPushAppKey();
        this.pushRegistrationId = protoUser.getPushRegistrationId();
    }

    /**
     * Writes every field into the given builder, overwriting what it held, but does not build the
     * message; the caller does that afterwards. Id, isSupporter and gameId are unboxed on the way
     * in, so all three must be non-null before calling, which a User made with the no-argument
     * constructor meets only once its setters have run.
     */
    public void flush(ChatProto.User.Builder protoUser) {
        protoUser.setId(this.id);
        protoUser.setNickName(this.nickName);
        protoUser.setIsSupporter(this.isSupporter);
        protoUser.setDeviceModel(this.deviceModel);
        protoUser.setSystemVersion(this.systemVersion);
        protoUser.setGameVersion(this.gameVersion);
        protoUser.setPhone(this.phone);
        protoUser.setGameId(this.gameId);
        protoUser.setPushAppKey(this.pushAppKey);
        protoUser.setPushRegistrationId(this.pushRegistrationId);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Keeps the supporter flag as the integer the message carries; the field-by-field constructor
     * fixes it at 0.
     */
    public Integer getIsSupporter() {
        return isSupporter;
    }

    public void setIsSupporter(Integer isSupporter) {
        this.isSupporter = isSupporter;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getGameId() {
        return gameId;
    }

    public void setGameId(Integer gameId) {
        this.gameId = gameId;
    }

    public String getPushAppKey() {
        return pushAppKey;
    }

    public void setPushAppKey(String pushAppKey) {
        this.pushAppKey = pushAppKey;
    }

    public String getPushRegistrationId() {
        return pushRegistrationId;
    }

    public void setPushRegistrationId(String pushRegistrationId) {
        this.pushRegistrationId = pushRegistrationId;
    }
}
