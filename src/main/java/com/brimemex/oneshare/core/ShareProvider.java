/*
 * Gson fills appId from the JSON key of the same name; there is no setter.
 */
package com.brimemex.oneshare.core;

/**
 * One platform's entry in the share config, e.g. "wechat": {"appId": "..."}.
 */
public class ShareProvider {
    private String appId;

    public String getAppId() {
        return appId;
    }
}
