/*
 * Per-user anti-addiction state. The server's result object fills the annotated fields through
 * their @SerializedName keys, and the same instance is then read by the game through the getters.
 * Most server fields also have setters, so SDK code can change them after parsing. The m-prefixed
 * fields carry no annotations and live beside the server fields as separate values.
 */
package com.brimemex.fatigue.open;

import com.brimemex.onefunction.open.bean.FatigueBaseInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 防沉迷信息：服务端接口 result 字段的内容，也是返回给游戏的对象
 */
public class FatigueManageBaseInfo implements FatigueBaseInfo {
    // 用户ID
    @Expose
    @SerializedName("userId")
    private String userId;
    // 产品ID
    @Expose
    @SerializedName("appId")
    private long appId;
    // 0 放行，1 禁止游戏
    @Expose
    @SerializedName("status")
    private int status;
    // 禁止类型
    @Expose
    @SerializedName("bannedType")
    private int bannedType;
    // 禁止原因
    @Expose
    @SerializedName("bannedReason")
    private String bannedReason;
    // 休息提示
    @Expose
    @SerializedName("breakNotice")
    private String breakNotice;
    // 1 已实名
    @Expose
    @SerializedName("realUser")
    private int realUser;
    // 实名类型
    @Expose
    @SerializedName("civicType")
    private int civicType;
    // 1 成年，0 未成年
    @Expose
    @SerializedName("accountType")
    private int accountType;
    // 年龄
    @Expose
    @SerializedName("age")
    private int age;
    // 性别
    @Expose
    @SerializedName("gender")
    private int gender;
    // 请求IP
    @Expose
    @SerializedName("requestIp")
    private String requestIp;
    // 心跳间隔（秒）
    @Expose
    @SerializedName("newHeartbeatInterval")
    private int newHeartbeatInterval;
    // 实名认证类别，2 官方认证
    @Expose
    @SerializedName("realNameAuthCategory")
    private int realNameAuthCategory;
    // 非实名用户提示
    @Expose
    @SerializedName("wmAuthTips")
    private String wmAuthTips;
    // 以下字段由SDK从服务端字段复制
    private int mStatus;
    private int mBannedType;
    private String mBannedReason;
    private String mBreakNotice;

    public String getUserId() {
        return userId;
    }

    /**
     * The example host polls getUserId until it equals the logged-in uid, so this value marks
     * which user the state belongs to.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A long, so an int appId from a caller widens without loss when set.
     */
    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    /**
     * A reply without status leaves 0, which the field note reads as allowed.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBannedType() {
        return bannedType;
    }

    public void setBannedType(int bannedType) {
        this.bannedType = bannedType;
    }

    public String getBannedReason() {
        return bannedReason;
    }

    public void setBannedReason(String bannedReason) {
        this.bannedReason = bannedReason;
    }

    public String getBreakNotice() {
        return breakNotice;
    }

    public void setBreakNotice(String breakNotice) {
        this.breakNotice = breakNotice;
    }

    public int getRealUser() {
        return realUser;
    }

    public void setRealUser(int realUser) {
        this.realUser = realUser;
    }

    public int getCivicType() {
        return civicType;
    }

    public void setCivicType(int civicType) {
        this.civicType = civicType;
    }

    /**
     * A reply without accountType leaves 0, which the field note reads as minor. Likewise a
     * missing realUser reads as not real-named.
     */
    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getRequestIp() {
        return requestIp;
    }

    public void setRequestIp(String requestIp) {
        this.requestIp = requestIp;
    }

    public int getNewHeartbeatInterval() {
        return newHeartbeatInterval;
    }

    public void setNewHeartbeatInterval(int newHeartbeatInterval) {
        this.newHeartbeatInterval = newHeartbeatInterval;
    }

    public int getRealNameAuthCategory() {
        return realNameAuthCategory;
    }

    /**
     * No setter, like realNameAuthCategory, so only parsing or reflection fills this field.
     */
    public String getWmAuthTips() {
        return wmAuthTips;
    }

    /**
     * Nothing in this class copies status into mStatus or back, so the two can differ until SDK
     * code sets both. The same holds for the other m-prefixed pairs.
     */
    public int getMStatus() {
        return mStatus;
    }

    public void setMStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public int getMBannedType() {
        return mBannedType;
    }

    public void setMBannedType(int mBannedType) {
        this.mBannedType = mBannedType;
    }

    public String getMBannedReason() {
        return mBannedReason;
    }

    public void setMBannedReason(String mBannedReason) {
        this.mBannedReason = mBannedReason;
    }

    public String getMBreakNotice() {
        return mBreakNotice;
    }

    public void setMBreakNotice(String mBreakNotice) {
        this.mBreakNotice = mBreakNotice;
    }
}
