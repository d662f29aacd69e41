/*
 * Converts role records from UserRoleInfoResult into a flat bean whose fields carry Gson
 * serialization annotations, and provides a static helper that maps a whole list and serializes it
 * to JSON through JsonUtil. The constructor copies each source getter into a matching public
 * field, and the helper skips null entries before serialization.
 */
package com.brimemex.onesdk.bridge.bean;

import com.brimemex.fatigue.redeem.net.bean.UserRoleInfoResult;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimemex.onesdk.bridge.utils.JsonUtil;
import com.brimemex.onesdk.bridge.utils.OneBridgeLog;

import java.util.ArrayList;
import java.util.List;

/**
 * OneSDK用户角色登录游戏信息bean
 */
public class WMOneUserRoleInfo {

    /**
     * userId : 用户Id
     * roleId : 角色Id
     * roleName : 角色名称
     * serverId : 服务器Id
     * serverName : 服务器名称
     * lastLoginTime : 最后登录时间
     * level : 游戏角色等级
     * gender : 角色性别
     * occupation : 角色职业
     */

    @Expose
    @SerializedName("userId")
    public String userId;
    @Expose
    @SerializedName("roleId")
    public String roleId;
    @Expose
    @SerializedName("roleName")
    public String roleName;
    @Expose
    @SerializedName("serverId")
    public String serverId;
    @Expose
    @SerializedName("serverName")
    public String serverName;
    @Expose
    @SerializedName("lastLoginTime")
    public String lastLoginTime;
    /**
     * The source level comes from getLev and is cast to int in the constructor, so a wider numeric
     * value is narrowed here.
     */
    @Expose
    @SerializedName("level")
    public int level;
    @Expose
    @SerializedName("gender")
    public int gender;
    @Expose
    @SerializedName("occupation")
    public int occupation;

    /**
     * A null bean is logged and leaves the object with default values: null strings and 0 for
     * level, gender and occupation.
     */
    public WMOneUserRoleInfo(UserRoleInfoResult.UserRoleInfoBean userRoleInfoBean) {
        if (userRoleInfoBean == null) {
            OneBridgeLog.e("WMOneUserRoleInfo constructor userRoleInfoBean is null");
            return;
        }
        userId = userRoleInfoBean.getUserId();
        roleId = userRoleInfoBean.getRoleId();
        roleName = userRoleInfoBean.getRoleName();
        serverId = userRoleInfoBean.getServerId();
        serverName = userRoleInfoBean.getServerName();
        lastLoginTime = userRoleInfoBean.getLastLogin();
        // The explicit cast narrows whatever type getLev returns to the int field.
        level = (int) userRoleInfoBean.getLev();
        gender = userRoleInfoBean.getGender();
        occupation = userRoleInfoBean.getOccupation();
    }

    /**
     * Null or empty input yields an empty list to serialize, and null elements are dropped; for
     * example [a, null, b] produces a JSON array of two objects.
     */
    public static String toWMOneUserRoleInfoJson(List<UserRoleInfoResult.UserRoleInfoBean> userRoleInfoBeans) {
        List<WMOneUserRoleInfo> wmOneUserRoleInfoList = new ArrayList<>();
        if (userRoleInfoBeans != null && !userRoleInfoBeans.isEmpty()) {
            for (UserRoleInfoResult.UserRoleInfoBean userRoleInfoBean : userRoleInfoBeans) {
                if (userRoleInfoBean != null) {
                    wmOneUserRoleInfoList.add(new WMOneUserRoleInfo(userRoleInfoBean));
                }
            }
        }
        return JsonUtil.toJson(wmOneUserRoleInfoList);
    }
}
