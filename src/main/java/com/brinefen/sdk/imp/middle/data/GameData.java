/*
 * Holds one role's details as a mutable bean with a getter and setter per field and no checks.
 * Strings stay null and numbers stay zero until set. roleCreateTime and battlePoint are long,
 * while roleLevel and vipLevel are int.
 */
package com.brinefen.sdk.imp.middle.data;

/**
 * A game role as the game reports it (create, login, level up).
 */
public class GameData {
    private String roleId;
    private String roleName;
    private int roleLevel;
    private long roleCreateTime;
    private String serverId;
    private String serverName;
    private long battlePoint;
    private int vipLevel;

    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public long getRoleCreateTime() { return roleCreateTime; }
    public void setRoleCreateTime(long roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public long getBattlePoint() { return battlePoint; }
    public void setBattlePoint(long battlePoint) { this.battlePoint = battlePoint; }
    public int getVipLevel() { return vipLevel; }
    public void setVipLevel(int vipLevel) { this.vipLevel = vipLevel; }
}
