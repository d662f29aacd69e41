/*
 * Copies vip and level from an OneSDKUserInfo; both stay null until the first update.
 */
package com.brimemex.onesdk.onesdkcore.bean;

import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;

/**
 * 游戏最近上报的角色信息，供 purchase 补 vip 与等级
 */
public class OneSDKRoleInfo {
    private String vip;
    private String level;

    public String getVip() {
        return vip;
    }

    public String getLevel() {
        return level;
    }

    /**
     * Overwrites both values, nulls included; a null userInfo throws NullPointerException.
     */
    public void updateRoleInfo(OneSDKUserInfo userInfo) {
        this.vip = userInfo.getVip();
        this.level = userInfo.getLv();
    }
}
