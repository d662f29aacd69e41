/*
 * Immutable fatigue-unit config built through its Builder, whose only option is the toast flag;
 * build copies the flag into a new instance.
 */
package com.brimemex.onefunction.open.config;

/**
 * 防沉迷单元配置
 */
public class FunFatigueConfig {

    public static Builder newBuilder() {
        return new Builder();
    }

    @Deprecated
    private boolean isHasToast;

    @Deprecated
    public boolean isHasToast() {
        return isHasToast;
    }

    private FunFatigueConfig(Builder builder) {
        this.isHasToast = builder.isHasToast;
    }

    public static class Builder {

        private Builder() {
        }

        /**
         * Defaults to false, so a config built without setHasToast turns the toast off.
         */
        private boolean isHasToast = false;

        @Deprecated
        public Builder setHasToast(boolean hasToast) {
            isHasToast = hasToast;
            return this;
        }

        public FunFatigueConfig build() {
            return new FunFatigueConfig(this);
        }
    }
}
