/*
 * Carries no settings; the private constructors leave newBuilder().build() as the only way to
 * obtain one.
 */
package com.brimemex.onefunction.open.config;

/**
 * 周边单元配置：设置后 initConfig 初始化周边单元
 */
public class FunExtensionConfig {

    public static Builder newBuilder() {
        return new Builder();
    }

    private FunExtensionConfig() {
    }

    public static class Builder {

        private Builder() {
        }

        public FunExtensionConfig build() {
            return new FunExtensionConfig();
        }
    }
}
