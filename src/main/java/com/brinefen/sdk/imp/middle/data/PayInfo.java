/*
 * Carries one purchase's details as nullable strings and makes them Parcelable so they can cross
 * between activities in a Bundle. writeToParcel writes the ten fields one after another. The
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.brinefen.sdk.imp.middle.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One purchase as the game hands it to the SDK. It travels to the pay screen inside a Bundle
 * ("PAY_INFO"), hence Parcelable. amount is yuan text such as "6.00".
 */
public class PayInfo implements Parcelable {

    private String cpOrderId;
    private String amount;
    private String productId;
    private String productName;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Every field, including amount and roleLevel, is text; nothing here parses or checks the
     * values.
     */
    private String roleLevel;
    private String extraParam;

    public PayInfo() {
    }

    /**
     * Parcel.readString returns null for a string written as null, so unset fields are still null
     * after the trip.
     */
    protected PayInfo(Parcel in) {
        cpOrderId = in.readString();
        amount = in.readString();
        productId = in.readString();
        productName = in.readString();
        serverId = in.readString();
        serverName = in.readString();
        roleId = in.readString();
        roleName = in.readString();
        roleLevel = in.readString();
        extraParam = in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild a PayInfo from a Parcel;
     * newArray lets it build typed arrays.
     */
    public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel in) {
            return new PayInfo(in);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Field order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For example, amount "6.00" is the second string written and the second read, so a new
        // field must go in at the same position on both sides.
        dest.writeString(cpOrderId);
        dest.writeString(amount);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(serverId);
        dest.writeString(serverName);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(roleLevel);
        dest.writeString(extraParam);
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * May be null; the order request then carries no extraParam value.
     */
    public String getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }
}
