/*
 * Gson model of the role-list response. result holds one UserRoleInfoBean per role, read through
 * getters only, so every value comes from parsing.
 */
package com.brimemex.fatigue.redeem.net.bean;

import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * get/roles 的响应：用户的角色列表
 */
public class UserRoleInfoResult extends BaseResponseCommon {
    /**
     * Null when the response has no result field, so check it before iterating.
     */
    @Expose
    @SerializedName("result")
    private List<UserRoleInfoBean> result;

    public List<UserRoleInfoBean> getResult() {
        return result;
    }

    public static class UserRoleInfoBean {
        @Expose
        @SerializedName("userId")
        private String userId;
        @Expose
        @SerializedName("roleId")
        private String roleId;
        @Expose
        @SerializedName("roleName")
        private String roleName;
        @Expose
        @SerializedName("serverId")
        private String serverId;
        @Expose
        @SerializedName("serverName")
        private String serverName;
        // 最后登录时间
        @Expose
        @SerializedName("lastLogin")
        private String lastLogin;
        // 角色等级
        @Expose
        @SerializedName("lev")
        private long lev;
        /**
         * Gender, lev and occupation parse to 0 when absent, the same as a real 0.
         */
        @Expose
        @SerializedName("gender")
        private int gender;
        // 职业
        @Expose
        @SerializedName("occupation")
        private int occupation;

        public String getUserId() {
            return userId;
        }

        public String getRoleId() {
            return roleId;
        }

        public String getRoleName() {
            return roleName;
        }

        public String getServerId() {
            return serverId;
        }

        public String getServerName() {
            return serverName;
        }

        /**
         * Passed through as the server's raw string, not parsed into a time.
         */
        public String getLastLogin() {
            return lastLogin;
        }

        public long getLev() {
            return lev;
        }

        public int getGender() {
            return gender;
        }

        public int getOccupation() {
            return occupation;
        }
    }
}
