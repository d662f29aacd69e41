/*
 * Immutable pair of network mode and locale mode built through Builder; the Builder constructor
 * requires the network mode, while the locale mode is optional.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;

/**
 * 渠道的开发环境：OneSDK 服务器的网络环境与界面语言环境
 */
public final class OneSDKDevConfig {

    private final DownloadParams.NetMode netMode;
    private final OneSDKLocalConfig.LocaleMode localeMode;

    /**
     * Copies the builder's values, so changing a Builder after build does not affect a config
     * already built.
     */
    private OneSDKDevConfig(Builder builder) {
        this.netMode = builder.netMode;
        this.localeMode = builder.localeMode;
    }

    public DownloadParams.NetMode getNetMode() {
        return netMode;
    }

    public static final class Builder {
        private final DownloadParams.NetMode netMode;
        /**
         * Defaults to MAINLAND, the only LocaleMode value, so leaving out localeMode gives the
         * same result.
         */
        private OneSDKLocalConfig.LocaleMode localeMode = OneSDKLocalConfig.LocaleMode.MAINLAND;

        public Builder(DownloadParams.NetMode netMode) {
            this.netMode = netMode;
        }

        public Builder localeMode(OneSDKLocalConfig.LocaleMode localeMode) {
            this.localeMode = localeMode;
            return this;
        }

        public OneSDKDevConfig build() {
            return new OneSDKDevConfig(this);
        }
    }
}
