/*
 * Configuration for initConfig: app id, key, version, channel id and two optional sub-configs,
 * created only through Builder. After build, only appId and appKey can change, through the public
 * setters that initConfig uses to overwrite them with values preset in the app.
 */
package com.brimemex.onefunction.open.config;

/**
 * 功能配置类
 */
public class FunctionConfig {

    public static Builder newBuilder() {
        return new Builder();
    }

    private int appId;
    private String appKey;
    /**
     * A null or empty version makes initConfig use the application's version name instead.
     */
    private String appVersion;
    /**
     * Left at 0 when unset; any value of zero or less makes initConfig use OneUtil.getChannelId().
     */
    private int channelId;
    /**
     * A null fatigue config makes initConfig skip the fatigue unit entirely, and a null extension
     * config does the same for the extension unit.
     */
    private FunFatigueConfig fatigueConfig;
    private FunExtensionConfig extensionConfig;

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getChannelId() {
        return channelId;
    }

    public FunExtensionConfig getExtensionConfig() {
        return extensionConfig;
    }

    public FunFatigueConfig getFatigueConfig() {
        return fatigueConfig;
    }

    /**
     * These setters run after build, so code holding this config sees the overwritten id and key
     * once initConfig has replaced them.
     */
    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Copies the builder's values, so later builder calls do not change a config already built;
     * the two sub-config objects are shared by reference.
     */
    private FunctionConfig(Builder builder) {
        this.appId = builder.appId;
        this.appKey = builder.appKey;
        this.appVersion = builder.appVersion;
        this.channelId = builder.channelId;
        this.fatigueConfig = builder.fatigueConfig;
        this.extensionConfig = builder.extensionConfig;
    }

    public static final class Builder {
        /**
         * 游戏ID
         */
        private int appId;
        /**
         * 游戏appKey
         */
        private String appKey;
        /**
         * 游戏版本号
         */
        private String appVersion;
        /**
         * 渠道号
         */
        private int channelId;

        /**
         * 防沉迷单元配置
         */
        private FunFatigueConfig fatigueConfig;

        /**
         * 周边单元配置
         */
        private FunExtensionConfig extensionConfig;

        private Builder() {
        }

        /**
         * No checks are made: an unset appId stays 0 and an unset appKey stays null. Each call
         * returns a new config from the current builder values.
         */
        public FunctionConfig build() {
            return new FunctionConfig(this);
        }

        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setExtensionConfig(FunExtensionConfig extensionConfig) {
            this.extensionConfig = extensionConfig;
            return this;
        }

        public Builder setFatigueConfig(FunFatigueConfig fatigueConfig) {
            this.fatigueConfig = fatigueConfig;
            return this;
        }
    }
}
