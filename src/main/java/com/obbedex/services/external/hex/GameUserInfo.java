/*
 * Mutable bean with no logic: values arrive through setters, and only userId, mobile and
 * platformToken can be read back, since gameUserId and timestamp have no getters.
 */
package com.obbedex.services.external.hex;

/**
 * One row of the shared login store (content provider of the login app), as ShareLoginManager reads
 * it back. The platform token is already decrypted here.
 */
public class GameUserInfo {
    private String gameUserId;
    /**
     * The numeric user id; the game's own id is kept separately, as a string, in gameUserId.
     */
    private int userId;
    private String mobile;
    private String timestamp;
    private String platformToken;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }
}
