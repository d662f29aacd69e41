/*
 * Constants naming this layer, used in logs, channel setup and request headers.
 */
package com.netease.yofun.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 接入层的名称与版本，以及请求的默认头
 */
public final class SdkInfo {

    private static final String NAME = "yofun";
    private static final String VERSION = "4.7.7";

    private SdkInfo() {
    }

    /**
     * Api.init passes this name to MuMuApi.setYofunChannel and logs it with the version.
     */
    public static String getName() {
        return NAME;
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * 每次返回新的可修改的 Map
     */
    public static Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Sdk-Name", NAME);
        headers.put("X-Sdk-Version", VERSION);
        return headers;
    }
}
