// Stand-in for the anti-cheat SDK's InitConfig (com.wellevia.onegameguard); it only carries the values.
package com.wellevia.onegameguard;

public class InitConfig {
    public final int appId;
    public final String appKey;
    public final String domain;
    public final SDKTYPE sdkType;

    private InitConfig(Builder builder) {
        appId = builder.appId;
        appKey = builder.appKey;
        domain = builder.domain;
        sdkType = builder.sdkType;
    }

    public static class Builder {
        private int appId;
        private String appKey;
        private String domain;
        private SDKTYPE sdkType;

        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setSDKType(SDKTYPE sdkType) {
            this.sdkType = sdkType;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(this);
        }
    }
}
