/*
 * Immutable key and value pair: both fields are final and set only by the constructor, and either
 * may be null.
 */
package com.brimemex.onesdk.onesdkcore.param;

/**
 * 渠道配置文件中的一项
 */
public class Param {
    private final String key;
    private final String value;

    public Param(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
