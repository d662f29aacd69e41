/*
 * Builds a flat map of string request parameters. A constructor seeds appId, and optionally
 * channelId; each setter adds or overwrites one key, converting numbers with String.valueOf;
 * getMap hands the result to the caller. The few getters read values back from the same map.
 */
package com.brimemex.fatigue.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestCommon {
    /**
     * Keys are the parameter names as sent. Values may be null, because HashMap accepts null
     * values and the String setters store their argument unchanged.
     */
    private Map<String, String> requestMap = new HashMap<>(10);

    /**
     * Returns the live map, not a copy, so later setter calls and changes made through the
     * returned map are seen on both sides.
     */
    public Map<String, String> getMap() {
        return requestMap;
    }

    public RequestCommon(long appId) {
        requestMap.put("appId", String.valueOf(appId));
    }

    /**
     * For example, new RequestCommon(1001, 3) yields {appId=1001, channelId=3}, with both values
     * as strings.
     */
    public RequestCommon(long appId, int channelId) {
        requestMap.put("appId", String.valueOf(appId));
        requestMap.put("channelId", String.valueOf(channelId));
    }

    public void setSDKVersion(String sDKVersion) {
        requestMap.put("sdkVersion", sDKVersion);
    }

    /**
     * Calling a setter twice keeps only the last value, because each setter maps to one fixed key.
     */
    public void setVersion(int version) {
        requestMap.put("version", String.valueOf(version));
    }

    public void setPlatformId(int platformId) {
        requestMap.put("platformId", String.valueOf(platformId));
    }

    public void setExtraJson(String extraJson) {
        requestMap.put("extraJson", extraJson);
    }

    public void setOs(int os) {
        requestMap.put("os", String.valueOf(os));
    }

    public void setDevice(String device) {
        requestMap.put("device", device);
    }

    public void setTimestamp(String timestamp) {
        requestMap.put("timestamp", timestamp);
    }

    public void setToken(String token) {
        requestMap.put("token", token);
    }

    public void setServerId(int serverId) {
        requestMap.put("serverId", String.valueOf(serverId));
    }

    public void setRoleId(String roleId) {
        requestMap.put("roleId", roleId);
    }

    public void setRoleLevel(String roleLevel) {
        requestMap.put("roleLevel", roleLevel);
    }

    public void setIdNumber(String idNumber) {
        requestMap.put("idNumber", idNumber);
    }

    public void setRealName(String realName) {
        requestMap.put("realName", realName);
    }

    public void setQrValue(String qrValue) {
        requestMap.put("qrValue", qrValue);
    }

    public void setAppVersion(String appVersion) {
        requestMap.put("appVersion", appVersion);
    }

    public void setRoleVipLevel(String roleVipLevel) {
        requestMap.put("roleVipLevel", roleVipLevel);
    }

    public void setIp(String ip) {
        requestMap.put("ip", ip);
    }

    public void setRedeemCode(String redeemCode) {
        requestMap.put("redeemCode", redeemCode);
    }

    /**
     * Stored under the key "extra", not "redeemExtra"; likewise setExchangeCode writes "code" and
     * setT writes "t".
     */
    public void setRedeemExtra(String extra) {
        requestMap.put("extra", extra);
    }

    public void setUserId(String userId) {
        requestMap.put("userId", userId);
    }

    public void setUserType(String userType) {
        requestMap.put("userType", userType);
    }

    public void setT(String t) { requestMap.put("t", t); }

    public void setNdid(String ndid) {
        requestMap.put("ndid", ndid);
    }

    public void setUdid(String udid) {
        requestMap.put("udid", udid);
    }

    public void setExchangeCode(String code) {
        requestMap.put("code", code);
    }

    public void setBranchName(String branchName) {
        requestMap.put("branchName", branchName);
    }

    public void setDeviceName(String deviceName) {
        requestMap.put("deviceName", deviceName);
    }

    /**
     * These getters return null when the key was never set. Numeric values come back as text, so
     * setServerId(5) followed by getServerId() gives "5".
     */
    public String getAppId() {
        return requestMap.get("appId");
    }

    public String getUserId() {
        return requestMap.get("userId");
    }

    public String getRoleId() {
        return requestMap.get("roleId");
    }

    public String getServerId() {
        return requestMap.get("serverId");
    }
}
