/*
 * Role data the game passes to the four submit calls of OneSDKAPI; a plain holder with a readable
 * toString.
 */
package com.brimemex.onesdk.onesdkcore.openonesdk;

/**
 * 游戏上报的角色信息
 */
public class OneSDKUserInfo {
    private String roleId;
    private String roleName;
    private String lv;
    private String vip;
    /**
     * Unlike the string fields, zoneId defaults to 0 rather than null when never set.
     */
    private int zoneId;
    private String zoneName;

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

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    @Override
    public String toString() {
        // Prints every field, showing unset strings as null, e.g. OneSDKUserInfo{roleId=r1,
        // roleName=null, lv=null, vip=null, zoneId=0, zoneName=null}.
        return "OneSDKUserInfo{roleId=" + roleId + ", roleName=" + roleName + ", lv=" + lv + ", vip=" + vip
                + ", zoneId=" + zoneId + ", zoneName=" + zoneName + "}";
    }
}
