/*
 * Record of a successful activation for one user on one server.
 */
package com.brimemex.fatigue.cdkey.net.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 激活成功的缓存记录，时间戳取创建时间
 */
public class CdkeyCacheInfo {
    @Expose
    @SerializedName("userId")
    private String userId;
    @Expose
    @SerializedName("serverId")
    private int serverId;
    @Expose
    @SerializedName("timeStamp")
    private long timeStamp;

    /**
     * Stamps the record with the wall-clock millis at construction. There is no setter, so a
     * record read back from JSON keeps its stored timeStamp.
     */
    public CdkeyCacheInfo(String userId, int serverId) {
        this.userId = userId;
        this.serverId = serverId;
        this.timeStamp = System.currentTimeMillis();
    }

    public String getUserId() {
        return userId;
    }

    public int getServerId() {
        return serverId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
