/*
 * Plain mutable bean that the game fills with role details and passes to YoFiSDK.submitGameData
 * along with an event code.
 */
package com.brinefen.sdk.imp.middle.data;

/**
 * Role data the game reports on role creation, role login and level-up.
 */
public class GameData {

    private String roleId;
    private String roleName;
    /**
     * Numeric fields read as 0 and string fields as null until set, so an unset level, battle
     * point or VIP level reads as 0.
     */
    private int roleLevel;
    /**
     * Stored exactly as given; nothing here converts units.
     */
    private long roleCreateTime;
    private String serverId;
    private String serverName;
    private int battlePoint;
    private int vipLevel;

    /**
     * Empty constructor, so callers fill the fields through setters in any order.
     */
    public GameData() {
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

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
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

    public int getBattlePoint() {
        return battlePoint;
    }

    public void setBattlePoint(int battlePoint) {
        this.battlePoint = battlePoint;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
