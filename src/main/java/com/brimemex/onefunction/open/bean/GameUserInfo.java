/*
 * Public fields filled in by the game; FatigueAPI passes uid, serverId and roleId on to the
 * role-login check.
 */
package com.brimemex.onefunction.open.bean;

/**
 * 游戏内用户信息（OneFunctionSDK.setGameUserInfo）
 */
public class GameUserInfo {
    // 用户ID
    public String uid;
    // 用户token
    public String token;
    // 角色ID
    public String roleId;
    // 角色等级
    public String lv;
    // VIP等级
    public String vip;
    // 区服ID
    public int serverId;

    @Override
    public String toString() {
        // A non-null token prints as *** so logs hide its value.
        return "GameUserInfo{uid=" + uid + ", token=" + (token != null ? "***" : null) + ", roleId=" + roleId
                + ", lv=" + lv + ", vip=" + vip + ", serverId=" + serverId + "}";
    }
}
