/*
 * Wraps the server's screen_time object; it has getters only, except userToken, which the caller
 * sets after parsing.
 */
package com.obbedex.services.external.hex;

/**
 * Reply of the online-time report. userToken is set locally, to tell whose reply it is.
 */
public class ScreenTimeResponse extends BaseResponse {

    @Expose2
    @JsonKey("screen_time")
    private ScreenTimeInfo screenTimeInfo;

    /**
     * Has no JSON annotations, unlike the fields read from the reply.
     */
    private String userToken;

    public ScreenTimeInfo getScreenTimeInfo() {
        return screenTimeInfo;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * The fields are private with getters only, so outside code cannot change them.
     */
    public static class ScreenTimeInfo {
        /**
         * 剩余游戏时间，单位：分钟
         */
        @Expose2
        @JsonKey("remain_time")
        private long remainTime;

        @Expose2
        @JsonKey("notice")
        private String notice;

        public long getRemainTime() {
            return remainTime;
        }

        public String getNotice() {
            return notice;
        }
    }
}
