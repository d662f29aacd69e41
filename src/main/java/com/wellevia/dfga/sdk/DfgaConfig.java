/*
 * Holds the fixed settings of one reporting task, created through the nested Builder. The Builder
 * starts from defaults (zero IDs, an empty version, MAIN_LAND and the current eventServerUrl), and
 * build copies its fields into a new config. DfgaPlatform then reads the package-private fields
 * when it builds each event body.
 */
package com.wellevia.dfga.sdk;

/**
 * 一个上报任务的配置。serverUrl 为事件接收地址，未设置时使用 eventServerUrl。
 */
public class DfgaConfig {
    public static final String DEFAULT_SERVER_URL = "https://dfga.example";
    /** 所有任务默认的事件接收地址，宿主在初始化前设置，例如指向本机的替身服务 */
    public static String eventServerUrl = DEFAULT_SERVER_URL;

    final int taskId;
    final int appId;
    final int channelId;
    final String taskVersion;
    final AccessType accessType;
    final String serverUrl;

    private DfgaConfig(Builder builder) {
        this.taskId = builder.taskId;
        this.appId = builder.appId;
        this.channelId = builder.channelId;
        this.taskVersion = builder.taskVersion;
        this.accessType = builder.accessType;
        this.serverUrl = builder.serverUrl;
    }

    public static class Builder {
        private int taskId;
        private int appId;
        private int channelId;
        private String taskVersion = "";
        private AccessType accessType = AccessType.MAIN_LAND;
        /**
         * This default is read when the Builder is constructed. Changing eventServerUrl later does
         * not affect Builders that already exist, so the host must set it before creating them.
         */
        private String serverUrl = eventServerUrl;

        public Builder setTaskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setTaskVersion(String taskVersion) {
            this.taskVersion = taskVersion;
            return this;
        }

        public Builder setAccessType(AccessType accessType) {
            this.accessType = accessType;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        /**
         * No field is checked here, so IDs that were never set stay 0 in the built config.
         */
        public DfgaConfig build() {
            return new DfgaConfig(this);
        }
    }
}
