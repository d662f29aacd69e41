/*
 * Role data for one game event, filled through its builder and read by Api, which sends the event
 * and keeps it for later payments.
 */
package com.netease.yofun.external;

/**
 * 游戏事件（创角、进服、升级）的角色数据，由 GameEventInfoBuilder 构建
 */
public class GameEventInfo {
    /**
     * Must be set before Api.uploadGameEventInfo, which maps it by name.
     */
    private GameEventType eventType;
    /**
     * Sent to MuMuApi.uploadGameEvent together with role name, level, server, party and VIP level.
     */
    private String roleId;
    private String roleName;
    /**
     * Primitive fields default to 0 and strings to null when the builder never sets them.
     */
    private int roleLevel;
    /**
     * Api.pay reads this from the last uploaded event as the server id.
     */
    private String serverId;
    private String serverName;
    private String roleType;
    private String partyName;
    private long powerNum;
    private int gameVipLevel;
    private long gameMoney;

    public GameEventType getEventType() {
        return eventType;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getPartyName() {
        return partyName;
    }

    public int getGameVipLevel() {
        return gameVipLevel;
    }

    /**
     * Leaves out roleType, partyName, powerNum and gameMoney.
     */
    @Override
    public String toString() {
        return "GameEventInfo{" + eventType + ", roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", serverName=" + serverName + ", vip=" + gameVipLevel + "}";
    }

    /**
     * Each setter writes straight into one shared instance and returns the builder for chaining.
     */
    public static class GameEventInfoBuilder {
        /**
         * Created along with the builder, so one builder yields exactly one GameEventInfo.
         */
        private final GameEventInfo info = new GameEventInfo();

        public GameEventInfoBuilder eventType(GameEventType eventType) {
            info.eventType = eventType;
            return this;
        }

        public GameEventInfoBuilder roleId(String roleId) {
            info.roleId = roleId;
            return this;
        }

        public GameEventInfoBuilder roleName(String roleName) {
            info.roleName = roleName;
            return this;
        }

        public GameEventInfoBuilder roleLevel(int roleLevel) {
            info.roleLevel = roleLevel;
            return this;
        }

        public GameEventInfoBuilder serverId(String serverId) {
            info.serverId = serverId;
            return this;
        }

        public GameEventInfoBuilder serverName(String serverName) {
            info.serverName = serverName;
            return this;
        }

        public GameEventInfoBuilder roleType(String roleType) {
            info.roleType = roleType;
            return this;
        }

        public GameEventInfoBuilder partyName(String partyName) {
            info.partyName = partyName;
            return this;
        }

        public GameEventInfoBuilder powerNum(long powerNum) {
            info.powerNum = powerNum;
            return this;
        }

        public GameEventInfoBuilder gameVipLevel(int gameVipLevel) {
            info.gameVipLevel = gameVipLevel;
            return this;
        }

        public GameEventInfoBuilder gameMoney(long gameMoney) {
            info.gameMoney = gameMoney;
            return this;
        }

        /**
         * Returns that same instance without copying: calling build twice gives one object, and
         * setters used afterwards change an info already built.
         */
        public GameEventInfo build() {
            return info;
        }
    }
}
