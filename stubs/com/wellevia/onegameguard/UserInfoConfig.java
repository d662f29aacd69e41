// Stand-in for the anti-cheat SDK's UserInfoConfig (com.wellevia.onegameguard); it only carries the values.
package com.wellevia.onegameguard;

public class UserInfoConfig {
    public final String userId;
    public final String roleId;
    public final String serverId;

    private UserInfoConfig(Builder builder) {
        userId = builder.userId;
        roleId = builder.roleId;
        serverId = builder.serverId;
    }

    public static class Builder {
        private String userId;
        private String roleId;
        private String serverId;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setRoldId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public UserInfoConfig build() {
            return new UserInfoConfig(this);
        }
    }
}
